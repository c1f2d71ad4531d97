package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;
import org.json.JSONObject;

/**
 * An entity as the API shows it: a JSON object of its fields.
 */
public class EntityBeanObject extends JSONObject {
    public static EntityBeanObject getNewBeanObject(Entity entity) throws Exception {
        return "request".equals(entity.getName()) ? new WorkOrder() : new EntityBeanObject();
    }

    public Long getId() throws Exception {
        return has("id") ? getLong("id") : null;
    }

    /**
     * Copies every field of the given bean into this one.
     */
    public void merge(JSONObject bean) throws Exception {
        for (String key : bean.keySet()) {
            put(key, bean.get(key));
        }
    }

    /**
     * The id of the object under the key, e.g. "status": {"id": 1}; null when absent.
     */
    protected Long getIdOf(String key) {
        JSONObject value = optJSONObject(key);
        return value == null || !value.has("id") ? null : value.getLong("id");
    }
}
