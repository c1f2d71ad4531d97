/*
 * Maps the URL string of a request convenience operation, and where needed the HTTP method, to an
 * operation that also carries the JSON key of its data. getOperation scans the constants in
 * declaration order. It returns the first one whose URL matches and whose method is unset or equal
 * to the method asked for, so the order of the constants decides between operations that share a
 * URL.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

/**
 * The registry of the convenience operations on requests. Each operation is named by its URL string
 * (/api/v3/requests/{id}/{url string}[/{param}]) and, where two share one URL, by the HTTP method;
 * WorkOrderHandler calls the matching WOConvenienceOpUtil method.
 */
public enum WOConvenienceOperations {
    CLOSE("close", "close_request", null),
    ASSIGN("assign", "assign_request", null),
    PICKUP("pickup", "pickup_request", null),
    RESOLUTIONS("resolutions", "resolution", null),
    /**
     * GET_LINKED_REQUESTS must stay before LINK_REQUESTS, because LINK_REQUESTS accepts any method
     * and, placed first, would also take GET on link_requests.
     */
    GET_LINKED_REQUESTS("link_requests", "linked_request", "GET"),
    LINK_REQUESTS("link_requests", "linked_request", null),
    UNLINK_REQUESTS("unlink_requests", "linked_request", null),
    MERGE_REQUESTS("merge_requests", "merge_request", null),
    TAGS("tags", "tag", null),
    MOVE_TO_TRASH("move_to_trash", "request", null),
    RESTORE_FROM_TRASH("restore_from_trash", "request", null),
    MOVE("move", "request", null),
    STATUS_MANDATORY_FIELDS("status_mandatory_fields", "status_mandatory_fields", null),
    /**
     * In the same way, GET on transitions finds GET_TRANSITIONS, and every other method falls
     * through to EXECUTE_TRANSITION.
     */
    GET_TRANSITIONS("transitions", "transitions", "GET"),
    EXECUTE_TRANSITION("transitions", "request", null),
    CONNECTED_STATUSES("connected_statuses", "statuses", null),
    SLA_ESCALATIONS("sla_escalations", "request", null),
    QUESTION_ALLOWED_VALUES("question_allowed_values", "options", null),
    NEWFORM("newform", "newform", null),
    ASSOCIATE_CHECKLISTS("associate_checklists", "checklists", null),
    CANCEL("cancel", "cancel_request", null),
    REQUEST_FOR_CANCEL("request_for_cancel", "request_for_cancel", null),
    REVOKE_CANCEL_REQUESTED("revoke_cancel_requested", "revoke_cancel_requested", null),
    REOPEN("reopen", "request", null),
    NOTIFICATION_TEMPLATES("notification_templates", "notification_templates", null),
    REPLY_TEMPLATES("reply_templates", "reply_templates", null),
    REVIEW_MAIL_CONTENT("review_mail_content", "notification", null),
    SUBMIT_FOR_APPROVAL("submit_for_approval", "submit_for_approval", null),
    APPROVAL_NOTIFICATION_CONTENT("approval_notification_content", "notification", null);

    private final String urlString;
    private final String jsonKeyString;
    private final String method;

    WOConvenienceOperations(String urlString, String jsonKeyString, String method) {
        this.urlString = urlString;
        this.jsonKeyString = jsonKeyString;
        this.method = method;
    }

    public String getURLString() {
        return urlString;
    }

    public String getJSONKeyString() {
        return jsonKeyString;
    }

    /**
     * The operation an URL string names for the HTTP method, or null when there is none.
     */
    public static WOConvenienceOperations getOperation(String urlString, String method) {
        for (WOConvenienceOperations op : values()) {
            // A null method matches only operations without a method, since equalsIgnoreCase(null)
            // is false. For example, ("transitions", null) gives EXECUTE_TRANSITION. An unknown
            // URL string gives null.
            if (op.urlString.equals(urlString) && (op.method == null || op.method.equalsIgnoreCase(method))) {
                return op;
            }
        }
        return null;
    }
}
