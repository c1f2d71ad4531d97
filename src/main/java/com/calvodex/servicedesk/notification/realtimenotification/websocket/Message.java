package com.calvodex.servicedesk.notification.realtimenotification.websocket;

import org.json.JSONObject;

/**
 * A page notification: who acted, how long the page shows it (milliseconds), and on what.
 */
public class Message {
    private JSONObject json = new JSONObject();

    public Message(String userName, long displayTime, String userId, String module, String action, String entityId) {
        json.put("user_name", userName);
        json.put("display_time", displayTime);
        json.put("user_id", userId);
        json.put("module", module);
        json.put("action", action);
        json.put("entity_id", entityId);
    }

    public String toString() {
        return json.toString();
    }
}
