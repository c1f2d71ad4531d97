package com.adventnet.servicedesk.helpdesk.util;


public class SDUtil {
    public static String emailBusinessRuleStr;
    public static String smsBusinessRuleStr;
}
