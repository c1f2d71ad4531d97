package com.calvodex.servicedesk.approval.util;

/**
 * The approval status ids, as seeded in ApprovalStatusDefinition; approvals, approval levels and
 * requests (WorkOrderStates.APPR_STATUSID) carry them.
 */
public class MultiLevelApprovalUtil {
    public static Long pending = 1L;
    public static Long approved = 2L;
}
