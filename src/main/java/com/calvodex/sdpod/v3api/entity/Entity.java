package com.calvodex.sdpod.v3api.entity;


public class Entity {
    public static Entity getByName(String name) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getPluralName() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getName() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
