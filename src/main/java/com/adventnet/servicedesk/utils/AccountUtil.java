package com.adventnet.servicedesk.utils;

import java.util.*;

public class AccountUtil {
    public Hashtable getAccManagersForAccount(Long accountId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public Long getPointOfContactForAccount(Long accountId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
