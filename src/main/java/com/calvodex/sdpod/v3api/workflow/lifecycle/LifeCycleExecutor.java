package com.calvodex.sdpod.v3api.workflow.lifecycle;


public class LifeCycleExecutor {
    public Boolean getIsBeforeConditionsSatisfied() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Boolean getIsBeforeRoleCriteriaSatisfied() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
