package com.calvodex.servicedesk.workorder.approval.util;


public class RequestDetailsBean {
    public Long getStatusId() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public Long getRequestApprStatusId() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public int getEditingStatus() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
}
