package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.EntityMessages;
import java.util.*;
import org.json.JSONObject;

public class EntityOrRelationshipResponse {
    public EntityOrRelationshipResponse(String name) {
    }
    public EntityOrRelationshipResponse(String name, boolean isBulk) throws Exception {
    }
    public void addMessages(EntityMessages messages) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addMessages(List<EntityMessages> messages) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public List<EntityMessages> getMessages() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object getData() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setData(Object data) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONObject getResultJSON(EntityOperation operation) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
