package com.calvodex.sdpod.v3api;


public class APIContext {
    public static Long getLoggedInUserId() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
