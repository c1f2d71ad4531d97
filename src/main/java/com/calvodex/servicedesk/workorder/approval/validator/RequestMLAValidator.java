/*
 * Checks approval input against the users table and reads the global limit on approval levels,
 * through one instance created when the class loads. RequestMLAUtil calls both checks before it
 * writes levels or approvals.
 */
package com.calvodex.servicedesk.workorder.approval.validator;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.SDPAPIException;
import org.json.JSONArray;

public class RequestMLAValidator {
    private static RequestMLAValidator validator = new RequestMLAValidator();

    public static RequestMLAValidator getInstance() {
        return validator;
    }

    /**
     * The most approval levels a request may have (global setting Approval / MaxApprovalLevels).
     */
    public int getMaxAllowedApprovalLevels(Long requestId) throws Exception {
        // The setting is read and parsed on every call, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(GlobalConfigUtil.getInstance().getGlobalConfigValue("MaxApprovalLevels", "Approval"));
    }

    /**
     * Refuses (4001 on "approvals") approvals ({"approver": {"id": ...}}) whose approver is no user.
     */
    public void validateApprovers(JSONArray approvals) throws Exception {
        for (int index = 0; index < approvals.length(); index++) {
            // An entry without "approver" or "id" throws from the JSON getters instead of giving
            // 4001.
            Long approverId = approvals.getJSONObject(index).getJSONObject("approver").getLong("id");
            // The first unknown approver ends the check, and later entries are not examined.
            if (WorkOrderUtil.getInstance().getRequestValue("AaaUser", "USER_ID", approverId, "USER_ID") == null) {
                throw new SDPAPIException(4001, "approvals");
            }
        }
    }
}
