package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderUtil {
    private static final WorkOrderUtil instance = new WorkOrderUtil();

    public static WorkOrderUtil getInstance() {
        return instance;
    }
    /** Value of column in the row of table whose criteriaColumnName equals criteriaValue; null when there is none. */
    public Object getRequestValue(String tableName, String columnName, Object criteriaValue, String criteriaColumnName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(tableName, criteriaColumnName), criteriaValue, QueryConstants.EQUAL);
        return DataAccessUtil.getInstance().get(tableName, criteria).getFirstValue(tableName, columnName);
    }
    /**
     * The request custom-field table (WorkOrder_Fields or WorkOrder_Multi_Fields) that has the custom
     * field column (ColumnAlias); fails when neither has it.
     */
    public String getIncidentUDFTableName(String columnName) throws Exception {
        String[] tables = {MDHSettings.getInstance().getDynamicTableName("WorkOrder_Fields"), MDHSettings.getInstance().getDynamicTableName("WorkOrder_Multi_Fields")};
        Criteria criteria = new Criteria(Column.getColumn("ColumnAlias", "COLUMNNAME"), columnName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ColumnAlias", "TABLENAME"), tables, QueryConstants.IN));
        Object tableName = DataAccessUtil.getInstance().get("ColumnAlias", criteria).getFirstValue("ColumnAlias", "TABLENAME");
        if (tableName == null) {
            throw new Exception("No request custom field " + columnName);
        }
        return (String) tableName;
    }
    /**
     * Removes the link between the request and each of linkedWoIds, whichever of the two was
     * linked to the other.
     */
    public void removeRequestLink(Long woId, ArrayList<Long> linkedWoIds, Long userId) throws Exception {
        Criteria criteria = getLinkCriteria(woId, linkedWoIds.toArray());
        DataObject linkDO = DataAccessUtil.getInstance().get("LinkedWorkOrders", criteria);
        linkDO.deleteRows("LinkedWorkOrders", criteria);
        ResourcesUtil.getInstance().update(linkDO);
    }
    /**
     * Links each of linkWoIds to the request with its comments (commentsJson, keyed by the id as a
     * string). A link the two already have, either way, takes the new comments.
     */
    public void linkRequests(Long woId, Long[] linkWoIds, Long userId, Object arg4, JSONObject commentsJson) throws Exception {
        DataObject linkDO = DataAccessUtil.getInstance().get("LinkedWorkOrders", getLinkCriteria(woId, linkWoIds));
        for (Long linkWoId : linkWoIds) {
            Row row = linkDO.getRow("LinkedWorkOrders", getLinkCriteria(woId, new Long[]{linkWoId}));
            if (row == null) {
                row = new Row("LinkedWorkOrders");
                row.set("WORKORDERID", woId);
                row.set("LINKWORKORDERID", linkWoId);
                linkDO.addRow(row);
            } else {
                linkDO.updateRow(row);
            }
            row.set("COMMENTS", commentsJson.optString(linkWoId.toString(), null));
            row.set("LINKEDBY", userId);
            row.set("LINKEDTIME", System.currentTimeMillis());
        }
        ResourcesUtil.getInstance().update(linkDO);
    }
    private Criteria getLinkCriteria(Long woId, Object[] linkWoIds) {
        Column woColumn = Column.getColumn("LinkedWorkOrders", "WORKORDERID");
        Column linkColumn = Column.getColumn("LinkedWorkOrders", "LINKWORKORDERID");
        return new Criteria(woColumn, woId, QueryConstants.EQUAL).and(new Criteria(linkColumn, linkWoIds, QueryConstants.IN))
                .or(new Criteria(woColumn, linkWoIds, QueryConstants.IN).and(new Criteria(linkColumn, woId, QueryConstants.EQUAL)));
    }
    /**
     * MSP: a request links only requests of its own account.
     */
    public void validateLinkRequestsForMSP(Long parentWoId, ArrayList<Long> linkWoIds) throws Exception {
        Long accountId = MSPFactory.getMSPDeskUtil().getWOAccountId(parentWoId);
        for (Long linkWoId : linkWoIds) {
            if (!Objects.equals(accountId, MSPFactory.getMSPDeskUtil().getWOAccountId(linkWoId))) {
                throw new SDPAPIException("msp.request.link.across.accounts", 4001);
            }
        }
    }
    /**
     * Whether the requests (the merged ones, then the one they merge into) can be merged:
     * {"status": "success"}, or {"status": "failure", "message"} naming the first fault of: a
     * request that does not exist ("invalid request"), one in the trash ("trash request"), one the
     * caller cannot see ("unauthorised access"), service requests of another template than the
     * rest ("service template error"), and under MSP requests of different accounts.
     */
    public JSONObject validateWOMerge(APIRequest apiRequest, ArrayList woIds, boolean flag) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        query.addSelectColumn(Column.getColumn("WorkOrderStates", "*"));
        query.addSelectColumn(Column.getColumn("WorkOrderTemplate", "*"));
        query.addJoin(new Join("WorkOrder", "WorkOrderStates", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("WorkOrder", "WorkOrderTemplate", new String[]{"TEMPLATEID"}, new String[]{"TEMPLATEID"}, Join.LEFT_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woIds, QueryConstants.IN));
        DataObject woDO = DataAccessUtil.getInstance().get(query);
        JSONObject failure = new JSONObject().put("status", "failure");
        HashSet serviceTemplates = new HashSet();
        HashSet accounts = new HashSet();
        for (Object woId : woIds) {
            Row woRow = woDO.getRow("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL));
            if (woRow == null) {
                return failure.put("message", "invalid request");
            }
            if (Boolean.TRUE.equals(woDO.getRow("WorkOrderStates", new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), woId, QueryConstants.EQUAL)).get("IS_TRASHED"))) {
                return failure.put("message", "trash request");
            }
            Row templateRow = woDO.getRow("WorkOrderTemplate", new Criteria(Column.getColumn("WorkOrderTemplate", "TEMPLATEID"), woRow.get("TEMPLATEID"), QueryConstants.EQUAL));
            serviceTemplates.add(templateRow == null || templateRow.get("SERVICEID") == null ? null : templateRow.get("TEMPLATEID"));
            if (ServiceDeskUtil.isMSPLicense()) {
                accounts.add(MSPFactory.getMSPDeskUtil().getWOAccountId((Long) woId));
            }
        }
        JSONObject listInfo = new JSONObject();
        listInfo.put("search_criteria", new JSONObject().put("field", "id").put("condition", "is").put("values", woIds));
        listInfo.put("row_count", woIds.size());
        listInfo.put("fields_required", new JSONArray().put("id"));
        JSONObject[] visible = (JSONObject[]) SDPAPIUtil.invokeListAPICall("request", listInfo, null, null, false, true).er.getData();
        if (visible == null || visible.length < new HashSet(woIds).size()) {
            return failure.put("message", "unauthorised access");
        }
        if (serviceTemplates.size() > 1) {
            return failure.put("message", "service template error");
        }
        if (accounts.size() > 1) {
            return failure.put("message", "Cannot merge across accounts");
        }
        return new JSONObject().put("status", "success");
    }
    /**
     * Merges each request of childWoIds into woId: it becomes a conversation of woId (its subject,
     * created time, requester and description), its own conversations move to woId, and the request
     * itself is removed.
     */
    public void mergeConversationToRequest(Long woId, Long[] childWoIds, Long userId) throws Exception {
        for (Long childWoId : childWoIds) {
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrder"));
            query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
            query.addSelectColumn(Column.getColumn("WorkOrderStates", "*"));
            query.addSelectColumn(Column.getColumn("WorkOrderToDescription", "*"));
            query.addJoin(new Join("WorkOrder", "WorkOrderStates", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("WorkOrder", "WorkOrderToDescription", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), childWoId, QueryConstants.EQUAL));
            DataObject childDO = DataAccessUtil.getInstance().get(query);
            Row childRow = childDO.getFirstRow("WorkOrder");

            UpdateQuery conversationQuery = new UpdateQueryImpl("Conversation");
            conversationQuery.setUpdateColumn("WORKORDERID", woId);
            conversationQuery.setCriteria(new Criteria(Column.getColumn("Conversation", "WORKORDERID"), childWoId, QueryConstants.EQUAL));
            ResourcesUtil.getInstance().getPersistenceLite().update(conversationQuery);

            DataObject conversationDO = DataAccessUtil.getInstance().constructDataObject();
            Row conversation = new Row("Conversation");
            conversation.set("WORKORDERID", woId);
            conversation.set("TITLE", childRow.get("TITLE"));
            conversation.set("CREATEDTIME", childRow.get("CREATEDTIME"));
            conversation.set("REQUESTERID", childRow.get("REQUESTERID"));
            conversationDO.addRow(conversation);
            ResourcesUtil.getInstance().add(conversationDO);
            Row description = new Row("ConversationDescription");
            description.set("CONVERSATIONID", conversation.get("CONVERSATIONID"));
            description.set("DESCRIPTION", childDO.getFirstValue("WorkOrderToDescription", "FULLDESCRIPTION"));
            conversationDO.addRow(description);
            ResourcesUtil.getInstance().add(conversationDO);

            for (String table : new String[]{"WorkOrder", "WorkOrderStates", "WorkOrderToDescription"}) {
                childDO.deleteRows(table, new Criteria(Column.getColumn(table, "WORKORDERID"), childWoId, QueryConstants.EQUAL));
            }
            ResourcesUtil.getInstance().update(childDO);
        }
    }
    /**
     * Puts the request in the trash (WorkOrderStates.IS_TRASHED); fails when there is no such request.
     */
    public void deleteToTrash(Long woId) throws Exception {
        setTrashed(woId, true);
    }
    /**
     * Takes the request out of the trash; fails when there is no such request.
     */
    public void restoreWorkorder(Long woId) throws Exception {
        setTrashed(woId, false);
    }
    private void setTrashed(Long woId, boolean trashed) throws Exception {
        DataObject stateDO = DataAccessUtil.getInstance().get("WorkOrderStates", new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), woId, QueryConstants.EQUAL));
        Row stateRow = stateDO.getFirstRow("WorkOrderStates");
        stateRow.set("IS_TRASHED", trashed);
        stateDO.updateRow(stateRow);
        ResourcesUtil.getInstance().update(stateDO);
    }
}
