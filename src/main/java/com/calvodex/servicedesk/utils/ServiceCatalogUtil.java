package com.calvodex.servicedesk.utils;


public class ServiceCatalogUtil {
    public static ServiceCatalogUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getServiceTable(Long serviceId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
