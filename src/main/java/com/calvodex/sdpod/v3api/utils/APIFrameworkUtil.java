package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

public class APIFrameworkUtil {
    /**
     * What the authorization of a convenience operation checks: the entity and operation.
     */
    public static AuthInfo getAuthInfoForCustomOperation(Entity entity, EntityOperation operation, NavigationInfo navigationInfo, String convenienceOperationName, boolean flag) throws Exception {
        return new AuthInfo(entity, operation, convenienceOperationName);
    }
}
