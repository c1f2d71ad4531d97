package com.calvodex.sdpod.v3api.workflow.util.lifecycle;

import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleExecutor;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import org.json.JSONObject;

public class RequestLifeCycleUtil {
    public static RequestLifeCycleUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public LifeCycleInstanceData getLifeCycleInstanceData(Long lifeCycleId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getLifeCycleID(Long woId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public APIResult getConnectedNodes(Long lifeCycleId, Long statusId, JSONObject listInfo) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public LifeCycleExecutor testLifeCycleDuringMandatoryConditions(WorkOrder woBean, Long currentStatusId, Long targetStatusId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public LifeCycleExecutor testLifeCycleBeforeConditions(WorkOrder woBean, Long currentStatusId, Long targetStatusId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
