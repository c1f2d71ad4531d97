package com.adventnet.servicedesk.orgroles.util;


public class RoleUtils {
    public static RoleUtils getInstance() throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public Long getAssignedUserForRole(Long groupId, Long orgRoleId) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
