/*
 * Serves request calls against the entity given at construction. getAuthorizedBean loads a request
 * by apiRequest.entityId and runs isAuthorized on it, and get, update, the trash operations and
 * single-request convenience operations all start there. Because isAuthorized and
 * getAuthorizedBean read apiRequest.entityId, list and trashOrRestore set it to each id in turn;
 * list resets it to null at the end. update validates a merged copy of the old and input beans,
 * writes the input's keys to several tables, then returns the request as read again.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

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
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.workorder.WOConvenienceOpUtil;
import com.calvodex.sdpod.v3api.utils.workorder.WOConvenienceOperations;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;
import com.calvodex.sdpod.v3api.workflow.util.lifecycle.RequestLifeCycleUtil;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;
import com.calvodex.servicedesk.workorder.util.WorkOrderValidationUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request handler: get, update and list of requests, their authorization, and the dispatch of
 * the convenience operations to WOConvenienceOpUtil.
 */
public class WorkOrderHandler {
    /**
     * Passed into every AuthInfo this handler builds for its authorization checks.
     */
    private Entity entity;

    public WorkOrderHandler(Entity entity) throws Exception {
        this.entity = entity;
    }

    /**
     * Technicians may read every request and change it with the ModifyRequests role; requesters
     * only their own requests.
     */
    public boolean isAuthorized(AuthInfo authInfo, Object arg2, Object arg3, APIRequest apiRequest) throws Exception {
        // The policy flag bypasses both the technician and the requester checks.
        if (apiRequest.requestPolicy.skipAuthorization) {
            return true;
        }
        ServiceDeskUtil sdUtil = ServiceDeskUtil.getInstance();
        if (sdUtil.isTechnicianCheck(apiRequest.userId)) {
            // For a technician the operation decides: GET passes at once, and any other operation
            // needs the ModifyRequests role.
            return authInfo.operation == EntityOperation.GET || sdUtil.isUserContainsRole("ModifyRequests", apiRequest.userId);
        }
        // Anyone else must be the request's requester: REQUESTERID of the WorkOrder row for
        // apiRequest.entityId must equal the caller; a null userId is refused.
        return apiRequest.userId != null && apiRequest.userId.equals(WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "REQUESTERID", apiRequest.entityId, "WORKORDERID"));
    }

    private WorkOrder getAuthorizedBean(APIRequest apiRequest, EntityOperation operation) throws Exception {
        // Existence is checked before authorization, so an unknown id fails with 4007 on the input
        // field id for any caller.
        WorkOrder woBean = WorkOrderAPIUtil.getInstance().getWorkOrderBean(apiRequest.entityId);
        if (woBean == null) {
            throw new SDPAPIException(4007, "id");
        }
        if (!isAuthorized(new AuthInfo(entity, operation, null), null, null, apiRequest)) {
            // The message is a resource key, turned into text by
            // SDPAPIException.getLocalizedMessage.
            throw new SDPAPIException("sdp.api.unauthorized", 4002);
        }
        return woBean;
    }

    /**
     * Reads the request; the call's transient object keeps it, with the ids of its open mandatory
     * tasks and checklists.
     */
    public void get(APIRequest apiRequest) throws Exception {
        WorkOrder woBean = getAuthorizedBean(apiRequest, EntityOperation.GET);
        WorkOrderTransientObject woTransObj = WorkOrderAPIUtil.getInstance().getWOTransientObjFromAPIRequest(apiRequest);
        woTransObj.setOldWOBean(woBean);
        woTransObj.setMandatoryTaskIds(WorkOrderValidationUtil.getInstance().getOpenMandatoryIds("tasks", apiRequest.entityId));
        woTransObj.setMandatoryChecklistIds(WorkOrderValidationUtil.getInstance().getOpenMandatoryIds("checklists", apiRequest.entityId));
        apiRequest.er.setData(woBean);
    }

    /**
     * Writes the fields the input bean carries: status, technician, group, subject, closure info,
     * first call resolution, cancellation request, resolution; status change comments and the
     * update reason go into the request's history.
     */
    public void update(APIRequest apiRequest) throws Exception {
        Long woId = apiRequest.entityId;
        WorkOrder oldBean = getAuthorizedBean(apiRequest, EntityOperation.UPDATE);
        // The cast holds when the input bean is a WorkOrder, as EntityBeanObject.getNewBeanObject
        // builds for the request entity.
        WorkOrder input = (WorkOrder) apiRequest.inputData.getCurrentBeanObject();
        WorkOrderTransientObject woTransObj = WorkOrderAPIUtil.getInstance().getWOTransientObjFromAPIRequest(apiRequest);
        // Checked before any validation or write: on a request whose status is the Closed status,
        // callers without EditClosedRequest get 4002.
        if (!apiRequest.requestPolicy.skipBasicValidation && HdServiceDeskUtil.getInstance().getStatusID("Closed").equals(oldBean.getStatusID())
                && !ServiceDeskUtil.getInstance().isUserContainsRole("EditClosedRequest", apiRequest.userId)) {
            throw new SDPAPIException("sdp.api.unauthorized", 4002);
        }
        // newBean is the old fields overlaid by the input's top-level keys and serves only the
        // checks below; the writes read input itself. The merge is shallow: input {"status":
        // {"id": 3}} replaces the whole old status object.
        WorkOrder newBean = new WorkOrder();
        newBean.merge(oldBean);
        newBean.merge(input);
        // Every mandatory field of the request's template must be filled in newBean; the first one
        // missing fails with 4012 on that field name. No template, or the transient flag, skips
        // the check.
        if (!woTransObj.isSkipTemplateMandatoryCheck() && oldBean.getTemplateID() != null) {
            Criteria mandatory = new Criteria(Column.getColumn("TemplateFields", "TEMPLATEID"), oldBean.getTemplateID(), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("TemplateFields", "ISMANDATORY"), Boolean.TRUE, QueryConstants.EQUAL));
            for (Row field : DataAccessUtil.getInstance().get("TemplateFields", mandatory).getRows("TemplateFields")) {
                if (!WorkOrderValidationUtil.getInstance().isFieldFilled(newBean, (String) field.get("FIELDNAME"))) {
                    throw new SDPAPIException(4012, (String) field.get("FIELDNAME"));
                }
            }
        }
        // Lifecycle checks compare the old and merged beans before this method writes anything, so
        // a failure here leaves its tables untouched.
        RequestLifeCycleUtil.getInstance().validateDuringMandatoryFields(oldBean, newBean, woTransObj);
        Criteria woCriteria = new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), woId, QueryConstants.EQUAL);
        DataObject woDO = DataAccessUtil.getInstance().get("WorkOrderStates", woCriteria);
        // The first WorkOrderStates row of the request; all state columns below are set on it and
        // saved once at the end.
        Row states = woDO.getFirstRow("WorkOrderStates");
        // Each block writes only when its key is in the input; a missing key leaves the column as
        // it is.
        if (input.has("status")) {
            states.set("STATUSID", getReferenceId(input.getJSONObject("status"), "StatusDefinition", "STATUSID", "STATUSNAME", "status"));
        }
        if (input.has("technician")) {
            // An explicit JSON null for technician clears OWNERID; an object resolves by id or by
            // first name.
            states.set("OWNERID", input.isNull("technician") ? null : getReferenceId(input.getJSONObject("technician"), "AaaUser", "USER_ID", "FIRST_NAME", "technician"));
        }
        if (input.has("closure_info")) {
            JSONObject closureInfo = input.getJSONObject("closure_info");
            JSONObject closureCode = closureInfo.optJSONObject("closure_code");
            // Only closure_code's name is stored, not its id; any part missing from closure_info
            // is stored as null, so sending closure_info rewrites both columns.
            states.set("CLOSURE_CODE", closureCode == null ? null : closureCode.optString("name", null));
            states.set("CLOSURE_COMMENTS", closureInfo.optString("closure_comments", null));
        }
        if (input.has("is_fcr")) {
            states.set("IS_FCR", input.getBoolean("is_fcr"));
        }
        if (input.has("is_cancel_requested")) {
            boolean cancelRequested = input.getBoolean("is_cancel_requested");
            states.set("IS_CANCEL_REQUESTED", cancelRequested);
            // true records the caller and reason_for_cancel; false clears requester and reason
            // along with the flag.
            states.set("CANCEL_REQUESTED_BY", cancelRequested ? apiRequest.userId : null);
            states.set("CANCEL_REQUESTED_REASON", cancelRequested ? input.optString("reason_for_cancel", null) : null);
        }
        woDO.updateRow(states);
        // The subject goes to TITLE in a DataObject of its own, saved at once.
        if (input.has("subject")) {
            DataObject titleDO = DataAccessUtil.getInstance().get("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL));
            Row woRow = titleDO.getFirstRow("WorkOrder");
            woRow.set("TITLE", input.getString("subject"));
            titleDO.updateRow(woRow);
            ResourcesUtil.getInstance().update(titleDO);
        }
        if (input.has("group")) {
            DataObject queueDO = DataAccessUtil.getInstance().get("WorkOrder_Queue", new Criteria(Column.getColumn("WorkOrder_Queue", "WORKORDERID"), woId, QueryConstants.EQUAL));
            // Existing queue rows are deleted before the new one is added, so the request keeps at
            // most one group; JSON null leaves none.
            queueDO.deleteRows("WorkOrder_Queue", new Criteria(Column.getColumn("WorkOrder_Queue", "WORKORDERID"), woId, QueryConstants.EQUAL));
            if (!input.isNull("group")) {
                Row queue = new Row("WorkOrder_Queue");
                queue.set("WORKORDERID", woId);
                queue.set("QUEUEID", getReferenceId(input.getJSONObject("group"), "QueueDefinition", "QUEUEID", "QUEUENAME", "group"));
                queueDO.addRow(queue);
            }
            ResourcesUtil.getInstance().update(queueDO);
        }
        // optJSONObject is null for a missing or non-object resolution, and then nothing is
        // written.
        if (input.optJSONObject("resolution") != null) {
            writeResolution(woId, input.getJSONObject("resolution"), apiRequest.userId);
        }
        if (input.has("status_change_comments") || input.has("update_reason")) {
            Row history = new Row("WorkOrderHistory");
            history.set("WORKORDERID", woId);
            history.set("OPERATION", "UPDATE");
            history.set("OPERATIONOWNERID", apiRequest.userId);
            history.set("OPERATIONTIME", System.currentTimeMillis());
            // putOpt skips null values, so only the keys given appear; e.g. update_reason "typo"
            // alone gives {"update_reason":"typo"}.
            history.set("DESCRIPTION", new JSONObject().putOpt("status_change_comments", input.opt("status_change_comments")).putOpt("update_reason", input.opt("update_reason")).toString());
            woDO.addRow(history);
        }
        // One save persists the states row and, when added, the history row.
        ResourcesUtil.getInstance().update(woDO);
        // The response bean is read again, so it shows the stored values rather than the input.
        apiRequest.er.setData(WorkOrderAPIUtil.getInstance().getWorkOrderBean(woId));
    }

    /**
     * The id of {"id": ..} or of the row named by {"name": ..}; an unknown name fails on the field.
     */
    private Long getReferenceId(JSONObject reference, String table, String idColumn, String nameColumn, String field) throws Exception {
        // An id wins over a name when both are given.
        if (reference.has("id")) {
            return reference.getLong("id");
        }
        Long id = (Long) WorkOrderUtil.getInstance().getRequestValue(table, idColumn, reference.optString("name"), nameColumn);
        // An unmatched name fails with 4001 on the field, e.g. status.
        if (id == null) {
            throw new SDPAPIException(4001, field);
        }
        return id;
    }

    /**
     * Stores the resolution's content and attachments, associates its solutions, and with
     * add_to_linked_requests gives the linked requests the same resolution.
     */
    private void writeResolution(Long woId, JSONObject resolution, Long userId) throws Exception {
        List<Long> woIds = new ArrayList<Long>();
        // The request itself comes first; add_to_linked_requests adds the far end of each of its
        // links.
        woIds.add(woId);
        if (resolution.optBoolean("add_to_linked_requests")) {
            for (Row link : getLinks(woId)) {
                woIds.add(getLinkedId(link, woId));
            }
        }
        for (Long id : woIds) {
            Criteria criteria = new Criteria(Column.getColumn("RequestResolution", "REQUESTID"), id, QueryConstants.EQUAL);
            DataObject resolutionDO = DataAccessUtil.getInstance().get("RequestResolution", criteria);
            // An existing resolution row is updated, else a new one is added; the same
            // containsTable test chooses between updateRow and addRow below.
            Row row = resolutionDO.containsTable("RequestResolution") ? resolutionDO.getFirstRow("RequestResolution") : new Row("RequestResolution");
            row.set("REQUESTID", id);
            // Content, attachments, resolver and time are overwritten on every write; missing keys
            // become null.
            row.set("RESOLUTION", resolution.optString("content", null));
            JSONArray attachments = resolution.optJSONArray("resolution_attachments");
            // Attachments are stored as JSON text.
            row.set("ATTACHMENTS", attachments == null ? null : attachments.toString());
            row.set("RESOLVERID", userId);
            row.set("LASTUPDATEDTIME", System.currentTimeMillis());
            if (resolutionDO.containsTable("RequestResolution")) {
                resolutionDO.updateRow(row);
            } else {
                resolutionDO.addRow(row);
            }
            JSONArray solutionIds = resolution.optJSONArray("associated_solution_ids");
            DataObject heldDO = WorkOrderAPIUtil.getInstance().getAssociatedSolutionsDO(id);
            for (int i = 0; solutionIds != null && i < solutionIds.length(); i++) {
                // Solutions already held by that request are skipped, so sending the same ids
                // again adds no rows.
                if (heldDO.getRow("RequestToSolution", new Criteria(Column.getColumn("RequestToSolution", "SOLUTIONID"), solutionIds.getLong(i), QueryConstants.EQUAL)) != null) {
                    continue;
                }
                Row solution = new Row("RequestToSolution");
                solution.set("WORKORDERID", id);
                solution.set("SOLUTIONID", solutionIds.getLong(i));
                // New associations go into resolutionDO and are saved with the resolution row,
                // once per request.
                resolutionDO.addRow(solution);
            }
            ResourcesUtil.getInstance().update(resolutionDO);
        }
    }

    /**
     * The links of the request, whichever of the two requests was linked to the other.
     */
    private List<Row> getLinks(Long woId) throws Exception {
        // Either column may hold this request, since a link is stored once for both requests.
        Criteria criteria = new Criteria(Column.getColumn("LinkedWorkOrders", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .or(new Criteria(Column.getColumn("LinkedWorkOrders", "LINKWORKORDERID"), woId, QueryConstants.EQUAL));
        return DataAccessUtil.getInstance().get("LinkedWorkOrders", criteria).getRows("LinkedWorkOrders");
    }

    private Long getLinkedId(Row link, Long woId) throws Exception {
        // Returns the other end: for a link (WORKORDERID 5, LINKWORKORDERID 9) and woId 9 it gives
        // 5.
        return woId.equals(link.get("WORKORDERID")) ? (Long) link.get("LINKWORKORDERID") : (Long) link.get("WORKORDERID");
    }

    /**
     * The requests the caller may see that meet the search criteria, one row per link when the
     * list asks for linked_to_request, paged and cut to fields_required.
     */
    public void list(APIRequest apiRequest) throws Exception {
        // Unlike the template and tag lists, list_info is required here: getJSONObject throws when
        // it is absent.
        JSONObject listInfo = apiRequest.inputData.getInputJSON().getJSONObject("list_info");
        // Decided by the text anywhere in list_info, e.g. a search_criteria field
        // linked_to_request.request.id or a fields_required entry.
        boolean withLinks = listInfo.toString().contains("linked_to_request");
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WorkOrder"));
        // Only ids are read; each visible request's bean is fetched after its authorization check.
        sq.addSelectColumn(Column.getColumn("WorkOrder", "WORKORDERID"));
        sq.addSortColumn(new SortColumn(Column.getColumn("WorkOrder", "WORKORDERID"), true));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Row woRow : DataAccessUtil.getInstance().get(sq).getRows("WorkOrder")) {
            // Set per row because isAuthorized reads apiRequest.entityId for the requester check.
            apiRequest.entityId = (Long) woRow.get("WORKORDERID");
            if (!isAuthorized(new AuthInfo(entity, EntityOperation.GET, null), null, null, apiRequest)) {
                continue;
            }
            WorkOrder woBean = WorkOrderAPIUtil.getInstance().getWorkOrderBean(apiRequest.entityId);
            List<WorkOrder> beans = new ArrayList<WorkOrder>();
            if (withLinks) {
                // One copy of the request per link, each carrying linked_to_request: request 5
                // linked to 9 and 12 yields two rows for 5 with linked ids 9 and 12; a request
                // without links yields no row.
                for (Row link : getLinks(apiRequest.entityId)) {
                    Long linkedId = getLinkedId(link, apiRequest.entityId);
                    WorkOrder linkedBean = new WorkOrder();
                    linkedBean.merge(woBean);
                    // A missing comment is stored as JSON null so the key stays, and
                    // WorkOrder.getLinkComment returns null for it.
                    linkedBean.put("linked_to_request", new JSONObject().put("request", new JSONObject().put("id", linkedId)).put("link_comments", link.get("COMMENTS") == null ? JSONObject.NULL : link.get("COMMENTS")));
                    beans.add(linkedBean);
                }
            } else {
                beans.add(woBean);
            }
            for (WorkOrder bean : beans) {
                // Filtering runs per copy, so a criterion on linked_to_request.request.id can keep
                // one link of a request and drop another.
                if (ListInfo.matches(bean, listInfo.opt("search_criteria"))) {
                    rows.add(bean);
                }
            }
        }
        // Cleared so the call does not keep the last listed id.
        apiRequest.entityId = null;
        JSONObject outListInfo = new JSONObject();
        // Paging comes before the trim, so only the page's rows are cut down.
        JSONObject[] page = ListInfo.page(rows, listInfo, outListInfo);
        JSONArray fieldsRequired = listInfo.optJSONArray("fields_required");
        for (int i = 0; fieldsRequired != null && i < page.length; i++) {
            WorkOrder fields = new WorkOrder();
            fields.put("id", page[i].get("id"));
            for (int j = 0; j < fieldsRequired.length(); j++) {
                // Only the top-level key counts: status.name keeps the whole status object; absent
                // keys are skipped by putOpt, and id is kept in every row.
                String field = fieldsRequired.getString(j).split("\\.")[0];
                fields.putOpt(field, page[i].opt(field));
            }
            page[i] = fields;
        }
        apiRequest.er.setData(page);
        apiRequest.er.setListInfo(outListInfo);
    }

    /**
     * Runs a convenience operation. A call on one request first needs the request to exist and
     * the caller to be allowed the operation on it.
     */
    public APIResult invokeConvenienceOperation(APIRequest apiRequest, WOConvenienceOperations operation, String method) throws Exception {
        WOConvenienceOpUtil opUtil = WOConvenienceOpUtil.getInstance();
        // Only calls on one request are checked here; calls without an entity id go straight to
        // the operation.
        if (apiRequest.entityId != null) {
            // Authorizes with the call's own operation, so when that operation is GET any
            // technician passes.
            getAuthorizedBean(apiRequest, apiRequest.operation);
        }
        switch (operation) {
            case CLOSE:
                return opUtil.closeRequest(apiRequest);
            case ASSIGN:
                return opUtil.assignRequest(apiRequest);
            case PICKUP:
                return opUtil.pickUpRequest(apiRequest);
            case RESOLUTIONS:
                // GET reads the resolution; any other method adds one.
                return "GET".equals(method) ? opUtil.getResolution(apiRequest) : opUtil.addResolution(apiRequest);
            case GET_LINKED_REQUESTS:
                return opUtil.getAllLinkedRequests(apiRequest);
            case LINK_REQUESTS:
                return opUtil.linkRequests(apiRequest);
            case UNLINK_REQUESTS:
                return opUtil.unlinkRequests(apiRequest);
            case MERGE_REQUESTS:
                return opUtil.mergeRequests(apiRequest);
            case TAGS:
                return opUtil.addRequestTag(apiRequest);
            case MOVE_TO_TRASH:
            case RESTORE_FROM_TRASH:
                // Both trash operations share one method, told apart by the flag.
                return trashOrRestore(apiRequest, operation == WOConvenienceOperations.MOVE_TO_TRASH);
            case MOVE:
                return opUtil.moveRequests(apiRequest);
            case STATUS_MANDATORY_FIELDS:
                return opUtil.getStatusMandatoryFieldsForRequest(apiRequest);
            case GET_TRANSITIONS:
                return opUtil.getTransitions(apiRequest);
            case EXECUTE_TRANSITION:
                return opUtil.executeTransition(apiRequest);
            case CONNECTED_STATUSES:
                return opUtil.getConnectedStatuses(apiRequest);
            case SLA_ESCALATIONS:
                return opUtil.getSLAEscalations(apiRequest);
            case QUESTION_ALLOWED_VALUES:
                return opUtil.getQuestionAllowedValues(apiRequest);
            case NEWFORM:
                return opUtil.getNewFormCombinedResponse(apiRequest);
            case ASSOCIATE_CHECKLISTS:
                return opUtil.associateChecklists(apiRequest);
            case CANCEL:
                return opUtil.cancelRequest(apiRequest);
            case REQUEST_FOR_CANCEL:
                return opUtil.requestForCancellation(apiRequest);
            case REVOKE_CANCEL_REQUESTED:
                return opUtil.revokeCancelRequested(apiRequest);
            case REOPEN:
                return opUtil.reopenRequest(apiRequest);
            case NOTIFICATION_TEMPLATES:
            case REPLY_TEMPLATES:
                return opUtil.getReplyOrNotificationContent(apiRequest);
            case REVIEW_MAIL_CONTENT:
                return opUtil.getReviewMailContent(apiRequest);
            case SUBMIT_FOR_APPROVAL:
                return opUtil.submitForApproval(apiRequest);
            default:
                // Any operation not named above ends here.
                return opUtil.getApprovalNotificationContent(apiRequest);
        }
    }

    /**
     * Moves the requests to the trash or restores them; a request the caller may not change
     * fails alone.
     */
    private APIResult trashOrRestore(APIRequest apiRequest, boolean toTrash) throws Exception {
        // A bulk call takes its ids from the input, otherwise the path's single id.
        Long[] woIds = apiRequest.isBulkOperation() ? apiRequest.inputData.getEntityIDs() : new Long[]{apiRequest.entityId};
        Map<Long, Pair<EntityBeanObject, DataObject>> entityData = new LinkedHashMap<Long, Pair<EntityBeanObject, DataObject>>();
        Map<Long, EntityMessages> messages = new LinkedHashMap<Long, EntityMessages>();
        for (Long woId : woIds) {
            // Each id gets its messages before the checks, so every id reports a result.
            messages.put(woId, new EntityMessages(woId));
            // getAuthorizedBean reads the id from apiRequest, so it is set per id; it is not reset
            // afterwards.
            apiRequest.entityId = woId;
            try {
                WorkOrder woBean = getAuthorizedBean(apiRequest, EntityOperation.UPDATE);
                entityData.put(woId, Pair.of((EntityBeanObject) woBean, DataAccessUtil.getInstance().get("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL))));
            } catch (Exception ex) {
                // A missing or forbidden request records its failure and is left out of
                // entityData; the loop goes on with the next id.
                messages.get(woId).addFailure(ex);
            }
        }
        if (toTrash) {
            // The trash utility receives only the requests that passed, plus the messages of all
            // ids.
            WOConvenienceOpUtil.getInstance().moveToTrash(entityData, messages);
        } else {
            WOConvenienceOpUtil.getInstance().restoreFromTrash(entityData, messages);
        }
        for (EntityMessages em : messages.values()) {
            // LinkedHashMap keeps the input order of ids in the response messages.
            apiRequest.er.addMessages(em);
        }
        return new APIResult(apiRequest.er);
    }
}
