package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.MessageType;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The response of a call: its data under the response name, its list info, and the messages of
 * each entity it touched.
 */
public class EntityOrRelationshipResponse {
    private String name;
    private boolean isBulk;
    private Object data;
    private JSONObject listInfo;
    private List<EntityMessages> messages;

    public EntityOrRelationshipResponse(String name) {
        this.name = name;
    }

    public EntityOrRelationshipResponse(String name, boolean isBulk) throws Exception {
        this(name);
        this.isBulk = isBulk;
    }

    public void addMessages(EntityMessages messages) {
        if (this.messages == null) {
            this.messages = new ArrayList<EntityMessages>();
        }
        this.messages.add(messages);
    }

    public void addMessages(List<EntityMessages> messages) {
        for (EntityMessages em : messages) {
            addMessages(em);
        }
    }

    /**
     * Null when no messages were added.
     */
    public List<EntityMessages> getMessages() {
        return messages;
    }

    public Object getData() throws Exception {
        return data;
    }

    public void setData(Object data) throws Exception {
        this.data = data;
    }

    public void setListInfo(JSONObject listInfo) {
        this.listInfo = listInfo;
    }

    /**
     * The answer as JSON: the data under the response name, list_info when set, and
     * response_status (one per entity for a bulk call).
     */
    public JSONObject getResultJSON(EntityOperation operation) throws Exception {
        JSONObject result = new JSONObject();
        if (data != null) {
            result.put(name, data instanceof Object[] ? new JSONArray(data) : data);
        }
        if (listInfo != null) {
            result.put("list_info", listInfo);
        }
        JSONArray statuses = new JSONArray();
        for (EntityMessages em : messages == null ? new ArrayList<EntityMessages>() : messages) {
            statuses.put(em.toJSON());
        }
        result.put("response_status", isBulk || statuses.length() > 1 ? statuses : statuses.length() == 1 ? statuses.get(0) : new EntityMessages().toJSON());
        return result;
    }

    public boolean isSuccess() {
        for (EntityMessages em : messages == null ? new ArrayList<EntityMessages>() : messages) {
            if (em.getFinalStatus() != MessageType.SUCCESS) {
                return false;
            }
        }
        return true;
    }
}
