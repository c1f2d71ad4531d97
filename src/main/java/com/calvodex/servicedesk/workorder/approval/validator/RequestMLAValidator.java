package com.calvodex.servicedesk.workorder.approval.validator;


public class RequestMLAValidator {
    public static RequestMLAValidator getInstance() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public int getMaxAllowedApprovalLevels(Long requestId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
}
