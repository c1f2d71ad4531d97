package com.calvodex.sdpod.v3api.notification;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal calls of the notification side of the API.
 */
public class NotificationV3APIUtil {

    private static NotificationV3APIUtil notificationV3APIUtil = null;

    public static NotificationV3APIUtil getInstance() throws Exception {
        if (notificationV3APIUtil == null) {
            notificationV3APIUtil = new NotificationV3APIUtil();
        }
        return notificationV3APIUtil;
    }

    /**
     * Lists the templates of opName ("notification_template" or "reply_template") through
     * the template list handler, those of the module and type when they are given. The data of the
     * returned call is a NotificationTemplateBean array; a failure is in its messages.
     */
    public APIRequest invokeReplyOrNotificationTemplateAPI(String opName, Object arg2, String module, String type) throws Exception {
        JSONArray searchCriteria = new JSONArray();
        if (module != null) {
            searchCriteria.put(new JSONObject().put("field", "module").put("condition", "is").put("value", module));
        }
        if (type != null) {
            searchCriteria.put(new JSONObject().put("field", "type").put("condition", "is").put("value", type).put("logical_operator", "and"));
        }
        JSONObject listInfo = new JSONObject();
        if (searchCriteria.length() > 0) {
            listInfo.put("search_criteria", searchCriteria);
        }
        return SDPAPIUtil.invokeListAPICall(opName, listInfo, null, null, true, true);
    }
}
