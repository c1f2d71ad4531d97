package com.calvodex.servicedesk.v3api.utils;


public class APICodes {
    public static enum CodeEnum {
        PARENT_NOT_PENDING, MOVE_REQUEST_CONFIGURATION_NOT_ENABLED, MAX_LENGTH_EXCEEDED;
        public int getCode() throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
    }
}
