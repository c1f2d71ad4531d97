package com.calvodex.servicedesk.approval.util;


public class MultiLevelApprovalUtil {
    public static Long approved;
}
