package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;
import org.json.JSONObject;

public class EntityBeanObject extends JSONObject {
    public static EntityBeanObject getNewBeanObject(Entity entity) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getId() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
