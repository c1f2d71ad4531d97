package com.calvodex.sdpod.v3api.workflow;

/**
 * Workflow state handed on with a request update; each update gets its own.
 */
public class WorkFlowTransientObject {
    public WorkFlowTransientObject() {
    }
}
