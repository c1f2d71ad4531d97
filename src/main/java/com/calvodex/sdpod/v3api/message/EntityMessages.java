package com.calvodex.sdpod.v3api.message;


public class EntityMessages {
    public EntityMessages() {
    }
    public EntityMessages(Long entityId) throws Exception {
    }
    public void addLocalizedSuccessMessage(String key) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addFailure(Exception ex) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addLocalizedMesasge(MessageType type, String key) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public MessageType getFinalStatus() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addMessageObj(Message message) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
