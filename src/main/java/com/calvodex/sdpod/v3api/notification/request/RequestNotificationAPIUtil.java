/*
 * Builds the request side of notification templates for the API: the placeholders each
 * notification type offers, and templates filled with one request's values.
 * getReplyOrNotificationContent loads a template row and hands its subject and content to
 * getReplacedDollarContent. That method resolves them against the request's notification data and
 * passes the result on to WorkOrderAPIUtil; appendAdditionalDetails then adds type and mode.
 * replaceConversationDetails works on its own on a text, resolving it against the request's
 * conversations. getInstance hands out one instance, created when the class loads.
 */
package com.calvodex.sdpod.v3api.notification.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.notification.util.NotificationStringParser;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.NotificationTemplateBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Request notifications in the API: the placeholders of the request notification types, and request
 * templates (notification templates of module "Request", reply templates of module "ReplyTemplate")
 * filled with a request's values.
 */
public class RequestNotificationAPIUtil {

    private static final RequestNotificationAPIUtil requestNotificationAPIUtil = new RequestNotificationAPIUtil();

    private static Logger logger = Logger.getLogger(RequestNotificationAPIUtil.class.getName());

    /** The request notification types the notification rules send. */
    private static final List<String> RULE_TYPES = Arrays.asList("Notify_Requester_NewRequest", "Notify_Group_NewRequest", "Notify_Technician_Assign",
            "Notify_Requester_Resolved", "Notify_Requester_Closed", "Notify_Requester_Cancel", "SLA_Escalation", "FR_SLA_Escalation");

    public static RequestNotificationAPIUtil getInstance() {
        return requestNotificationAPIUtil;
    }

    /**
     * Returns the shared fixed-size list from Arrays.asList, so a caller that adds or removes
     * entries gets UnsupportedOperationException.
     */
    public List supportedNotifyTypeFromRules() {
        return RULE_TYPES;
    }

    /**
     * The placeholders, with labels, of a request notification type. The body adds the description,
     * resolution, requester mail and the links (anchors when HTML notifications are on), escalations
     * the SLA name, and approval mails the approval link.
     */
    public ArrayList getSupportedDollarVariablesBasedOnNotifyType(String notifType, ResourceBundle bundle, boolean forSubject) {
        // Keys are the placeholder text as it is inserted into a template, and values are its
        // label from the bundle.
        HashMap map = new HashMap();
        map.put("$RequestId", bundle.getString("sdp.requests.common.requestid"));
        map.put("$Title", bundle.getString("sdp.requests.common.title"));
        map.put("$Status", bundle.getString("sdp.requests.common.status"));
        map.put("$Priority", bundle.getString("sdp.requests.common.priority"));
        map.put("$Category", bundle.getString("sdp.requests.common.category"));
        map.put("$Group", bundle.getString("sdp.requests.common.queue"));
        map.put("$Technician", bundle.getString("sdp.requests.common.technician"));
        map.put("$RequesterName", bundle.getString("sdp.requests.common.reqname"));
        map.put("$CreatedDate", bundle.getString("sdp.requests.common.createddate"));
        map.put("$DueByDate", bundle.getString("sdp.admin.notificationrules.customize.notify.template.duebydate"));
        // endsWith matches both "SLA_Escalation" and "FR_SLA_Escalation" from RULE_TYPES, so both
        // get $SLAName.
        if (notifType.endsWith("SLA_Escalation")) {
            map.put("$SLAName", bundle.getString("sdp.admin.sla.addsla.name"));
        }
        // The description, resolution, mail and link placeholders are offered only for the body,
        // never for the subject.
        if (!forSubject) {
            boolean html = false;
            // If the HTML check fails, the error is logged and the plain placeholders are used, so
            // a list is still returned.
            try {
                html = HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while fetching HTML email configuration.", e);
            }
            map.put("$Description", bundle.getString("sdp.requests.common.desc"));
            map.put("$Resolution", bundle.getString("sdp.requests.viewrequest.resolution"));
            map.put("$RequesterMail", bundle.getString("sdp.admin.notificationrules.customize.notify.template.mail"));
            // With HTML on, the key is a whole anchor such as <a
            // href='$RequestLink'>$RequestLink</a>. The close link below uses the localized close
            // text as its anchor text instead of the link itself.
            map.put(html ? "<a href='$RequestLink'>$RequestLink</a>" : "$RequestLink", bundle.getString("sdp.admin.notificationrules.customize.notify.template.requestlink"));
            map.put(html ? "<a href='$RequestCloseLink'>" + bundle.getString("sdp.admin.notificationrules.customize.notify.closerequest") + "</a>" : "$RequestCloseLink", bundle.getString("sdp.admin.notificationrules.customize.notify.template.closerequestlink"));
            // Only types starting with "Approval_Request" get the approval link. None of
            // RULE_TYPES does, so the rule-based types never offer it.
            if (notifType.startsWith("Approval_Request")) {
                map.put(html ? "<a href='$ApprovalLink'>$ApprovalLink</a>" : "$ApprovalLink", bundle.getString("sdp.admin.notification.approvallink"));
            }
        }
        // If the conversion fails, the error is logged and an empty list is returned instead of an
        // exception.
        try {
            return ServiceDeskUtil.getAsArrayList(map);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while listing the placeholders.", e);
            return new ArrayList();
        }
    }

