package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import java.util.HashMap;

/**
 * One call of the API: what it addresses, who makes it, its input and its response. HTTP calls
 * and internal calls (SDPAPIUtil) both run on it.
 */
public class APIRequest {
    public Long entityId;
    public Long userId;
    public InputData inputData;
    public EntityOrRelationshipResponse er;
    public RequestPolicy requestPolicy = new RequestPolicy();
    public APIResult result;
    public Entity entity;
    public EntityOperation operation;
    public NavigationInfo navigationInfo;
    public String convenienceOperationName;
    public String convenienceOperationParam;
    /**
     * WORKORDER_TRANSIENT_OBJECT and WORKFLOW_TRANSIENT_OBJECT handed on by the caller.
     */
    public HashMap transientMap = new HashMap();

    /**
     * A call on no single entity that names its entities by the ids parameter or by an input array.
     */
    public boolean isBulkOperation() throws Exception {
        return entityId == null && inputData != null && (inputData.getEntityIDs() != null || inputData.getBeanObjectArrayInInput() != null);
    }
}
