package com.calvodex.sdpod.v3api.workflow.util;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;

public class WorkFlowRuleUtil {
    public static WorkFlowTransientObject getWorkFlowTransientObjFromAPIRequest(APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
