package com.calvodex.servicedesk.workorder.approval.util;

/**
 * What the approval operations read of a request: its status, its approval status and whether it
 * is being edited.
 */
public class RequestDetailsBean {
    private Long statusId;
    private Long requestApprStatusId;
    private int editingStatus;

    public RequestDetailsBean(Long statusId, Long requestApprStatusId, int editingStatus) {
        this.statusId = statusId;
        this.requestApprStatusId = requestApprStatusId;
        this.editingStatus = editingStatus;
    }

    public Long getStatusId() {
        return statusId;
    }

    public Long getRequestApprStatusId() {
        return requestApprStatusId;
    }

    public int getEditingStatus() {
        return editingStatus;
    }
}
