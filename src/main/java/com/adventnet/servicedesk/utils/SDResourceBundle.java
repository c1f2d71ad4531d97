package com.adventnet.servicedesk.utils;


public class SDResourceBundle {
    public SDResourceBundle(Long userId) throws Exception {
    }
    public String getString(String key) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getString(String key, Object[] args) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
