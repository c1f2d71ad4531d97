package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;

public class APIResult {
    public APIResult(EntityOrRelationshipResponse response) {
    }
    public APIResult(AllowedValues allowedValues) throws Exception {
    }
    public void removeInternalFields(Entity entity) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
