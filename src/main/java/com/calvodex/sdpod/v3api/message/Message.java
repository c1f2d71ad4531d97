package com.calvodex.sdpod.v3api.message;


public class Message {
    public Message(MessageType type, int code, String message) throws Exception {
    }
    public Message(int code, String inputField) throws Exception {
    }
}
