/*
 * Moves a request to another portal by copying its WorkOrder row under a new id with the target
 * HELPDESKID, pointing every row that refers to the old id at the new one, then deleting the old
 * row. The steps run in a fixed order: checks (feature setting, request found, a different
 * existing portal, pending status), the insert of the copy so its id is known, updates of every
 * referencing column found through INFORMATION_SCHEMA and of request reminders, and last the
 * delete. getRequestInput picks the moved request's part of the input.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.servicedesk.v3api.utils.APICodes;
import org.json.JSONObject;

public class WorkOrderMoveUtil {
    /**
     * Created lazily, under the lock in getInstance.
     */
    private static WorkOrderMoveUtil workOrderMoveUtil = null;

    /**
     * Columns that hold a request's id in the tables of its other rows.
     */
    private static final String[] REQUEST_ID_COLUMNS = {"WORKORDERID", "LINKWORKORDERID", "DEPENDS_ON_ID", "REQUESTID"};

    /**
     * synchronized so two first calls cannot each create an instance.
     */
    public static synchronized WorkOrderMoveUtil getInstance() throws Exception {
        if (workOrderMoveUtil == null) {
            workOrderMoveUtil = new WorkOrderMoveUtil();
        }
        return workOrderMoveUtil;
    }

    /**
     * Moves the request apiRequest.entityId to the portal its input names ("portal": {"id"}): a new
     * WorkOrder row in that portal, under a new id, takes over every row of the request, and the
     * old row goes. Returns the new id, or null when there is no such request.
     */
    public Long moveRequests(APIRequest apiRequest) throws Exception {
        Long woId = apiRequest.entityId;
        // Checked before anything is read; only the exact text "true" enables moving.
        if (!"true".equals(ServiceDeskUtil.getInstance().getGlobalConfigParamValue("Request_Move", "Move_Enabled"))) {
            throw new SDPAPIException("sdp.request.move.notenabled", APICodes.CodeEnum.MOVE_REQUEST_CONFIGURATION_NOT_ENABLED.getCode());
        }
        Criteria woCriteria = new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL);
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        // ISPENDING of the current status decides below whether the move is allowed.
        query.addSelectColumn(Column.getColumn("StatusDefinition", "ISPENDING"));
        // Left joins keep a request without a state row; its ISPENDING is then null and fails the
        // pending check.
        query.addJoin(new Join("WorkOrder", "WorkOrderStates", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("WorkOrderStates", "StatusDefinition", new String[]{"STATUSID"}, new String[]{"STATUSID"}, Join.LEFT_JOIN));
        query.setCriteria(woCriteria);
        DataObject woDO = DataAccessUtil.getInstance().get(query);
        Row woRow = woDO.getFirstRow("WorkOrder");
        if (woRow == null) {
            return null;
        }
        JSONObject portal = getRequestInput(apiRequest).optJSONObject("portal");
        // optLong gives 0 for a missing or non-numeric id, which then goes through the HelpDesk
        // existence check like any other id.
        Long portalId = portal == null ? null : portal.optLong("id");
        // Error 4001 on "portal" covers no portal in the input, the request's own portal, and an
        // id with no HelpDesk row.
        if (portalId == null || portalId.equals(woRow.getLong("HELPDESKID"))
                || !DataAccessUtil.getInstance().get("HelpDesk", new Criteria(Column.getColumn("HelpDesk", "HELPDESKID"), portalId, QueryConstants.EQUAL)).containsTable("HelpDesk")) {
            throw new SDPAPIException(4001, "portal");
        }
        // The portal is checked first, so a bad portal is reported even for a request that is not
        // pending.
        if (!Boolean.TRUE.equals(woDO.getFirstValue("StatusDefinition", "ISPENDING"))) {
            throw new SDPAPIException("sdp.request.move.notpending", APICodes.CodeEnum.PARENT_NOT_PENDING.getCode());
        }
        Row newRow = new Row("WorkOrder");
        // Copies every WorkOrder column except the key, so the new row is given its own id when
        // added.
        for (String column : RelationalAPI.getInstance().getColumns("WorkOrder")) {
            if (!column.equalsIgnoreCase("WORKORDERID")) {
                newRow.set(column, woRow.get(column));
            }
        }
        newRow.set("HELPDESKID", portalId);
        DataObject newDO = DataAccessUtil.getInstance().constructDataObject();
        newDO.addRow(newRow);
        // The insert must come before the updates below, since they need newId.
        ResourcesUtil.getInstance().add(newDO);
        Long newId = newRow.getLong("WORKORDERID");

        // Every other table that holds the request's id moves its rows to the new id.
        SelectQueryImpl columnsQuery = new SelectQueryImpl(Table.getTable("INFORMATION_SCHEMA.COLUMNS"));
        columnsQuery.addSelectColumn(Column.getColumn("INFORMATION_SCHEMA.COLUMNS", "TABLE_NAME"));
        columnsQuery.addSelectColumn(Column.getColumn("INFORMATION_SCHEMA.COLUMNS", "COLUMN_NAME"));
        // Every column in the PUBLIC schema named as one of REQUEST_ID_COLUMNS, outside the
        // WorkOrder table itself, so the old row keeps its id until it is deleted.
        columnsQuery.setCriteria(new Criteria(Column.getColumn("INFORMATION_SCHEMA.COLUMNS", "TABLE_SCHEMA"), "PUBLIC", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("INFORMATION_SCHEMA.COLUMNS", "COLUMN_NAME"), REQUEST_ID_COLUMNS, QueryConstants.IN))
                .and(new Criteria(Column.getColumn("INFORMATION_SCHEMA.COLUMNS", "TABLE_NAME"), "WORKORDER", QueryConstants.NOT_EQUAL)));
        // One update per matching column: a table with both WORKORDERID and LINKWORKORDERID gets
        // two, each moving only rows where that column holds the old id.
        for (Row column : DataAccessUtil.getInstance().get(columnsQuery).getRows("INFORMATION_SCHEMA.COLUMNS")) {
            String columnName = (String) column.get("COLUMN_NAME");
            UpdateQuery updateQuery = new UpdateQueryImpl((String) column.get("TABLE_NAME"));
            updateQuery.setUpdateColumn(columnName, newId);
            updateQuery.setCriteria(new Criteria(Column.getColumn((String) column.get("TABLE_NAME"), columnName), woId, QueryConstants.EQUAL));
            ResourcesUtil.getInstance().getPersistenceLite().update(updateQuery);
        }
        // Reminder keeps the id in a generic ENTITYID column, found only together with MODULE
        // request, which the column-name search above cannot reach.
        UpdateQuery reminderQuery = new UpdateQueryImpl("Reminder");
        reminderQuery.setUpdateColumn("ENTITYID", newId);
        reminderQuery.setCriteria(new Criteria(Column.getColumn("Reminder", "MODULE"), "request", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Reminder", "ENTITYID"), woId, QueryConstants.EQUAL)));
        ResourcesUtil.getInstance().getPersistenceLite().update(reminderQuery);

        // Deleted last, once nothing refers to the old id; the update call writes the removal.
        woDO.deleteRows("WorkOrder", woCriteria);
        ResourcesUtil.getInstance().update(woDO);
        return newId;
    }

    /**
     * The input of the request being moved: its entry in {"requests": [...]} or the {"request": {...}}.
     */
    private JSONObject getRequestInput(APIRequest apiRequest) throws Exception {
        // With a list input the bean whose id equals entityId is used; a null array or no match
        // falls back to the single request bean.
        EntityBeanObject[] beans = apiRequest.inputData.getBeanObjectArrayInInput();
        for (int i = 0; beans != null && i < beans.length; i++) {
            if (apiRequest.entityId.equals(beans[i].getId())) {
                return beans[i];
            }
        }
        return apiRequest.inputData.getCurrentBeanObject();
    }
}
