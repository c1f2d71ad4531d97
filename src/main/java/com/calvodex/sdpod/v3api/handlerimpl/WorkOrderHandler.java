package com.calvodex.sdpod.v3api.handlerimpl;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.entity.Entity;

public class WorkOrderHandler {
    public WorkOrderHandler(Entity entity) throws Exception {
    }
    public boolean isAuthorized(AuthInfo authInfo, Object arg2, Object arg3, APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
