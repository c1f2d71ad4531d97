package com.calvodex.sdpod.v3api.workflow.lifecycle;

/**
 * Result of testing a transition's before-conditions and role criteria (both true when the transition has none).
 */
public class LifeCycleExecutor {

    private Boolean isBeforeConditionsSatisfied = Boolean.TRUE;
    private Boolean isBeforeRoleCriteriaSatisfied = Boolean.TRUE;

    public Boolean getIsBeforeConditionsSatisfied() throws Exception {
        return isBeforeConditionsSatisfied;
    }

    public void setIsBeforeConditionsSatisfied(Boolean satisfied) {
        isBeforeConditionsSatisfied = satisfied;
    }

    public Boolean getIsBeforeRoleCriteriaSatisfied() throws Exception {
        return isBeforeRoleCriteriaSatisfied;
    }

    public void setIsBeforeRoleCriteriaSatisfied(Boolean satisfied) {
        isBeforeRoleCriteriaSatisfied = satisfied;
    }
}
