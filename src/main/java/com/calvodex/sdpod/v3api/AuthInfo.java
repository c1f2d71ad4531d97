package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;

/**
 * What an authorization check is about: the entity and the operation on it.
 */
public class AuthInfo {
    public final Entity entity;
    public final EntityOperation operation;
    public final String operationName;

    public AuthInfo(Entity entity, EntityOperation operation, String operationName) {
        this.entity = entity;
        this.operation = operation;
        this.operationName = operationName;
    }
}
