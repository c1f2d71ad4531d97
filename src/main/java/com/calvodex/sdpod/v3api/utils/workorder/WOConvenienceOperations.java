package com.calvodex.sdpod.v3api.utils.workorder;


public enum WOConvenienceOperations {
    CLOSE, ASSIGN, PICKUP, RESOLUTIONS, LINK_REQUESTS, STATUS_MANDATORY_FIELDS, GET_TRANSITIONS, EXECUTE_TRANSITION, CANCEL, REQUEST_FOR_CANCEL, REVOKE_CANCEL_REQUESTED, REOPEN;
    public String getURLString() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getJSONKeyString() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
