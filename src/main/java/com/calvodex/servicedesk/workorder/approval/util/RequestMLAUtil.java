/*
 * Reads and changes a request's multi-level approvals in the database and returns them as
 * API-shaped JSON. addApprovalLevel finds the highest existing level, checks the configured
 * maximum and the approvers, stores the next level as pending, and hands the approvers to
 * addApprovals. addApprovals stores one pending approval per approver, marks the level and the
 * request's approval status pending, and reads the stored rows back through getApprovals.
 * sendApprovalNotification mails the approvers found by approval id. getRequestDetailsBean and
 * isApprovalActionsDisabled read the request's state from WorkOrderStates.
 */
package com.calvodex.servicedesk.workorder.approval.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.servicedesk.approval.util.MultiLevelApprovalUtil;
import com.calvodex.servicedesk.workorder.approval.validator.RequestMLAValidator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request's approvals: they sit in numbered levels (RequestApprovalLevel), each approval
 * (RequestApproval) names its approver; levels, approvals and the request carry an approval status.
 */
public class RequestMLAUtil {
    /**
     * The approval notification types, keyed by what they notify.
     */
    public static Map apprLevelNotiftypeMap = Map.of("approval", "Approval_Request");

    /**
     * Created once when the class loads, so getInstance always returns this object.
     */
    private static RequestMLAUtil mlaUtil = new RequestMLAUtil();

    public static RequestMLAUtil getInstance() {
        return mlaUtil;
    }

