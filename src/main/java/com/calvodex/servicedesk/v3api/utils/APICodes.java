package com.calvodex.servicedesk.v3api.utils;

/**
 * Status codes of API failures that have no general code.
 */
public class APICodes {
    public static enum CodeEnum {
        PARENT_NOT_PENDING(4020), MOVE_REQUEST_CONFIGURATION_NOT_ENABLED(4021), MAX_LENGTH_EXCEEDED(4015);

        private final int code;

        CodeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
