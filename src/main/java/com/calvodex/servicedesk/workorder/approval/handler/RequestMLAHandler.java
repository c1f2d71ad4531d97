package com.calvodex.servicedesk.workorder.approval.handler;

import org.json.JSONObject;

public class RequestMLAHandler {
    public static RequestMLAHandler getInstance() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public JSONObject getNotificationJSON(Long requestId, Long userId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
}
