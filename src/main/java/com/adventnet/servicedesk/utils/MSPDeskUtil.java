package com.adventnet.servicedesk.utils;

import java.util.*;

public class MSPDeskUtil {
    public Long getWOAccountId(Long woId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getOptionName(String optionName) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public HashMap getSCPPlaceholderMap(HashMap map) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public List mspVariablesSupportedNotifType() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public HashMap addMSPVariables(HashMap map, ResourceBundle bundle) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