    /**
     * One template by id (a reply template for "reply_template", else a request notification
     * template) filled with the request's values: id, subject, description, type and mode. An unknown
     * id fails with 4007.
     */
    public JSONObject getReplyOrNotificationContent(String opName, WorkOrder woBean, Long templateId, String templateType) throws Exception {
        // The template must match both the id and the module. With opName "reply_template" only
        // ReplyTemplate rows qualify, and with any other opName only Request rows. So a reply
        // template id asked for as a notification template fails.
        Criteria cr = new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONCONTENTID"), templateId, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(Column.getColumn("NotificationContent", "MODULE"), "reply_template".equals(opName) ? "ReplyTemplate" : "Request", QueryConstants.EQUAL));
        DataObject dobj = DataAccessUtil.getInstance().get("NotificationContent", cr);
        // An id with no matching row leaves no NotificationContent table in the result, and this
        // gives error 4007.
        if (!dobj.containsTable("NotificationContent")) {
            throw new SDPAPIException(4007);
        }
        NotificationTemplateBean template = new NotificationTemplateBean(dobj.getFirstRow("NotificationContent"));
        JSONObject json = new JSONObject();
        // Subject and description are filled first. "id", "type" and "mode" are added afterwards,
        // so the replacement never sees them.
        getReplacedDollarContent(template.getContent(), template.getSubject(), woBean, json, template.getModeValue());
        json.put("id", templateId);
        // appendAdditionalDetails does not read its first argument, so null is passed.
        appendAdditionalDetails(null, woBean, json, templateType, template.getModeValue());
        return json;
    }

    /**
     * Fills the conversation placeholders of the description from the request's latest conversation;
     * without a conversation the description comes back as it was.
     */
    public String replaceConversationDetails(String description, Object arg2, JSONObject contentJson, WorkOrder woBean, String templateType, boolean flag) throws Exception {
        HdNotificationUtil hdUtil = HdNotificationUtil.getInstance();
        // Only this request's conversations are fetched, with their descriptions. They are sorted
        // newest first by CREATEDTIME, so the parser meets the latest conversation first.
        SelectQueryImpl sq = hdUtil.getBaseWorkOrderQuery(null, "CONVERSATION");
        sq.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woBean.getId(), QueryConstants.EQUAL));
        sq.addSortColumn(new SortColumn(Column.getColumn("Conversation", "CREATEDTIME"), false));
        sq.addSelectColumn(Column.getColumn("Conversation", "*"));
        sq.addSelectColumn(Column.getColumn("ConversationDescription", "*"));
        DataObject data = DataAccessUtil.getInstance().get(sq);
        // Without any Conversation row the text comes back unparsed, so every placeholder in it
        // stays as it was.
        if (!data.containsTable("Conversation")) {
            return description;
        }
        return NotificationStringParser.parse(description, data, hdUtil, null);
    }

    /**
     * Puts the subject and the content, filled with the request's values, into outputJson as
     * "subject" and "description".
     */
    public void getReplacedDollarContent(String content, String subject, WorkOrder woBean, JSONObject outputJson, String modeValue) throws Exception {
        HdNotificationUtil hdUtil = HdNotificationUtil.getInstance();
        // One query fetches the request's notification data. Subject and content are both parsed
        // against this one DataObject, so they see the same values.
        DataObject data = DataAccessUtil.getInstance().get(hdUtil.getQuery4Notification("Request", woBean.getId()));
        outputJson.put("subject", NotificationStringParser.parse(subject, data, hdUtil, null));
        outputJson.put("description", NotificationStringParser.parse(content, data, hdUtil, null));
        // outputJson, which already holds the filled subject and description, goes on to
        // WorkOrderAPIUtil with the helpdesk of the current thread.
        WorkOrderAPIUtil.getInstance().replaceAdditionalDollarVariables(null, outputJson, woBean.getId(), woBean, MDHThreadLocal.getHelpdesk(), null, null, null, false);
    }

    /** Adds the template's type and mode (E-Mail or SMS) to the filled template. */
    public void appendAdditionalDetails(Object arg1, WorkOrder woBean, JSONObject contentJson, String notificationType, String modeValue) throws Exception {
        contentJson.put("type", notificationType);
        contentJson.put("mode", modeValue);
    }
}
