package com.calvodex.servicedesk.workorder.approval.util;

import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestMLAUtil {
    public static Map apprLevelNotiftypeMap;
    public static RequestMLAUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public RequestDetailsBean getRequestDetailsBean(Long requestId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public boolean isApprovalActionsDisabled(Long requestId, Long statusId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public Long getCurrentApprovalLevelId(Long requestId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public HashMap addApprovals(Long requestId, Long approvalLevelId, JSONArray approvals, boolean flag4, boolean flag5, boolean flag6, Object arg7) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public HashMap addApprovalLevel(Long requestId, JSONObject approvalLevel, boolean flag3, boolean flag4, boolean flag5, HashMap transientObj) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public APIRequest sendApprovalNotification(Long requestId, Long approvalLevelId, Long[] approvalIds, JSONObject notificationInput, boolean flag5, boolean flag6, Long userId, HashMap transientObj) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public Object getApprovals(Long requestId, Long approvalLevelId, Long[] approvalIds) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
    public Row getCurrentApprovalLevelRow(Long requestId) throws Exception {
        throw new UnsupportedOperationException("Approvals: submit for approval and the approval notification content");
    }
}
