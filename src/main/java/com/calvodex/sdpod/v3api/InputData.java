/*
 * Holds one call's input and reads it lazily. Beans come from input_data under the entity's
 * singular or plural name. ids and context come from the servlet parameters, whose values are
 * String arrays. The internal constructor supplies the bean directly and leaves the JSON and
 * entity unset.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The input of a call: the input_data JSON, the request parameters, and the entity beans read from
 * them ({"request": {...}} for one, {"requests": [...]} for several).
 */
public class InputData {
    private JSONObject inputJSON;
    private Map params = new HashMap();
    private Entity entity;
    private Long entityId;
    private EntityBeanObject currentBean;

    public InputData(Entity entity, Long entityId, JSONObject inputJSON, Map params) {
        this.entity = entity;
        this.entityId = entityId;
        this.inputJSON = inputJSON;
        // A null params keeps the empty map, so getEntityIDs and getContextParam return null
        // instead of failing.
        if (params != null) {
            this.params = params;
        }
    }

    /**
     * Input of an internal call: the bean itself.
     */
    public InputData(EntityBeanObject bean) {
        // entity and inputJSON stay null here, so getBeanObjectArrayInInput returns null for
        // internal calls.
        this.currentBean = bean;
    }

    public EntityBeanObject getCurrentBeanObject() throws Exception {
        // The bean is built once and cached, so every caller shares and changes the same object.
        if (currentBean == null) {
            currentBean = EntityBeanObject.getNewBeanObject(entity);
            // With no input or no singular key, the bean stays new and empty.
            JSONObject json = inputJSON == null ? null : inputJSON.optJSONObject(entity.getName());
            if (json != null) {
                currentBean.merge(json);
            }
        }
        return currentBean;
    }

    /**
     * The ids parameter, e.g. ids=12,15; null when absent.
     */
    public Long[] getEntityIDs() throws Exception {
        if (!params.containsKey("ids")) {
            return null;
        }
        // Only the first ids value is read; "12, 15" trims to 12 and 15, and an empty or
        // non-numeric piece throws NumberFormatException.
        String[] ids = ((String[]) params.get("ids"))[0].split(",");
        Long[] entityIDs = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            entityIDs[i] = Long.valueOf(ids[i].trim());
        }
        return entityIDs;
    }

    public EntityBeanObject[] getBeanObjectArrayInInput() throws Exception {
        JSONArray array = inputJSON == null || entity == null ? null : inputJSON.optJSONArray(entity.getPluralName());
        if (array == null) {
            return null;
        }
        EntityBeanObject[] beans = new EntityBeanObject[array.length()];
        for (int i = 0; i < beans.length; i++) {
            beans[i] = EntityBeanObject.getNewBeanObject(entity);
            // getJSONObject throws when an element of the array is not an object.
            beans[i].merge(array.getJSONObject(i));
        }
        return beans;
    }

    public JSONObject getInputJSON() {
        return inputJSON;
    }

    public Map getParams() throws Exception {
        return params;
    }

    /**
     * The input's list_info, or null.
     */
    public ListInfo getListInfo() throws Exception {
        JSONObject listInfo = inputJSON == null ? null : inputJSON.optJSONObject("list_info");
        return listInfo == null ? null : new ListInfo(listInfo);
    }

    public Long getEntityId() throws Exception {
        return entityId;
    }

    /**
     * The context parameter, e.g. context=ADD_APPROVAL_LEVEL; null when absent.
     */
    public String getContextParam() throws Exception {
        // Only the first value of a repeated context parameter is returned.
        return params.containsKey("context") ? ((String[]) params.get("context"))[0] : null;
    }
}
