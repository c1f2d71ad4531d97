package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

public class APIRequest {
    public Long entityId;
    public Long userId;
    public InputData inputData;
    public EntityOrRelationshipResponse er;
    public RequestPolicy requestPolicy;
    public APIResult result;
    public Entity entity;
    public EntityOperation operation;
    public NavigationInfo navigationInfo;
    public String convenienceOperationName;
    public String convenienceOperationParam;
    public boolean isBulkOperation() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
