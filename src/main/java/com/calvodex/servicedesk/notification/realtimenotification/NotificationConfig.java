package com.calvodex.servicedesk.notification.realtimenotification;


public class NotificationConfig {
    public static NotificationConfig getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isPageNotificationsEnabled() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
