package com.calvodex.servicedesk.release.utils;

import java.util.*;

public class ReleaseUtil {
    public static ReleaseUtil getInstance() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public Map getReleaseVariables(ResourceBundle bundle, String notifType, boolean forSubject) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
