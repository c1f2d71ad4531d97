package com.calvodex.sdpod.v3api.entity;


public class Field {
    public String getName() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
