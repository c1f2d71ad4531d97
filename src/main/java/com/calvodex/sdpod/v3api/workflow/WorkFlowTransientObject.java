package com.calvodex.sdpod.v3api.workflow;


public class WorkFlowTransientObject {
    public WorkFlowTransientObject() throws Exception {
    }
}
