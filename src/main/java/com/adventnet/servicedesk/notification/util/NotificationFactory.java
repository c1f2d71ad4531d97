package com.adventnet.servicedesk.notification.util;


public class NotificationFactory {
    public static NotificationFactory getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getNotificationConfigEntry(Long notificationConfigId, String columnName) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
