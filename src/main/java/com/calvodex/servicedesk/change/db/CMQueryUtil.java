package com.calvodex.servicedesk.change.db;

import java.util.*;

public class CMQueryUtil {
    public static CMQueryUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public Map getActiveChange_RolesMap(Object arg) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
