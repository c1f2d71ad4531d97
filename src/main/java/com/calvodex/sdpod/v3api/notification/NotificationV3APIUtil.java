package com.calvodex.sdpod.v3api.notification;

import com.calvodex.sdpod.v3api.APIRequest;

public class NotificationV3APIUtil {
    public static NotificationV3APIUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public APIRequest invokeReplyOrNotificationTemplateAPI(String opName, Object arg2, String module, String type) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
