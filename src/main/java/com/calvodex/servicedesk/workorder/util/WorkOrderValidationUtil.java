package com.calvodex.servicedesk.workorder.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.adventnet.servicedesk.utils.WOTemplateUtil;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.listener.EventType;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderValidationUtil {
    private static WorkOrderValidationUtil instance = new WorkOrderValidationUtil();

    public static WorkOrderValidationUtil getInstance() throws Exception {
        return instance;
    }
    /**
     * Solutions go only to a request that is not closed, must exist, and must not be associated
     * with it already.
     */
    public void validateSolutionIds(JSONArray solutionIds, DataObject associatedSolutionsDO, Long statusId) throws Exception {
        if (HdServiceDeskUtil.getInstance().getStatusID("Closed").equals(statusId)) {
            throw new SDPAPIException("api.closed.alreadyclosed", 4001);
        }
        for (int i = 0; i < solutionIds.length(); i++) {
            Long solutionId = solutionIds.getLong(i);
            boolean exists = DataAccessUtil.getInstance().get("Solution", new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionId, QueryConstants.EQUAL)).containsTable("Solution");
            if (!exists || associatedSolutionsDO.getRow("RequestToSolution", new Criteria(Column.getColumn("RequestToSolution", "SOLUTIONID"), solutionId, QueryConstants.EQUAL)) != null) {
                throw new SDPAPIException(4001, "associated_solution_ids");
            }
        }
    }
    /**
     * Adds to fieldsToBeFilled the close-mandatory fields (WorkOrderAPIUtil.getCloseMandatoryFields) the request
     * lacks: "tasks" / "checklists" while a mandatory one is open, a field of its template while isFieldFilled says
     * no. depends_on_requests is left to the CloseDependentRequests setting, which the caller reads. The only event
     * is UPDATE.
     */
    public void checkClosability(WorkOrder woBean, ArrayList fieldsToBeFilled, EventType eventType) throws Exception {
        JSONObject templateFields = WOTemplateUtil.getInstance().getTemplateFieldsJSON(woBean.getTemplateID(), null, "edit");
        for (Object field : WorkOrderAPIUtil.getInstance().getCloseMandatoryFields()) {
            String name = (String) field;
            if (name.equals("tasks") || name.equals("checklists")) {
                if (!getOpenMandatoryIds(name, woBean.getId()).isEmpty()) {
                    fieldsToBeFilled.add(name);
                }
            } else if (name.equals("resolution") || name.equals("worklog") || templateFields.has(name.replaceFirst("udf_fields.", ""))) {
                if (!isFieldFilled(woBean, name)) {
                    fieldsToBeFilled.add(name);
                }
            }
        }
    }

    /**
     * Whether the request (as the API shows it, or an update merged into it) has a value at the field's dotted
     * path; "resolution" means its content. Null, empty text and empty objects or arrays are no value.
     */
    public boolean isFieldFilled(JSONObject woJSON, String field) {
        Object value = woJSON;
        for (String part : (field.equals("resolution") ? "resolution.content" : field).split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
        }
        String text = String.valueOf(value);
        return !JSONObject.NULL.equals(value) && !text.isEmpty() && !text.equals("{}") && !text.equals("[]");
    }

    /**
     * Ids of the request's mandatory "tasks" (TaskDetails) or "checklists" (RequestChecklist) not yet completed.
     */
    public ArrayList getOpenMandatoryIds(String kind, Long woId) throws Exception {
        String table = kind.equals("tasks") ? "TaskDetails" : "RequestChecklist";
        String idColumn = kind.equals("tasks") ? "TASKID" : "REQUESTCHECKLISTID";
        Criteria criteria = new Criteria(Column.getColumn(table, "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(table, "ISMANDATORY"), Boolean.TRUE, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn(table, "ISCOMPLETED"), Boolean.TRUE, QueryConstants.NOT_EQUAL)
                        .or(new Criteria(Column.getColumn(table, "ISCOMPLETED"), null, QueryConstants.EQUAL)));
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable(table));
        query.addSelectColumn(Column.getColumn(table, "*"));
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(Column.getColumn(table, idColumn), true));
        ArrayList ids = new ArrayList();
        for (Row row : DataAccessUtil.getInstance().get(query).getRows(table)) {
            ids.add(row.getLong(idColumn));
        }
        return ids;
    }
}
