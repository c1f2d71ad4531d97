package com.adventnet.servicedesk.helpdesk.util;

/**
 * Names shared by the notification code.
 */
public class SDUtil {

    /** Notification types of business-rule mails start with this, followed by the rule's id. */
    public static final String emailBusinessRuleStr = "BusinessRule_E-Mail_";

    /** Notification types of business-rule SMS messages start with this, followed by the rule's id. */
    public static final String smsBusinessRuleStr = "BusinessRule_SMS_";
}