    public RequestDetailsBean getRequestDetailsBean(Long requestId) throws Exception {
        // Reads the first WorkOrderStates row of the request and passes STATUSID and APPR_STATUSID
        // through as read.
        Row row = DataAccessUtil.getInstance().get("WorkOrderStates", new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), requestId, QueryConstants.EQUAL)).getFirstRow("WorkOrderStates");
        Object editingStatus = row.get("EDITING_STATUS");
        // A missing EDITING_STATUS becomes 0, and any stored number is narrowed to an int.
        return new RequestDetailsBean(row.getLong("STATUSID"), row.getLong("APPR_STATUSID"), editingStatus == null ? 0 : ((Number) editingStatus).intValue());
    }

    /**
     * Approvals can no longer be acted on once the request is out of its pending statuses (resolved,
     * closed, cancelled). The status is read when it is not given.
     */
    public boolean isApprovalActionsDisabled(Long requestId, Long statusId) throws Exception {
        // Null means the caller did not supply a status, so it is read from WorkOrderStates by
        // request id; passing a status avoids that query.
        if (statusId == null) {
            statusId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrderStates", "STATUSID", requestId, "WORKORDERID");
        }
        // The result is the negation of the status's pending flag, so any status that getIsPending
        // reports as not pending disables actions.
        return !HdServiceDeskUtil.getInstance().getIsPending(statusId);
    }

    /**
     * The request's highest approval level, read as "id", "level" and "status_id"; null when it has none.
     */
    public Row getCurrentApprovalLevelRow(Long requestId) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("RequestApprovalLevel"));
        query.addSelectColumn(Column.getColumn("RequestApprovalLevel", "*"));
        query.setCriteria(new Criteria(Column.getColumn("RequestApprovalLevel", "WORKORDERID"), requestId, QueryConstants.EQUAL));
        // Sorting LEVEL in descending order puts the highest level first, and that row is what
        // callers treat as the current level.
        query.addSortColumn(new SortColumn(Column.getColumn("RequestApprovalLevel", "LEVEL"), false));
        return DataAccessUtil.getInstance().get(query).getFirstRow("RequestApprovalLevel");
    }

    public Long getCurrentApprovalLevelId(Long requestId) throws Exception {
        Row levelRow = getCurrentApprovalLevelRow(requestId);
        // Null passes through when the request has no levels yet.
        return levelRow == null ? null : levelRow.getLong("ID");
    }

    /**
     * Adds a pending approval for each approver ({"approver": {"id": ...}}, who must be a user) to the
     * level; the level and the request become pending. Returns "approvals": the added approvals.
     */
    public HashMap addApprovals(Long requestId, Long approvalLevelId, JSONArray approvals, boolean flag4, boolean flag5, boolean flag6, Object arg7) throws Exception {
        // Every approver is checked before any row is built, so one unknown approver refuses the
        // whole batch and nothing is stored.
        RequestMLAValidator.getInstance().validateApprovers(approvals);
        DataObject dataObject = DataAccessUtil.getInstance().constructDataObject();
        List<Row> rows = new ArrayList<Row>();
        // Each row is kept in this list as well as in the data object, so its id can be read after
        // it is stored.
        for (int index = 0; index < approvals.length(); index++) {
            Row row = new Row("RequestApproval");
            row.set("APPROVAL_LEVEL_ID", approvalLevelId);
            row.set("APPROVER_ID", approvals.getJSONObject(index).getJSONObject("approver").getLong("id"));
            row.set("STATUS_ID", MultiLevelApprovalUtil.pending);
            dataObject.addRow(row);
            rows.add(row);
        }
        // All approvals are stored in one add; the IDs read below are taken from these same row
        // objects after the add, so this step must come first.
        ResourcesUtil.getInstance().add(dataObject);
        // Both status updates run after the approvals are stored, first on the level and then on
        // the request's approval status; whatever status either had before is replaced by pending.
        setPending("RequestApprovalLevel", "ID", approvalLevelId, "STATUS_ID");
        setPending("WorkOrderStates", "WORKORDERID", requestId, "APPR_STATUSID");
        // The ids of the new rows limit getApprovals to this batch, so approvals already on the
        // level are not returned.
        Long[] approvalIds = new Long[rows.size()];
        for (int index = 0; index < approvalIds.length; index++) {
            approvalIds[index] = rows.get(index).getLong("ID");
        }
        HashMap result = new HashMap();
        result.put("approvals", getApprovals(requestId, approvalLevelId, approvalIds));
        return result;
    }

    /**
     * Adds the next approval level with the given approvals ({"approvals": [...]}); refused when the
     * request already has the most levels allowed. Returns "approval_level": its "id", "level" and
     * "approvals".
     */
    public HashMap addApprovalLevel(Long requestId, JSONObject approvalLevel, boolean flag3, boolean flag4, boolean flag5, HashMap transientObj) throws Exception {
        Row currentLevelRow = getCurrentApprovalLevelRow(requestId);
        // The next level is one above the highest existing level. For example, levels 1 and 2
        // present gives 3, and no levels gives 1.
        int level = currentLevelRow == null ? 1 : currentLevelRow.getInt("LEVEL") + 1;
        // With a configured maximum of 3 and three levels already stored, level 4 is refused with
        // 4002 before anything is written.
        if (level > RequestMLAValidator.getInstance().getMaxAllowedApprovalLevels(requestId)) {
            throw new SDPAPIException("sdp.api.unauthorized", 4002);
        }
        // Approvers are checked before the level row is stored, so an unknown approver leaves no
        // empty level behind.
        RequestMLAValidator.getInstance().validateApprovers(approvalLevel.getJSONArray("approvals"));
        DataObject dataObject = DataAccessUtil.getInstance().constructDataObject();
        Row levelRow = new Row("RequestApprovalLevel");
        levelRow.set("WORKORDERID", requestId);
        levelRow.set("LEVEL", level);
        levelRow.set("STATUS_ID", MultiLevelApprovalUtil.pending);
        dataObject.addRow(levelRow);
        ResourcesUtil.getInstance().add(dataObject);
        // The level id is read from the row only after the add, then linked to the approvals
        // through addApprovals and echoed in the result.
        Long levelId = levelRow.getLong("ID");
        HashMap addApprovalsResult = addApprovals(requestId, levelId, approvalLevel.getJSONArray("approvals"), flag3, flag4, flag5, null);
        JSONObject addedLevel = new JSONObject();
        addedLevel.put("id", levelId);
        addedLevel.put("level", level);
        addedLevel.put("approvals", addApprovalsResult.get("approvals"));
        HashMap result = new HashMap();
        result.put("approval_level", addedLevel);
        return result;
    }

    /**
     * Mails the approval notification ({"approval": {"notification": {"subject", "description"}}}) to
     * the approvers of the given approvals (none when they have no address). The response data is the
     * notification status.
     */
    public APIRequest sendApprovalNotification(Long requestId, Long approvalLevelId, Long[] approvalIds, JSONObject notificationInput, boolean flag5, boolean flag6, Long userId, HashMap transientObj) throws Exception {
        // Missing "approval" or "notification" keys throw from getJSONObject before any query
        // runs. A missing subject or description becomes an empty string through optString.
        JSONObject notification = notificationInput.getJSONObject("approval").getJSONObject("notification");
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("RequestApproval"));
        // The inner joins keep only approvers that have a contact info record, so an approver
        // without one adds no address and causes no failure.
        query.addJoin(new Join("RequestApproval", "AaaUserContactInfo", new String[]{"APPROVER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        query.setCriteria(new Criteria(Column.getColumn("RequestApproval", "ID"), approvalIds, QueryConstants.IN));
        List<String> toAddresses = new ArrayList<String>();
        // Each contact row read adds one recipient address.
        for (Row row : DataAccessUtil.getInstance().get(query).getRows("AaaContactInfo")) {
            toAddresses.add((String) row.get("EMAILID"));
        }
        // No mail is sent for an empty list, but a response is still built, and it reports an
        // empty sent_to.
        if (!toAddresses.isEmpty()) {
            NotificationUtil.getInstance().sendNotification(requestId, toAddresses, notification.optString("subject"), notification.optString("description"));
        }
        JSONObject notificationStatus = new JSONObject();
        notificationStatus.put("sent_to", toAddresses);
        // This fresh request object only carries the response and is not run through any handler.
        APIRequest apiRequest = new APIRequest();
        apiRequest.er = new EntityOrRelationshipResponse("notification");
        apiRequest.er.setData(notificationStatus);
        return apiRequest;
    }

    /**
     * The given approvals of the level, each with its "id" (as a String), "approver" and "status".
     */
    public Object getApprovals(Long requestId, Long approvalLevelId, Long[] approvalIds) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("RequestApproval"));
        // The inner joins drop approvals whose approver is not in AaaUser or whose status has no
        // definition.
        query.addJoin(new Join("RequestApproval", "AaaUser", new String[]{"APPROVER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("RequestApproval", "ApprovalStatusDefinition", new String[]{"STATUS_ID"}, new String[]{"STATUSID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("RequestApproval", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "*"));
        query.addSelectColumn(Column.getColumn("ApprovalStatusDefinition", "*"));
        // Both conditions must hold, so an id that belongs to another level is left out.
        query.setCriteria(new Criteria(Column.getColumn("RequestApproval", "APPROVAL_LEVEL_ID"), approvalLevelId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("RequestApproval", "ID"), approvalIds, QueryConstants.IN)));
        // The output is ordered by ascending approval id.
        query.addSortColumn(new SortColumn(Column.getColumn("RequestApproval", "ID"), true));
        DataObject dataObject = DataAccessUtil.getInstance().get(query);
        JSONArray approvals = new JSONArray();
        for (Row row : dataObject.getRows("RequestApproval")) {
            // The approver and status rows are found in the fetched data object through the
            // approval's foreign keys, without new queries.
            Row approverRow = dataObject.getRow("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), row.get("APPROVER_ID"), QueryConstants.EQUAL));
            Row statusRow = dataObject.getRow("ApprovalStatusDefinition", new Criteria(Column.getColumn("ApprovalStatusDefinition", "STATUSID"), row.get("STATUS_ID"), QueryConstants.EQUAL));
            JSONObject approval = new JSONObject();
            // The approval id is sent as a string, while the approver and status ids keep their
            // stored types.
            approval.put("id", row.get("ID").toString());
            // The approver's name is taken from FIRST_NAME only.
            approval.put("approver", new JSONObject().put("id", approverRow.get("USER_ID")).put("name", approverRow.get("FIRST_NAME")));
            approval.put("status", new JSONObject().put("id", statusRow.get("STATUSID")).put("name", statusRow.get("STATUSNAME")));
            approvals.put(approval);
        }
        return approvals;
    }

    /**
     * Sets one status column to pending on the row whose key matches, with a single update query
     * and no fetch first; it serves both the level table and WorkOrderStates.
     */
    private void setPending(String tableName, String keyColumn, Long id, String statusColumn) throws Exception {
        UpdateQueryImpl update = new UpdateQueryImpl(tableName);
        update.setUpdateColumn(statusColumn, MultiLevelApprovalUtil.pending);
        update.setCriteria(new Criteria(Column.getColumn(tableName, keyColumn), id, QueryConstants.EQUAL));
        ResourcesUtil.getInstance().getPersistenceLite().update(update);
    }
}
