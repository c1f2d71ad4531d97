package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.Message;
import org.json.JSONObject;

/**
 * What a call answers: the response, its JSON, and the HTTP status the messages call for.
 */
public class APIResult {
    private EntityOrRelationshipResponse response;

    public APIResult(EntityOrRelationshipResponse response) {
        this.response = response;
    }

    /**
     * Drops from the data bean the fields the entity keeps to itself.
     */
    public void removeInternalFields(Entity entity) throws Exception {
        if (response.getData() instanceof JSONObject && entity != null) {
            for (String field : entity.getInternalFields()) {
                ((JSONObject) response.getData()).remove(field);
            }
        }
    }

    /**
     * 200 on success; else 403 for an unauthorized call (4002), 404 for an unknown entity or
     * operation (4007), 400 otherwise.
     */
    public int getHttpStatus() {
        if (response.isSuccess()) {
            return 200;
        }
        int status = 400;
        for (EntityMessages em : response.getMessages()) {
            for (Message message : em.getMessageList()) {
                if (message.getCode() == 4002) {
                    return 403;
                } else if (message.getCode() == 4007) {
                    status = 404;
                }
            }
        }
        return status;
    }

    public JSONObject toJSON() throws Exception {
        return response.getResultJSON(EntityOperation.GET);
    }
}
