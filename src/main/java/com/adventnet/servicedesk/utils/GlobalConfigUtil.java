package com.adventnet.servicedesk.utils;

public class GlobalConfigUtil {
    private static GlobalConfigUtil instance = new GlobalConfigUtil();

    public static GlobalConfigUtil getInstance() throws Exception {
        return instance;
    }

    /**
     * The global setting of the category; null when it is not set.
     */
    public String getGlobalConfigValue(String parameter, String category) throws Exception {
        return (String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue(category, parameter);
    }
}
