package com.calvodex.servicedesk.notification.realtimenotification.websocket;


public class Message {
    public Message(String userName, long arg2, String userId, String module, String action, String entityId) throws Exception {
    }
}
