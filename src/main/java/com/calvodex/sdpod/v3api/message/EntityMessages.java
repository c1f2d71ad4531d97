/*
 * Collects the success and failure messages of one entity and turns them into the JSON object of
 * an API response. Messages come from a bundle key, from an exception, or as a ready Message.
 * getFinalStatus scans them all, and toJSON writes the overall status, the entity id and each
 * message in order. getMessageList returns the list itself, so whatever a caller adds to it also
 * appears in toJSON.
 */
package com.calvodex.sdpod.v3api.message;

import com.calvodex.sdpod.v3api.SDPAPIException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The messages of one entity in a response. Its status is failed as soon as one message failed.
 */
public class EntityMessages {
    private static Logger logger = Logger.getLogger(EntityMessages.class.getName());

    private Long entityId;
    private List<Message> messages = new ArrayList<Message>();

    public EntityMessages() {
    }

    public EntityMessages(Long entityId) throws Exception {
        this.entityId = entityId;
    }

    public void addLocalizedSuccessMessage(String key) throws Exception {
        addLocalizedMesasge(MessageType.SUCCESS, key);
    }

    /**
     * An SDPAPIException gives its code, text and fields; any other exception a general failure.
     */
    public void addFailure(Exception ex) {
        if (ex instanceof SDPAPIException) {
            SDPAPIException apiEx = (SDPAPIException) ex;
            // An exception without input fields gives one general message. With fields it gives
            // one message per field, each with the error code but no text.
            if (apiEx.getInputFields().isEmpty()) {
                messages.add(new Message(MessageType.FAILED, apiEx.getErrorCode(), apiEx.getLocalizedMessage()));
            }
            for (String field : apiEx.getInputFields()) {
                messages.add(new Message(apiEx.getErrorCode(), field));
            }
        } else {
            logger.log(Level.FINE, "failure", ex);
            addLocalizedMesasge(MessageType.FAILED, "common.operation.failed");
        }
    }

    public void addLocalizedMesasge(MessageType type, String key) {
        // Success messages get code 2000 and failures 4000. The text comes from the "messages"
        // bundle, so an unknown key throws MissingResourceException.
        messages.add(new Message(type, type == MessageType.SUCCESS ? 2000 : 4000, ResourceBundle.getBundle("messages").getString(key)));
    }

    public MessageType getFinalStatus() {
        // An empty list counts as success, since the loop then finds no failure.
        for (Message message : messages) {
            if (message.getType() != MessageType.SUCCESS) {
                return MessageType.FAILED;
            }
        }
        return MessageType.SUCCESS;
    }

    public void addMessageObj(Message message) throws Exception {
        messages.add(message);
    }

    public List<Message> getMessageList() {
        return messages;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        boolean success = getFinalStatus() == MessageType.SUCCESS;
        json.put("status_code", success ? 2000 : 4000);
        json.put("status", success ? "success" : "failed");
        // putOpt leaves out "id" when the entity id is null, as it is after the no-argument
        // constructor.
        json.putOpt("id", entityId);
        for (Message message : messages) {
            json.append("messages", message.toJSON());
        }
        return json;
    }
}
