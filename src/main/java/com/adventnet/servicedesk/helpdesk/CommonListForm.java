package com.adventnet.servicedesk.helpdesk;


public class CommonListForm {
    public CommonListForm() {
    }
    public void setId(String id) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public void setName(String name) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getId() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String getName() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
