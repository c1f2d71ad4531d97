package com.calvodex.sdpod.v3api.notification.request;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import java.util.*;
import org.json.JSONObject;

public class RequestNotificationAPIUtil {
    public static RequestNotificationAPIUtil getInstance() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public List supportedNotifyTypeFromRules() {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public ArrayList getSupportedDollarVariablesBasedOnNotifyType(String notifType, ResourceBundle bundle, boolean forSubject) {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public JSONObject getReplyOrNotificationContent(String opName, WorkOrder woBean, Long templateId, String templateType) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public String replaceConversationDetails(String description, Object arg2, JSONObject contentJson, WorkOrder woBean, String templateType, boolean flag) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public void getReplacedDollarContent(String content, String subject, WorkOrder woBean, JSONObject outputJson, String modeValue) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
    public void appendAdditionalDetails(Object arg1, WorkOrder woBean, JSONObject contentJson, String notificationType, String modeValue) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
