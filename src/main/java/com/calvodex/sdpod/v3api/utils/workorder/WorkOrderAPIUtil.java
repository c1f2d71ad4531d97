/*
 * Helpers for the request API that read a request and its related rows through select queries and
 * turn them into JSON or WorkOrder beans: statuses, dependencies, SLA escalations, violated OLAs,
 * template forms and closing rules. getWorkOrderBean is the main reader;
 * checkDependencyRequestStatus builds on it, while isRequestClosed reads the status on its own.
 * State for one call lives only in the APIRequest's transient map, where the work-order transient
 * object is created on first use. replaceAdditionalDollarVariables rewrites placeholders in the
 * caller's JSON in place.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.RequestDependencyUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.servicedesk.utils.WOTemplateUtil;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import com.calvodex.sdpod.v3api.workflow.util.lifecycle.RequestLifeCycleUtil;
import java.util.*;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state but the logger, so the one instance from getInstance can be shared by every
 * caller; the static key lists need no instance at all.
 */
public class WorkOrderAPIUtil {
    private static Logger logger = Logger.getLogger(WorkOrderAPIUtil.class.getName());

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static WorkOrderAPIUtil instance = new WorkOrderAPIUtil();

    public static WorkOrderAPIUtil getInstance() throws Exception {
        return instance;
    }
    /**
     * Each call builds a new mutable list, so a caller may change it without affecting what later
     * calls return.
     */
    public static ArrayList<String> getAllowedKeysForRequesterClose() throws Exception {
        return new ArrayList<String>(Arrays.asList("closure_info", "status_change_comments", "update_reason"));
    }
    public static ArrayList<String> getAllowedKeysForRequesterCancel() throws Exception {
        return new ArrayList<String>(Arrays.asList("status_change_comments", "update_reason"));
    }
    public static ArrayList<String> getAllowedKeysForRequesterRequestingCancel() throws Exception {
        return new ArrayList<String>(Arrays.asList("reason_for_cancel", "update_reason"));
    }
    /**
     * Reads the request's STATUSID from WorkOrderStates and compares it with the id of the status
     * named Closed; a null lookup result gives false.
     */
    public boolean isRequestClosed(Long woId) throws Exception {
        Long statusId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrderStates", "STATUSID", woId, "WORKORDERID");
        return statusId != null && statusId.equals(HdServiceDeskUtil.getInstance().getStatusID("Closed"));
    }
    /**
     * Returns the same object for every call with the same APIRequest, so steps of one call share
     * its state while separate calls do not.
     */
    public WorkOrderTransientObject getWOTransientObjFromAPIRequest(APIRequest apiRequest) throws Exception {
        // The call's own object, made and kept on the call the first time it is asked for.
        if (apiRequest.transientMap.get("WORKORDER_TRANSIENT_OBJECT") == null) {
            apiRequest.transientMap.put("WORKORDER_TRANSIENT_OBJECT", new WorkOrderTransientObject());
        }
        return (WorkOrderTransientObject) apiRequest.transientMap.get("WORKORDER_TRANSIENT_OBJECT");
    }
    public DataObject getAssociatedSolutionsDO(Long woId) throws Exception {
        return DataAccessUtil.getInstance().get("RequestToSolution", new Criteria(Column.getColumn("RequestToSolution", "WORKORDERID"), woId, QueryConstants.EQUAL));
    }
    /**
     * Removes in place every element whose string form equals an earlier element's, keeping first
     * occurrences in their order. Walking i downward means removing index i never shifts the lower
     * indexes still to be checked. Example: [a, b, a, c, b] gives i=4 b matching j=1, removed; i=3
     * c kept; i=2 a matching j=0, removed; result [a, b, c]. Comparison is by toString, so 1 and
     * "1" count as duplicates, and the cost grows quadratically.
     */
    public void removeDuplicatesFromArray(JSONArray array) throws Exception {
        for (int i = array.length() - 1; i >= 0; i--) {
            for (int j = 0; j < i; j++) {
                if (array.get(j).toString().equals(array.get(i).toString())) {
                    // Index i is gone after the removal, so the inner loop must stop here.
                    array.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * The fields a request needs before it is closed: GlobalConfig RequestClosingRules / MandatoryFields,
     * comma-separated ("udf_fields.udf_char1" for a udf); empty when the setting is empty or absent.
     */
    public ArrayList getCloseMandatoryFields() throws Exception {
        // The value is null when the setting is absent, which the loop below treats as no fields.
        String value = GlobalConfigUtil.getInstance().getGlobalConfigValue("MandatoryFields", "RequestClosingRules");
        ArrayList fields = new ArrayList();
        // Example: " a, ,udf_fields.udf_char1 " splits into three pieces and yields [a,
        // udf_fields.udf_char1]; blank pieces are dropped, duplicates are kept.
        for (String field : value == null ? new String[0] : value.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        return fields;
    }
    /**
     * Each list element becomes one array element, in list order.
     */
    public JSONArray getJSONArrayFromList(ArrayList list) throws Exception {
        return new JSONArray(list);
    }
    /**
     * Whether every request in the list that still exists is closed; each one that is not goes into
     * dependsOnRequests as {"id", "subject", "status"}.
     */
    public Boolean checkDependencyRequestStatus(ArrayList<Long> dependsOnRequestIds, JSONArray dependsOnRequests) throws Exception {
        // Looked up once, before the loop, and compared with each request's status.
        Long closedStatusId = HdServiceDeskUtil.getInstance().getStatusID("Closed");
        boolean allClosed = true;
        for (Long dependsOnId : dependsOnRequestIds) {
            // getWorkOrderBean returns null for an id with no matching request; such ids are
            // skipped and do not make the result false. An empty id list returns true and adds
            // nothing.
            WorkOrder dependsOn = getWorkOrderBean(dependsOnId);
            if (dependsOn != null && !closedStatusId.equals(dependsOn.getStatusID())) {
                // opt gives null for a missing key, and put with a null value leaves that key out
                // of the entry.
                dependsOnRequests.put(new JSONObject().put("id", dependsOnId).put("subject", dependsOn.opt("subject")).put("status", dependsOn.opt("status")));
                allClosed = false;
            }
        }
        return allClosed;
    }
    /**
     * The statuses ({"id", "name"}) the request of the path (/requests/{id}/status) may take: every status, or
     * with a life cycle those its nodes name. The transient map and the third argument (always null) are unused.
     */
    public JSONArray getStatusAllowedValues(NavigationInfo navigationInfo, HashMap transientMap, Object arg3) throws Exception {
        // Without an entity id no life cycle is looked up, rlcData stays null and every status is
        // returned.
        Long woId = navigationInfo.getEntityId();
        LifeCycleInstanceData rlcData = woId == null ? null : RequestLifeCycleUtil.getInstance().getLifeCycleInstanceData(RequestLifeCycleUtil.getInstance().getLifeCycleID(woId));
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("StatusDefinition"));
        sq.addSelectColumn(Column.getColumn("StatusDefinition", "*"));
        // Ascending STATUSID keeps the output order the same from call to call.
        sq.addSortColumn(new SortColumn(Column.getColumn("StatusDefinition", "STATUSID"), true));
        JSONArray statuses = new JSONArray();
        for (Row row : DataAccessUtil.getInstance().get(sq).getRows("StatusDefinition")) {
            // hasStatus scans every node of the life cycle for each status row.
            if (rlcData == null || rlcData.hasStatus(row.getLong("STATUSID"))) {
                statuses.put(new JSONObject().put("id", row.getLong("STATUSID")).put("name", row.get("STATUSNAME")));
            }
        }
        return statuses;
    }
    /**
     * The request's SLA escalations, oldest first: the history rows the escalation notifications
     * write (operation SLA, or FR_SLA for the first response), each {type, level, escalated_time,
     * escalated_to [{id, name}]}.
     */
    public JSONArray getRequestSLAEscalations(Long woId) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrderHistory"));
        query.addSelectColumn(Column.getColumn("WorkOrderHistory", "*"));
        // The IN list keeps only the two escalation operations out of the request's whole history.
        query.setCriteria(new Criteria(Column.getColumn("WorkOrderHistory", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("WorkOrderHistory", "OPERATION"), new String[]{"SLA", "FR_SLA"}, QueryConstants.IN)));
        query.addSortColumn(new SortColumn(Column.getColumn("WorkOrderHistory", "HISTORYID"), true));
        JSONArray escalations = new JSONArray();
        for (Row row : DataAccessUtil.getInstance().get(query).getRows("WorkOrderHistory")) {
            // DESCRIPTION is parsed as a JSON object; a row whose text is not JSON, or lacks
            // MAILUSERID or MAILUSER, makes the whole call throw.
            JSONObject description = new JSONObject((String) row.get("DESCRIPTION"));
            // MAILUSERID holds the ids in the order of the names in MAILUSER, which are joined with " ,".
            JSONArray userIds = description.getJSONArray("MAILUSERID");
            // Example: MAILUSERID [5, 9] with MAILUSER "A ,B" gives escalated_to [{id 5, name A},
            // {id 9, name B}].
            String[] userNames = description.getString("MAILUSER").split(" ,");
            JSONArray escalatedTo = new JSONArray();
            for (int i = 0; i < userIds.length(); i++) {
                escalatedTo.put(new JSONObject().put("id", userIds.get(i)).put("name", userNames[i]));
            }
            JSONObject escalation = new JSONObject();
            // Any operation other than FR_SLA, which by the criteria can only be SLA, is reported
            // as resolution.
            escalation.put("type", "FR_SLA".equals(row.get("OPERATION")) ? "first_response" : "resolution");
            escalation.put("level", description.opt("LEVEL"));
            // The time is sent as text inside a {value} wrapper; String.valueOf turns a null time
            // into the text "null".
            escalation.put("escalated_time", new JSONObject().put("value", String.valueOf(row.get("OPERATIONTIME"))));
            escalation.put("escalated_to", escalatedTo);
            escalations.put(escalation);
        }
        return escalations;
    }
    /**
     * The request's violated OLAs (WorkOrderOLA), one per group: {group {id, name}, due_by_time}.
     */
    public JSONArray getRequestOLADetails(Long woId) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrderOLA"));
        query.addSelectColumn(Column.getColumn("WorkOrderOLA", "*"));
        query.addSelectColumn(Column.getColumn("QueueDefinition", "*"));
        // The inner join drops OLA rows whose QUEUEID has no QueueDefinition row.
        query.addJoin(new Join("WorkOrderOLA", "QueueDefinition", new String[]{"QUEUEID"}, new String[]{"QUEUEID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("WorkOrderOLA", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("WorkOrderOLA", "IS_VIOLATED"), Boolean.TRUE, QueryConstants.EQUAL)));
        // Earliest due time first.
        query.addSortColumn(new SortColumn(Column.getColumn("WorkOrderOLA", "DUEBYTIME"), true));
        DataObject olaDO = DataAccessUtil.getInstance().get(query);
        JSONArray details = new JSONArray();
        for (Row row : olaDO.getRows("WorkOrderOLA")) {
            // Picks this row's group out of the fetched QueueDefinition rows by QUEUEID; the inner
            // join means a matching group was fetched.
            Row group = olaDO.getRow("QueueDefinition", new Criteria(Column.getColumn("QueueDefinition", "QUEUEID"), row.get("QUEUEID"), QueryConstants.EQUAL));
            JSONObject detail = new JSONObject();
            detail.put("group", new JSONObject().put("id", row.get("QUEUEID")).put("name", group.get("QUEUENAME")));
            // As with escalations, a null due time becomes the text "null".
            detail.put("due_by_time", new JSONObject().put("value", String.valueOf(row.get("DUEBYTIME"))));
            details.put(detail);
        }
        return details;
    }
    /**
     * The new-request form of the template the input's request names ({"request": {"template":
     * {"id"}}}): {"template": {id, name, fields}}; empty when it names no template that exists.
     */
    public JSONObject getRequestNewFormJSON(APIRequest apiRequest) throws Exception {
        JSONObject form = new JSONObject();
        // The template id comes from the parsed input bean; without one the form stays empty.
        Long templateId = ((WorkOrder) apiRequest.inputData.getCurrentBeanObject()).getTemplateID();
        // A null name is how a missing template is detected, leaving the form empty.
        String templateName = templateId == null ? null : WOTemplateUtil.getInstance().getTemplateName(templateId);
        if (templateName != null) {
            JSONObject template = new JSONObject();
            template.put("id", templateId);
            template.put("name", templateName);
            // The fields are built for the calling user in the "new" mode.
            template.put("fields", WOTemplateUtil.getInstance().getTemplateFieldsJSON(templateId, apiRequest.userId, "new"));
            form.put("template", template);
        }
        return form;
    }
    /**
     * Prefixes the message with the caller's simple class name, so a caller of class Foo logging x
     * writes "Foo: x"; a null caller throws.
     */
    public void logWarningMessage(Object caller, String message) throws Exception {
        logger.log(Level.WARNING, "{0}: {1}", new Object[]{caller.getClass().getSimpleName(), message});
    }
    /**
     * Loads the request with its state, status, technician, group, template, resolution and
     * user-defined fields in one query and maps them to a WorkOrder bean, or null when nothing
     * matches. Every join after WorkOrderStates is a left join, so each optional part may be
     * missing, and reference() then leaves that key null.
     */
    public WorkOrder getWorkOrderBean(Long woId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WorkOrder"));
        // An inner join, so a request without a WorkOrderStates row is treated as not found.
        sq.addJoin(new Join("WorkOrder", "WorkOrderStates", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("WorkOrderStates", "StatusDefinition", new String[]{"STATUSID"}, new String[]{"STATUSID"}, Join.LEFT_JOIN));
        // AaaUser is joined on OWNERID under the alias Technician, so its columns are selected and
        // read under the name Technician below.
        sq.addJoin(new Join("WorkOrderStates", "AaaUser", new String[]{"OWNERID"}, new String[]{"USER_ID"}, "WorkOrderStates", "Technician", Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder", "WorkOrder_Queue", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder_Queue", "QueueDefinition", new String[]{"QUEUEID"}, new String[]{"QUEUEID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder", "WorkOrderTemplate", new String[]{"TEMPLATEID"}, new String[]{"TEMPLATEID"}, Join.LEFT_JOIN));
        // RequestResolution keys the request by REQUESTID, not WORKORDERID.
        sq.addJoin(new Join("WorkOrder", "RequestResolution", new String[]{"WORKORDERID"}, new String[]{"REQUESTID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder", "WorkOrder_Fields", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
        // Selects all columns of each table read below; WorkOrder_Queue only links to
        // QueueDefinition and is not selected.
        for (String table : new String[]{"WorkOrder", "WorkOrderStates", "StatusDefinition", "Technician", "QueueDefinition", "WorkOrderTemplate", "RequestResolution", "WorkOrder_Fields"}) {
            sq.addSelectColumn(Column.getColumn(table, "*"));
        }
        sq.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL));
        DataObject woDO = DataAccessUtil.getInstance().get(sq);
        // No WorkOrder table in the result means no request with a state row matched the id.
        if (!woDO.containsTable("WorkOrder")) {
            return null;
        }
        WorkOrder woBean = new WorkOrder();
        woBean.setId(woId);
        woBean.put("subject", woDO.getFirstValue("WorkOrder", "TITLE"));
        woBean.put("status", reference(woDO, "StatusDefinition", "STATUSID", "STATUSNAME"));
        woBean.put("technician", reference(woDO, "Technician", "USER_ID", "FIRST_NAME"));
        woBean.put("group", reference(woDO, "QueueDefinition", "QUEUEID", "QUEUENAME"));
        woBean.put("template", reference(woDO, "WorkOrderTemplate", "TEMPLATEID", "TEMPLATENAME"));
        // With no name column these three keys carry only {id}.
        woBean.put("lifecycle", reference(woDO, "WorkOrder", "LIFECYCLEID", null));
        woBean.put("site", reference(woDO, "WorkOrder", "SITEID", null));
        woBean.put("current_transition", reference(woDO, "WorkOrderStates", "CURRENT_TRANSITIONID", null));
        // Boolean.TRUE.equals turns both null and false into false, so these flags are never null.
        woBean.put("is_trashed", Boolean.TRUE.equals(woDO.getFirstValue("WorkOrderStates", "IS_TRASHED")));
        woBean.put("is_cancel_requested", Boolean.TRUE.equals(woDO.getFirstValue("WorkOrderStates", "IS_CANCEL_REQUESTED")));
        woBean.put("is_fcr", Boolean.TRUE.equals(woDO.getFirstValue("WorkOrderStates", "IS_FCR")));
        // True when the request depends on at least one other request, read with a separate lookup
        // outside the main query.
        woBean.put("has_dependency", !RequestDependencyUtil.getInstance().getDependsOnRequestIds(woId).isEmpty());
        JSONObject udfFields = new JSONObject();
        // Element 1 of the returned list is taken as the vector of WorkOrder_Fields column names;
        // each becomes a lower-case key, and putOpt leaves out columns whose value is null.
        for (Object column : (Vector) HdServiceDeskUtil.getInstance().getUserDefinedFields("WorkOrder_Fields").get(1)) {
            udfFields.putOpt(((String) column).toLowerCase(), woDO.getFirstValue("WorkOrder_Fields", (String) column));
        }
        woBean.put("udf_fields", udfFields);
        // closure_info appears only when a closure code or comments are set; the code goes out as
        // {name}.
        if (woDO.getFirstValue("WorkOrderStates", "CLOSURE_CODE") != null || woDO.getFirstValue("WorkOrderStates", "CLOSURE_COMMENTS") != null) {
            JSONObject closureInfo = new JSONObject();
            closureInfo.putOpt("closure_code", woDO.getFirstValue("WorkOrderStates", "CLOSURE_CODE") == null ? null : new JSONObject().put("name", woDO.getFirstValue("WorkOrderStates", "CLOSURE_CODE")));
            closureInfo.putOpt("closure_comments", woDO.getFirstValue("WorkOrderStates", "CLOSURE_COMMENTS"));
            woBean.put("closure_info", closureInfo);
        }
        // Added whenever the flag has any value, even false; putOpt still leaves it out when the
        // reason is null.
        if (woDO.getFirstValue("WorkOrderStates", "IS_CANCEL_REQUESTED") != null) {
            woBean.putOpt("reason_for_cancel", woDO.getFirstValue("WorkOrderStates", "CANCEL_REQUESTED_REASON"));
        }
        if (woDO.containsTable("RequestResolution")) {
            Object attachments = woDO.getFirstValue("RequestResolution", "ATTACHMENTS");
            woBean.setResolutionContent((String) woDO.getFirstValue("RequestResolution", "RESOLUTION"));
            // ATTACHMENTS is stored as JSON array text and parsed here; non-JSON text throws.
            woBean.setResolutionAttachments(attachments == null ? null : new JSONArray((String) attachments));
        }
        return woBean;
    }
    /**
     * {"id": .., "name": ..} of the row's id column, or null when it has none.
     */
    private JSONObject reference(DataObject dataObject, String table, String idColumn, String nameColumn) throws Exception {
        // A table absent from the result, as a left join with no match leaves it, counts as a null
        // id.
        Object id = dataObject.containsTable(table) ? dataObject.getFirstValue(table, idColumn) : null;
        if (id == null) {
            return null;
        }
        JSONObject reference = new JSONObject().put("id", id);
        // putOpt drops a null name, leaving just {id}.
        if (nameColumn != null) {
            reference.putOpt("name", dataObject.getFirstValue(table, nameColumn));
        }
        return reference;
    }

    /**
     * Fills the people placeholders that no single column stands for into the "subject" and
     * "description" of contentJson: $RequesterName, $RequesterMail and $Technician (empty when the
     * request has none).
     */
    public void replaceAdditionalDollarVariables(Object arg1, JSONObject contentJson, Long woId, WorkOrder woBean, Long helpdeskId, Long userId, Object arg7, String opName, boolean flag) throws Exception {
        // One notification query for the request supplies the rows the three placeholders are read
        // from.
        DataObject data = DataAccessUtil.getInstance().get(HdNotificationUtil.getInstance().getQuery4Notification("Request", woId));
        // LinkedHashMap fixes the order in which the placeholders are replaced.
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("$RequesterName", data.getFirstValue("AaaUser", "FIRST_NAME"));
        values.put("$RequesterMail", data.getFirstValue("AaaContactInfo", "EMAILID"));
        values.put("$Technician", data.getFirstValue("AaaOwner", "FIRST_NAME"));
        // Only these two keys are rewritten; a missing or null key is skipped and other keys stay
        // as they are.
        for (String key : new String[]{"subject", "description"}) {
            String text = contentJson.optString(key, null);
            if (text != null) {
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    // Pattern.quote makes the $ literal, and the lookahead stops a placeholder
                    // from matching the start of a longer name, so $Technician leaves $TechnicianX
                    // alone. quoteReplacement keeps any $ or backslash in a value literal, and a
                    // null value becomes empty. Example: "Hi $RequesterName." with the name A
                    // gives "Hi A.".
                    text = text.replaceAll(Pattern.quote(value.getKey()) + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(Objects.toString(value.getValue(), "")));
                }
                contentJson.put(key, text);
            }
        }
    }
    /**
     * WorkOrderStates.EDITING_STATUS: ACTIVE while someone has the request open for editing.
     */
    public static enum EDITOR_EDITING_STATUS {
        /**
         * ACTIVE stands for the stored value 1.
         */
        ACTIVE(1);
        private final int val;
        EDITOR_EDITING_STATUS(int val) {
            this.val = val;
        }
        public int val() {
            return val;
        }
    }
}
