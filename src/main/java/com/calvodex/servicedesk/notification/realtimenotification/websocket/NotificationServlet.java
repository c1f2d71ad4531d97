package com.calvodex.servicedesk.notification.realtimenotification.websocket;


public class NotificationServlet {
    public static void sendUserPageMessage(String userId, com.calvodex.servicedesk.notification.realtimenotification.websocket.Message message, String module, String entityId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
