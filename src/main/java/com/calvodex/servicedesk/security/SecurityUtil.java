package com.calvodex.servicedesk.security;

import java.util.*;

public class SecurityUtil {
    public static SecurityUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getEncodeKey(Long encryptedUrlId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String encryptParamValues(Map params, Object arg2) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public Long getUrlId(String encoded) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
