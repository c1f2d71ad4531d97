package com.calvodex.sdpod.v3api.workflow.util.lifecycle;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.TransitionBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleExecutor;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import com.calvodex.sdpod.v3api.workflow.lifecycle.RequestLifeCycleExecutor;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Life cycles of requests: the life cycle of a request, its connected statuses and the tests of a transition.
 */
public class RequestLifeCycleUtil {

    private static RequestLifeCycleUtil requestLifeCycleUtil = null;

    public static synchronized RequestLifeCycleUtil getInstance() throws Exception {
        if (requestLifeCycleUtil == null) {
            requestLifeCycleUtil = new RequestLifeCycleUtil();
        }
        return requestLifeCycleUtil;
    }

    public LifeCycleInstanceData getLifeCycleInstanceData(Long lifeCycleId) throws Exception {
        return LifeCycleUtil.getInstance("request").getLifeCycleInstanceData(lifeCycleId);
    }

    /**
     * The life cycle of a request; null when the request has none or does not exist.
     */
    public Long getLifeCycleID(Long woId) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "LIFECYCLEID", woId, "WORKORDERID");
    }

    /**
     * The statuses the life cycle's transitions lead to from the given status ({"id", "name"}, in transition
     * order, each once), paged by listInfo. 4007 without a life cycle; status 0 means none was given (4012).
     */
    public APIResult getConnectedNodes(Long lifeCycleId, Long statusId, JSONObject listInfo) throws Exception {
        LifeCycleInstanceData data = getLifeCycleInstanceData(lifeCycleId);
        if (data == null) {
            throw new SDPAPIException(4007);
        }
        if (statusId == null || statusId == 0) {
            throw new SDPAPIException(4012, "status_id");
        }
        LinkedHashMap<Long, JSONObject> statuses = new LinkedHashMap<Long, JSONObject>();
        for (TransitionBean transition : data.getOutgoingTransitions(statusId)) {
            JSONObject node = data.getNode(transition.getTargetNodeID());
            statuses.putIfAbsent(node.getLong("entity_id"), new JSONObject().put("id", node.getLong("entity_id")).put("name", node.get("name")));
        }
        EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("statuses");
        JSONObject outListInfo = new JSONObject();
        response.setData(ListInfo.page(new ArrayList<JSONObject>(statuses.values()), listInfo, outListInfo));
        response.setListInfo(outListInfo);
        EntityMessages em = new EntityMessages();
        em.addLocalizedSuccessMessage("sdp.api.lifecycle.connectedstatuses.success");
        response.addMessages(em);
        return new APIResult(response);
    }

    /**
     * Tests the during-mandatory fields of the transition from one status to another on a saved request; for
     * its own status, of the transition it is in. Nothing fails when there is no such transition.
     */
    public LifeCycleExecutor testLifeCycleDuringMandatoryConditions(WorkOrder woBean, Long currentStatusId, Long targetStatusId) throws Exception {
        RequestLifeCycleExecutor executor = new RequestLifeCycleExecutor();
        LifeCycleInstanceData data = getLifeCycleInstanceData(woBean.getLifeCycleID());
        Long transitionId = currentStatusId.equals(targetStatusId) ? woBean.getCurrentTransitionID() : data.getTransitionIDForNodePair(currentStatusId, targetStatusId);
        TransitionBean transition = transitionId == null ? null : data.getTransitionBeanFromMap(transitionId);
        if (transition != null && transition.getDuringMandatoryFields() != null) {
            executor.testDuringMandatoryFields(woBean, transition.getDuringMandatoryFields());
        }
        return executor;
    }

    /**
     * Tests the before-conditions (a search_criteria the request must match) and the role criteria (roles the
     * calling user must all hold) of the transition from one status to another; both hold when it has none.
     */
    public LifeCycleExecutor testLifeCycleBeforeConditions(WorkOrder woBean, Long currentStatusId, Long targetStatusId) throws Exception {
        LifeCycleExecutor executor = new LifeCycleExecutor();
        LifeCycleInstanceData data = getLifeCycleInstanceData(woBean.getLifeCycleID());
        Long transitionId = data.getTransitionIDForNodePair(currentStatusId, targetStatusId);
        if (transitionId != null) {
            TransitionBean transition = data.getTransitionBeanFromMap(transitionId);
            executor.setIsBeforeConditionsSatisfied(ListInfo.matches(woBean, transition.getBeforeConditions()));
            JSONArray roles = transition.getRoleCriteria() == null ? new JSONArray() : transition.getRoleCriteria();
            Long userId = ServiceDeskUtil.getInstance().getUserIdFromAPIContext();
            boolean holdsRoles = true;
            for (int i = 0; i < roles.length(); i++) {
                holdsRoles &= ServiceDeskUtil.getInstance().isUserContainsRole(roles.getString(i), userId);
            }
            executor.setIsBeforeRoleCriteriaSatisfied(holdsRoles);
        }
        return executor;
    }

    /**
     * Called by the request update before it writes: when the update moves a request with a life cycle along one
     * of its transitions, refuses it (4012 naming the fields) while a during-mandatory field of the transition is
     * unfilled on the request with the update merged in, unless the update skips the life cycle's mandatory
     * validation or criteria; then records the transition as the request's current one.
     */
    public void validateDuringMandatoryFields(WorkOrder oldBean, WorkOrder newBean, WorkOrderTransientObject woTransObj) throws Exception {
        LifeCycleInstanceData data = getLifeCycleInstanceData(oldBean.getLifeCycleID());
        Long newStatusId = newBean.getStatusID();
        if (data == null || newStatusId == null || newStatusId.equals(oldBean.getStatusID())) {
            return;
        }
        Long transitionId = data.getTransitionIDForNodePair(oldBean.getStatusID(), newStatusId);
        if (transitionId == null) {
            return;
        }
        JSONArray mandatoryFields = data.getTransitionBeanFromMap(transitionId).getDuringMandatoryFields();
        if (mandatoryFields != null && !woTransObj.isSkipRLCMandatoryValidation() && !Boolean.TRUE.equals(woTransObj.getSkipLifeCycleCriteria())) {
            JSONObject merged = new JSONObject(oldBean.toMap());
            for (String key : newBean.keySet()) {
                Object value = newBean.get(key);
                if (value instanceof JSONObject && merged.optJSONObject(key) != null) {
                    for (String subKey : ((JSONObject) value).keySet()) {
                        merged.getJSONObject(key).put(subKey, ((JSONObject) value).get(subKey));
                    }
                } else {
                    merged.put(key, value);
                }
            }
            RequestLifeCycleExecutor executor = new RequestLifeCycleExecutor();
            executor.testDuringMandatoryFields(merged, mandatoryFields);
            if (!executor.getFailedMandatoryFields().isEmpty()) {
                throw new SDPAPIException(4012, (List<String>) executor.getFailedMandatoryFields());
            }
        }
        UpdateQuery updateQuery = new UpdateQueryImpl("WorkOrderStates");
        updateQuery.setUpdateColumn("CURRENT_TRANSITIONID", transitionId);
        updateQuery.setCriteria(new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), oldBean.getId(), QueryConstants.EQUAL));
        ResourcesUtil.getInstance().getPersistenceLite().update(updateQuery);
    }
}
