package com.adventnet.servicedesk.utils;


public class MSPFactory {
    public static MSPDeskUtil getMSPDeskUtil() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public static AccountUtil getAccountUtil() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
