package com.calvodex.sdpod.v3api.utils.workorder;

import com.calvodex.sdpod.v3api.APIRequest;

public class WorkOrderMoveUtil {
    public static WorkOrderMoveUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public Long moveRequests(APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
