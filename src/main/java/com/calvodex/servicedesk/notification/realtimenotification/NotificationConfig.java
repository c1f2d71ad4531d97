/*
 * Reads notification settings from the global configuration through one eagerly built instance.
 */
package com.calvodex.servicedesk.notification.realtimenotification;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

public class NotificationConfig {
    private static NotificationConfig instance = new NotificationConfig();

    public static NotificationConfig getInstance() throws Exception {
        return instance;
    }

    /**
     * The global setting Notification / PageNotifications.
     */
    public boolean isPageNotificationsEnabled() throws Exception {
        // Only "true", in any letter case, enables them; a missing value gives false.
        return "true".equalsIgnoreCase((String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue("Notification", "PageNotifications"));
    }
}
