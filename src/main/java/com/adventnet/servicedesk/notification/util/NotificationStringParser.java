package com.adventnet.servicedesk.notification.util;

import java.util.*;

public class NotificationStringParser {
    public static void addNotificationURLs(HashSet notificationURLs) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
