package com.calvodex.servicedesk.workorder.approval.validator;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;

public class RequestMLAValidator {
    private static RequestMLAValidator validator = new RequestMLAValidator();

    public static RequestMLAValidator getInstance() {
        return validator;
    }

    /**
     * The most approval levels a request may have (global setting Approval / MaxApprovalLevels).
     */
    public int getMaxAllowedApprovalLevels(Long requestId) throws Exception {
        return Integer.parseInt(GlobalConfigUtil.getInstance().getGlobalConfigValue("MaxApprovalLevels", "Approval"));
    }
}
