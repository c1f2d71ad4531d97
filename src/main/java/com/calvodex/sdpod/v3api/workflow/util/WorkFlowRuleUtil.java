package com.calvodex.sdpod.v3api.workflow.util;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;

public class WorkFlowRuleUtil {
    /**
     * The call's workflow object, made and kept on the call the first time it is asked for.
     */
    public static WorkFlowTransientObject getWorkFlowTransientObjFromAPIRequest(APIRequest apiRequest) throws Exception {
        if (apiRequest.transientMap.get("WORKFLOW_TRANSIENT_OBJECT") == null) {
            apiRequest.transientMap.put("WORKFLOW_TRANSIENT_OBJECT", new WorkFlowTransientObject());
        }
        return (WorkFlowTransientObject) apiRequest.transientMap.get("WORKFLOW_TRANSIENT_OBJECT");
    }
}
