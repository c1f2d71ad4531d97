/*
 * Builds the approval notification for a request from the stored template of the approval type,
 * through one instance created when the class loads. getNotificationJSON finds the
 * NotificationContent row whose NOTIFICATIONTYPE matches the "approval" entry of RequestMLAUtil's
 * map and loads the request's work order bean. The notification utility then fills the template's
 * content and subject with the request's values, writing into a fresh JSON object that is
 * returned.
 */
package com.calvodex.servicedesk.workorder.approval.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.notification.request.RequestNotificationAPIUtil;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;
import com.calvodex.servicedesk.workorder.approval.util.RequestMLAUtil;
import org.json.JSONObject;

public class RequestMLAHandler {
    private static RequestMLAHandler mlaHandler = new RequestMLAHandler();

    public static RequestMLAHandler getInstance() {
        return mlaHandler;
    }

    /**
     * The approval notification for the request: "subject" and "description" of the approval
     * template with the request's values filled in.
     */
    public JSONObject getNotificationJSON(Long requestId, Long userId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONTYPE"), RequestMLAUtil.apprLevelNotiftypeMap.get("approval"), QueryConstants.EQUAL);
        // Only the first matching template row is used.
        Row template = DataAccessUtil.getInstance().get("NotificationContent", criteria).getFirstRow("NotificationContent");
        JSONObject notification = new JSONObject();
        RequestNotificationAPIUtil.getInstance().getReplacedDollarContent((String) template.get("CONTENT"), (String) template.get("SUBJECT"), WorkOrderAPIUtil.getInstance().getWorkOrderBean(requestId), notification, null);
        return notification;
    }
}
