/*
 * Collects the outcome of testing a transition's during-mandatory fields.
 * testDuringMandatoryFields walks the field list once and records failures, open task and
 * checklist ids and the dependency result in the instance's fields, which the getters then expose.
 * failedMandatoryFields and dependsOnRequests are never cleared, so results pile up across calls
 * and a caller wanting one test's result needs a fresh instance, as RequestLifeCycleUtil does.
 */
package com.calvodex.sdpod.v3api.workflow.lifecycle;

import com.adventnet.servicedesk.utils.RequestDependencyUtil;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;
import com.calvodex.servicedesk.workorder.util.WorkOrderValidationUtil;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of testing a transition's during-mandatory fields on a request.
 */
public class RequestLifeCycleExecutor extends LifeCycleExecutor {

    /**
     * Names of the fields that failed, in the order of the given list; a name listed twice can
     * appear twice.
     */
    private ArrayList failedMandatoryFields = new ArrayList();
    /**
     * Ids returned by getOpenMandatoryIds for "tasks"; null until that field is tested, and
     * possibly empty afterwards.
     */
    private ArrayList openTasksList;
    private ArrayList openChecklistsList;
    /**
     * Set only when depends_on_requests fails, so a caller can tell a dependency failure from an
     * unfilled field.
     */
    private Boolean isDependencyReqClosedFailure = Boolean.FALSE;
    /**
     * Passed to checkDependencyRequestStatus along with the depends-on ids, then exposed by
     * getDependsOnRequests.
     */
    private JSONArray dependsOnRequests = new JSONArray();

    /**
     * Tests each field on the request (its id under "id"): "tasks" / "checklists" fail while a mandatory one is
     * open, "depends_on_requests" while a request it depends on is not closed, any other field while it has no
     * value.
     */
    public void testDuringMandatoryFields(JSONObject woJSON, JSONArray fields) throws Exception {
        WorkOrderValidationUtil validationUtil = WorkOrderValidationUtil.getInstance();
        // getLong throws when "id" is missing or not numeric, so no field is tested at all in that
        // case.
        Long woId = woJSON.getLong("id");
        for (int i = 0; i < fields.length(); i++) {
            String field = fields.getString(i);
            if (field.equals("tasks") || field.equals("checklists")) {
                ArrayList openIds = validationUtil.getOpenMandatoryIds(field, woId);
                if (field.equals("tasks")) {
                    openTasksList = openIds;
                } else {
                    openChecklistsList = openIds;
                }
                // An empty list passes, but it is still kept above so the getter can show it.
                if (!openIds.isEmpty()) {
                    failedMandatoryFields.add(field);
                }
            } else if (field.equals("depends_on_requests")) {
                ArrayList<Long> dependsOnIds = RequestDependencyUtil.getInstance().getDependsOnRequestIds(woId);
                if (!WorkOrderAPIUtil.getInstance().checkDependencyRequestStatus(dependsOnIds, dependsOnRequests)) {
                    isDependencyReqClosedFailure = Boolean.TRUE;
                    failedMandatoryFields.add(field);
                }
            } else if (!validationUtil.isFieldFilled(woJSON, field)) {
                // Any other name is treated as a plain field of woJSON and judged by
                // isFieldFilled.
                failedMandatoryFields.add(field);
            }
        }
    }

    public ArrayList getFailedMandatoryFields() throws Exception {
        return failedMandatoryFields;
    }

    public ArrayList getOpenTasksList() throws Exception {
        return openTasksList;
    }

    public ArrayList getOpenChecklistsList() throws Exception {
        return openChecklistsList;
    }

    public Boolean getIsDependencyReqClosedFailure() throws Exception {
        return isDependencyReqClosedFailure;
    }

    public JSONArray getDependsOnRequests() throws Exception {
        return dependsOnRequests;
    }
}
