package com.adventnet.servicedesk.utils;


public class GlobalConfigUtil {
    public static GlobalConfigUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getGlobalConfigValue(String parameter, String category) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
