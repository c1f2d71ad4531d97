package com.calvodex.sdpod.v3api.message;

import org.json.JSONObject;

/**
 * One message of a response: its type, status code, text, and the input field it concerns.
 */
public class Message {
    private MessageType type;
    private int code;
    private String message;
    private String inputField;

    public Message(MessageType type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    /**
     * A failure on an input field.
     */
    public Message(int code, String inputField) {
        this(MessageType.FAILED, code, null);
        this.inputField = inputField;
    }

    public MessageType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("status_code", code);
        json.put("type", type == MessageType.SUCCESS ? "success" : "failed");
        json.putOpt("message", message);
        json.putOpt("field", inputField);
        return json;
    }
}
