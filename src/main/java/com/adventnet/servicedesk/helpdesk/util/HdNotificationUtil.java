/*
 * Supplies the helpdesk side of notifications: it builds the select queries that load a request,
 * change or leave for a notification, maps placeholder names such as "Title" to the database
 * columns that fill them, and lists the placeholders and localized labels each notification type
 * offers when templates are edited. It also works out who receives an SLA escalation along with
 * their e-mail or SMS address, builds request view and close links, switches a notification type
 * on or off, and records escalation history. One shared instance comes from getInstance, and a
 * static block hands the link placeholders to NotificationStringParser when the class loads.
 * getQuery4Notification reuses getBaseWorkOrderQuery for requests, and getURL4Module relies on
 * getWebURL, getRequestLinkForNotifcaiton and addCloseRequestLink. Several methods log or print a
 * failure and carry on with a partial result, while getUsersToNofity1 wraps any failure in a
 * ServiceDeskException.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.helpdesk.CommonListForm;
import com.adventnet.servicedesk.notification.util.NotificationStringParser;
import com.adventnet.servicedesk.orgroles.util.RoleUtils;
import com.adventnet.servicedesk.util.NotificationUtilInterface;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.MSPFactory;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WOTemplateUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.notification.request.RequestNotificationAPIUtil;
import com.calvodex.sdpod.v3api.utils.SpaceUtil;
import com.calvodex.servicedesk.change.db.CMQueryUtil;
import com.calvodex.servicedesk.release.utils.ReleaseUtil;
import com.calvodex.servicedesk.security.SecurityUtil;
import com.calvodex.servicedesk.security.XSSEncoder;
import com.calvodex.servicedesk.utils.ServiceCatalogUtil;
import com.calvodex.servicedesk.workorder.approval.util.RequestMLAUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Implements NotificationUtilInterface. Callers normally reach it through getInstance, which may
 * hand back a configured subclass rather than a plain instance.
 */
public class HdNotificationUtil implements NotificationUtilInterface {

    /**
     * Holds the shared instance. It is filled on the first getInstance call and returned unchanged
     * by every later call.
     */
    private static HdNotificationUtil notificationUtil = null;

    private ResourcesUtil rUtil = null;

    private static Logger logger = Logger.getLogger(NotificationUtil.class.getName());

    /**
     * Link placeholders in both their bare and anchor-wrapped forms. Because this is a HashSet,
     * adding the same string twice keeps only one entry.
     */
    private static HashSet notificationURL = new HashSet();

    static {

        // Each link placeholder is added twice, once bare and once wrapped in an anchor whose text
        // repeats the placeholder. These are the same two shapes getOptionsForType4Call offers for
        // plain-text and HTML templates. The close-request anchor is the exception: here its text
        // is the fixed words "Close Request", while getOptionsForType4Call uses a localized label.
        notificationURL.add("$RequestLink");
        notificationURL.add("<a href='$RequestLink'>$RequestLink</a>");
        notificationURL.add("$ProblemLink");
        notificationURL.add("<a href='$ProblemLink'>$ProblemLink</a>");
        notificationURL.add("$ChangeLink");
        notificationURL.add("<a href='$ChangeLink'>$ChangeLink</a>");
        notificationURL.add("$RequestCloseLink");
        notificationURL.add("<a href='$RequestCloseLink'>Close Request</a>");
        notificationURL.add("$RequestAge");
        notificationURL.add("<a href='$RequestAge'>$RequestAge</a>");
        notificationURL.add("$RequesterMail");
        notificationURL.add("<a href='$RequesterMail'>$RequesterMail</a>");
        notificationURL.add("$SolutionLink");
        notificationURL.add("<a href='$SolutionLink'>$SolutionLink</a>");
        notificationURL.add("$TaskLink");
        notificationURL.add("<a href='$TaskLink'>$TaskLink</a>");
        notificationURL.add("$AssociatedModule");
        notificationURL.add("<a href='$AssociatedModule'>$AssociatedModule</a>");
        logger.log(Level.FINE, "NotificationUtil");
        // Runs after every add above, so NotificationStringParser receives the complete set in a
        // single call each time the class is loaded.
        NotificationStringParser.addNotificationURLs(notificationURL);
    }

    /**
     * Fallback constructor, used by getInstance when no implementation is configured. It throws
     * whatever ResourcesUtil.getInstance throws, and that exception then propagates out of
     * getInstance.
     */
    public HdNotificationUtil() throws Exception {
        logger.log(Level.FINE, "NotificationUtil");
        rUtil = ResourcesUtil.getInstance();
    }

    /**
     * Description: Returns the Instance of HdNotificationUtil class
     *
     * @return HdNotificationUtil
     * @throws Exception
     */
    public static HdNotificationUtil getInstance() throws Exception {
        // The lookup happens only while no instance is held. Once one has been stored, the
        // configuration is not consulted again.
        if (notificationUtil == null) {
            // Asks ServiceDeskUtil for an implementation registered under "HDNOTIFICATION_UTIL".
            // The cast requires the registered class to be HdNotificationUtil or a subclass of it;
            // any other class makes this line throw ClassCastException.
            notificationUtil = (HdNotificationUtil) ServiceDeskUtil.getUtilClassInstance("HDNOTIFICATION_UTIL", null);
            if (notificationUtil == null) {
                // Used only when the lookup returns null, so a deployment without a registered
                // implementation gets this class itself.
                notificationUtil = new HdNotificationUtil();
            }
        }
        return notificationUtil;
    }

    /**
     * Description: Returns the Query for the notification
     *
     * @param moduleName Request, Request_FR, Change or Leave
     * @param id id of the entity
     * @return SelectQueryImpl
     */
    public SelectQueryImpl getQuery4Notification(String moduleName, Object id) {
        // Stays null for any module name other than "Request", "Request_FR", "Change" or "Leave",
        // and that null is what the caller receives. The first check calls equals on moduleName
        // directly, so a null module name throws NullPointerException here rather than returning
        // null.
        SelectQueryImpl sq = null;
        if (moduleName.equals("Request") || moduleName.equals("Request_FR")) {
            // Passes a null type, so getBaseWorkOrderQuery adds neither the conversation joins nor
            // the notification joins, and it joins the requester's SDUser row from WorkOrder. A
            // non-null id also pulls in the service catalog tables for the request's template.
            sq = this.getBaseWorkOrderQuery(id, null);
            // getBaseWorkOrderQuery sets no criteria, so this criteria is the only filter: one
            // WorkOrder row plus its joined rows. Several rows can still come back when a joined
            // table, such as WorkOrderToAsset, has more than one match.
            sq.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), id, QueryConstants.EQUAL));
            try {
                // Renders the SQL only for the FINE log. If rendering fails, the stack trace is
                // printed and the query is still returned.
                logger.log(Level.FINE, "test query= {0}", RelationalAPI.getInstance().getSelectSQL(sq));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Change".equals(moduleName)) {

            // The change query is rooted at ChangeDetails. Every other table is left joined, so a
            // change still loads when its default fields, description, status, stage or
            // Change_Fields rows are missing; their columns simply come back empty.
            sq = new SelectQueryImpl(Table.getTable("ChangeDetails"));

            sq.addSelectColumn(Column.getColumn("ChangeDetails", "*"));

            sq.addSelectColumn(Column.getColumn("ChangeDefaultFields", "*"));

            sq.addSelectColumn(Column.getColumn("ChangeToDescription", "*"));

            sq.addSelectColumn(Column.getColumn("Change_StatusDefinition", "*"));

            sq.addSelectColumn(Column.getColumn("Change_StageDefinition", "*"));

            sq.addJoin(new Join("ChangeDetails", "ChangeDefaultFields", new String[]{"CHANGEID"}, new String[]{"CHANGEID"}, Join.LEFT_JOIN));

            sq.addJoin(new Join("ChangeDetails", "ChangeToDescription", new String[]{"CHANGEID"}, new String[]{"CHANGEID"}, Join.LEFT_JOIN));

            // Status and stage definitions are joined on the WFSTATUSID and WFSTAGEID held in
            // ChangeDetails, which gives a notification their names rather than bare ids.
            sq.addJoin(new Join("ChangeDetails", "Change_StatusDefinition", new String[]{"WFSTATUSID"}, new String[]{"WFSTATUSID"}, Join.LEFT_JOIN));

            sq.addJoin(new Join("ChangeDetails", "Change_StageDefinition", new String[]{"WFSTAGEID"}, new String[]{"WFSTAGEID"}, Join.LEFT_JOIN));

            sq.addSelectColumn(Column.getColumn("Change_Fields", "*"));

            sq.addJoin(new Join("ChangeDetails", "Change_Fields", new String[]{"CHANGEID"}, new String[]{"CHANGEID"}, Join.LEFT_JOIN));

            sq.setCriteria(new Criteria(Column.getColumn("ChangeDetails", "CHANGEID"), id, QueryConstants.EQUAL));
        } else if ("Leave".equals(moduleName)) {

            // The leave query is rooted at TechUnavailability. Each leave can match several
            // DateUnAvailability rows, one per leave date, and several Queue_Technician rows, so
            // one LEAVEID can return many rows.
            sq = new SelectQueryImpl(Table.getTable("TechUnavailability"));

            String[] column11 = {"LEAVETYPEID"};
            String[] column12 = {"LEAVETYPEID"};
            Join join1 = new Join("TechUnavailability", "LeaveTypeDefinition", column11, column12, Join.LEFT_JOIN);
            sq.addJoin(join1);

            String[] column21 = {"LEAVEID"};
            String[] column22 = {"LEAVEID"};
            Join join2 = new Join("TechUnavailability", "DateUnAvailability", column21, column22, Join.LEFT_JOIN);
            sq.addJoin(join2);

            // The first AaaUser join, on TECHNICIANID, fetches the technician the leave belongs
            // to. getColumnForOption4Call maps both AppliedFor and CancelledFor to
            // AaaUser.FIRST_NAME, which reads from this join.
            Join join3 = new Join("TechUnavailability", "AaaUser", new String[]{"TECHNICIANID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);
            sq.addJoin(join3);

            String[] column41 = {"CREATEDBY"};
            String[] column42 = {"USER_ID"};
            // AaaUser is joined a second time, now on CREATEDBY, under the alias AaaUser_alias so
            // the two user rows stay apart. getColumnForOption4Call maps AppliedBy to
            // AaaUser_alias.FIRST_NAME.
            Join join4 = new Join("TechUnavailability", "AaaUser", column41, column42, "TechUnavailability", "AaaUser_alias", Join.LEFT_JOIN);
            sq.addJoin(join4);

            String[] column51 = {"TECHNICIANID"};
            String[] column52 = {"TECHNICIANID"};
            Join join5 = new Join("TechUnavailability", "Queue_Technician", column51, column52, Join.LEFT_JOIN);
            sq.addJoin(join5);

            String[] column61 = {"QUEUEID"};
            String[] column62 = {"QUEUEID"};
            // QueueDefinition is reached through Queue_Technician. A technician in two queues
            // doubles every leave-date row, once for each queue name.
            Join join6 = new Join("Queue_Technician", "QueueDefinition", column61, column62, Join.LEFT_JOIN);
            sq.addJoin(join6);

            sq.addSelectColumn(Column.getColumn("TechUnavailability", "*"));

            sq.addSelectColumn(Column.getColumn("LeaveTypeDefinition", "*"));

            sq.addSelectColumn(Column.getColumn("DateUnAvailability", "*"));

            sq.addSelectColumn(Column.getColumn("Queue_Technician", "*"));

            sq.addSelectColumn(Column.getColumn("QueueDefinition", "*"));

            sq.addSelectColumn(Column.getColumn("AaaUser", "*"));

            sq.addSelectColumn(Column.getColumn("AaaUser_alias", "*"));

            // Orders the rows by LEAVEDATE, so the dates of one leave come out together and in
            // date order rather than in whatever order the database returns.
            sq.addSortColumn(new SortColumn(Column.getColumn("DateUnAvailability", "LEAVEDATE"), true));

            sq.setCriteria(new Criteria(Column.getColumn("TechUnavailability", "LEAVEID"), id, QueryConstants.EQUAL));
        }

        return sq;
    }

    /**
     * Returns a Hashtable that maps each recipient's user id to the address for the given channel:
     * an e-mail address when type is "E-Mail", an SMS mail id when it is "SMS". Any other type
     * yields an empty table. Recipients come from the escalation's configured users or MSP
     * markers, the users assigned to the configured org roles in the request's group, and
     * optionally the ticket owner. Any failure, including a null type, is wrapped in a
     * ServiceDeskException with error code 18020.
     */
    public Hashtable getUsersToNofity1(Long escalateToID, Object woID, String type, String subModule) throws ServiceDeskException {
        logger.log(Level.FINE, " inside getUsersToNofity1 ");

        Hashtable hash = new Hashtable();

        try {
            // Picks which SLAEscalation row is read further down: "FR_SLA" when subModule is
            // "Request_FR", otherwise "SLA". A null subModule falls to "SLA".
            String escalationType = "SLA";
            if (subModule != null && subModule.equals("Request_FR")) {
                escalationType = "FR_SLA";
            }
            Vector users = new Vector();
            ServiceDeskUtil.getInstance();
            if (ServiceDeskUtil.isMSPLicense()) {
                // Under an MSP license the configured recipients arrive as strings and are parsed
                // into Long. A value that is not a number throws NumberFormatException, which
                // surfaces as the wrapped ServiceDeskException.
                Vector usersStr = HdServiceDeskUtil.getInstance().getNotifyUsers(escalateToID);
                for (Object userStr : usersStr) {
                    users.add(Long.parseLong(userStr.toString()));
                }
                // -1 stands for the account managers of the request's account
                if (users.contains(new Long(-1L))) {
                    // The account is looked up from the request, and the keys of the returned
                    // Hashtable are taken as user ids. They are appended to the end of the list.
                    Long accManagersAccId = MSPFactory.getMSPDeskUtil().getWOAccountId((Long) woID);
                    Hashtable account_details = MSPFactory.getAccountUtil().getAccManagersForAccount(accManagersAccId);
                    for (Enumeration keys = account_details.keys(); keys.hasMoreElements();) {
                        users.add((Long) keys.nextElement());
                    }
                    // The marker is removed only after the managers are added. indexOf finds the
                    // first -1, so a list such as [-1, 4] with managers 9 and 11 becomes [4, 9,
                    // 11].
                    users.removeElementAt(users.indexOf(new Long(-1L)));
                }
                // 200 stands for the point of contact of the request's account
                // contains(200L) autoboxes to Long, so the comparison with the parsed Long ids is
                // by value.
                if (users.contains(200L)) {
                    Long POCAccId = MSPFactory.getMSPDeskUtil().getWOAccountId((Long) woID);
                    Long POCId = MSPFactory.getAccountUtil().getPointOfContactForAccount(POCAccId);
                    // The point-of-contact id is appended and then the first 200 marker is
                    // removed. For example, [200, 6] with point of contact 15 becomes [6, 15].
                    users.add(POCId);
                    users.removeElementAt(users.indexOf(Long.valueOf(200L)));
                }
            } else {
                // Without an MSP license, recipients are the USERID values of the EscalateToN rows
                // that carry this escalateToID. This replaces the empty Vector created above.
                users = DBUtilities.getInstance().getResultVector("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "ESCALATETOID"), escalateToID, QueryConstants.EQUAL), "USERID");
            }
            // Reads the ORGROLEID values of the same EscalateToN rows. This happens under both
            // licenses, so role-based recipients are always considered.
            Vector groupRoles = DBUtilities.getInstance().getResultVector("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "ESCALATETOID"), escalateToID, QueryConstants.EQUAL), "ORGROLEID");
            // The request's group comes from WorkOrder_Queue. Each role is resolved to the user
            // assigned to it within that group.
            Long groupId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder_Queue", "QUEUEID", (Long) woID, "WORKORDERID");
            for (int i = 0; i < groupRoles.size(); i++) {
                Long assignedUser = RoleUtils.getInstance().getAssignedUserForRole(groupId, (Long) groupRoles.get(i));
                // Roles with nobody assigned in the group are skipped rather than adding a null
                // id.
                if (assignedUser != null) {
                    users.add(assignedUser);
                }
            }
            Boolean escToTicOwner = Boolean.FALSE;
            DataObject slaEscDO = HdServiceDeskUtil.getInstance().getSLAEscalationDO();
            Criteria cr = new Criteria(Column.getColumn("SLAEscalation", "ESCALATETOID"), escalateToID, QueryConstants.EQUAL);
            Criteria cr1 = new Criteria(Column.getColumn("SLAEscalation", "ESCALATION_TYPE"), escalationType, QueryConstants.EQUAL);
            cr1 = cr1.and(cr);
            // The matching row must satisfy both the escalateToID and the escalation type. If no
            // row matches, getRow yields no row, the get call fails, and the wrapped
            // ServiceDeskException is thrown.
            Row row = slaEscDO.getRow("SLAEscalation", cr1);
            escToTicOwner = (Boolean) row.get("ESCTOTICKETOWNER");
            // When the escalation is set to include the ticket owner, the OWNERID from the
            // request's WorkOrderStates row is appended as one more recipient.
            if (escToTicOwner) {
                Criteria ticketOwnerCrit = new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), woID, QueryConstants.EQUAL);
                DataObject ticketOwnerDO = DataAccessUtil.getInstance().get("WorkOrderStates", ticketOwnerCrit);
                Long escalateToOwner = (Long) ticketOwnerDO.getFirstValue("WorkOrderStates", "OWNERID");
                users.add(escalateToOwner);
            }
            // The list may name the same user more than once, for example through both the
            // configured list and a role. Because the Hashtable is keyed by user id, [5, 7, 5]
            // produces two entries, for 5 and 7.
            for (int i = 0; i < users.size(); i++) {
                Long uID = (Long) users.get(i);
                DataObject userDO = ServiceDeskUtil.getInstance().getUserFromLRUCache(uID);
                logger.log(Level.FINE, " userDO - {0}", userDO);
                // Users whose cached DataObject has no AaaUserContactInfo table, or has a null
                // CONTACTINFO_ID, are left out of the result.
                if (userDO.containsTable("AaaUserContactInfo")) {
                    Long contID = (Long) userDO.getFirstValue("AaaUserContactInfo", "CONTACTINFO_ID");
                    if (contID != null) {
                        if (type.equals("E-Mail")) {
                            String temp = (String) userDO.getFirstValue("AaaContactInfo", "EMAILID");
                            // Null and empty addresses are skipped, so a user with no address for
                            // the chosen channel is simply absent from the result rather than
                            // mapped to an empty string.
                            if (temp != null && !temp.equals("")) {
                                hash.put(uID, temp);
                            }
                        } else if (type.equals("SMS")) {
                            String temp = (String) userDO.getFirstValue("SDUser", "SMSMAILID");
                            if (temp != null && !temp.equals("")) {
                                hash.put(uID, temp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure inside the method, whether a lookup, a cast or a missing row, is
            // reported under error code 18020, with the cause attached.
            ServiceDeskException sde = new ServiceDeskException("Problem occured while fetching the to addresses, for which the notification is to be sent.", e);
            sde.setErrorCode(18020);
            throw sde;
        }
        logger.log(Level.FINE, " hash getUsersToNofity - {0}", hash);
        return hash;
    }

    /**
     * Description: Returns the URL for the mail
     *
     * @return String url
     * @throws Exception
     */
    public String getWebURL(DataObject dObject) throws Exception {
        // The DataObject is not used. Every caller gets the same site-wide base URL.
        return getWebURL();
    }

    public String getWebURL() throws Exception {
        String proto = HdServiceDeskUtil.getInstance().getScheme();
        String webAddr = HdServiceDeskUtil.getInstance().getSDWebUrl();
        return proto + "://" + webAddr;
    }

    /**
     * Description: Returns the URL for the module
     *
     * @return String url
     * @throws Exception
     */
    public String getURL4Module(DataObject dObject, String linkType, long key) throws Exception {
        // Passes a null userID, so a close link built here never gets the oboID parameter.
        return getURL4Module(dObject, linkType, key, null);
    }

    /**
     * Builds a link of the given type for the request in dObject, starting from the base web URL.
     * "RequestLink" gives the view link and "RequestCloseLink" gives a close link. Any other link
     * type returns an empty string. dObject must contain a WorkOrder row, because its WORKORDERID
     * is read before the link type is checked.
     */
    public String getURL4Module(DataObject dObject, String linkType, long key, Long userID) throws Exception {
        logger.log(Level.FINE, "in getURL4Module");
        Long woID = (Long) dObject.getFirstRow("WorkOrder").get("WORKORDERID");
        String url = getWebURL(dObject);
        if ("RequestLink".equals(linkType)) {
            // The portal id comes from MDHThreadLocal.getHelpdesk, so the link points at the
            // helpdesk portal of the current thread.
            url = getRequestLinkForNotifcaiton(url, woID, MDHThreadLocal.getHelpdesk());
        } else if ("RequestCloseLink".equals(linkType)) {
            try {
                Long oboID = null;
                Row searchRow = new Row("WorkOrder");
                searchRow.set("WORKORDERID", woID);
                ArrayList tabname = new ArrayList();
                tabname.add("WorkOrder");
                // Extracts only the WorkOrder rows that match this woID. OBOID is read from them
                // further down.
                DataObject dobj = dObject.getDataObject(tabname, searchRow);
                logger.log(Level.FINE, "getURL4Module: >> data object is : {0}", dobj);
                // When the "RequiresLogin" setting for "REQUEST_CLOSE" reads "true", the link goes
                // to CloseRequest.jsp with only the request id. Any other value, null included,
                // leads to the key-based CloseWorkOrder.jsp link.
                if (Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("RequiresLogin", "REQUEST_CLOSE"))) {
                    url += "/workorder/CloseRequest.jsp?woID=" + woID;
                } else {
                    // The request's CLOSEAUTHKEY and ENCRYPTEDURLID are read from the database
                    // rather than from dObject. Together they decide which of the three link forms
                    // below is built.
                    Long passedKey = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "CLOSEAUTHKEY", woID, "WORKORDERID");
                    Long encryptionUrlId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "ENCRYPTEDURLID", woID, "WORKORDERID");
                    if (dobj.getValue("WorkOrder", "OBOID", searchRow) != null) {
                        oboID = (Long) dobj.getValue("WorkOrder", "OBOID", searchRow);
                    }
                    String encodeKey = null;
                    // With no CLOSEAUTHKEY, an existing ENCRYPTEDURLID is reused through
                    // SecurityUtil.getEncodeKey. Only when both are null does addCloseRequestLink
                    // encrypt new parameters and store a new id.
                    if (passedKey == null) {
                        if (encryptionUrlId == null) {
                            Map params = new HashMap();
                            params.put("woID", woID);
                            // oboID is included only when the request has an OBOID and the
                            // recipient passed as userID is that same user, so other recipients
                            // get the plain close link.
                            if (oboID != null && userID != null && oboID.equals(userID)) {
                                params.put("oboID", oboID);
                            }
                            // addCloseRequestLink stores the new ENCRYPTEDURLID on the request.
                            // Later calls for the same request therefore take the branch below and
                            // reuse that stored id, whatever userID they pass.
                            encodeKey = "dcID=" + addCloseRequestLink(woID, params);
                        } else {
                            encodeKey = "dcID=" + SecurityUtil.getInstance().getEncodeKey(encryptionUrlId);
                        }
                    } else {
                        // The authentication-key form. For example, woID 12, key 99 and a
                        // recipient who is the OBO user 7 give "woID=12&KEY=99&oboID=7".
                        encodeKey = "woID=" + woID + "&KEY=" + passedKey;
                        if (oboID != null && userID != null && oboID.equals(userID)) {
                            encodeKey += "&oboID=" + oboID;
                        }
                    }
                    url += "/workorder/CloseWorkOrder.jsp?" + encodeKey;
                }
                // Both branches above already put a "?" in the URL, so the portal id is appended
                // with "&".
                url += "&PORTALID=" + MDHThreadLocal.getHelpdesk();
            } catch (Exception e) {
                // An exception is printed and swallowed. url keeps whatever had been appended
                // before the failure, and that partial value is returned.
                e.printStackTrace();
            }
        } else {
            url = "";
        }
        logger.log(Level.FINE, "getURL4Module: >> URL is : {0}", url);
        return url;
    }

    /**
     * Maps an option name, written without the "$", to a "Table.COLUMN" reference. Names starting
     * with "UDF_" and with "udf_" are resolved first, then the fixed table below is checked, and
     * any name not found is returned unchanged. The table is rebuilt on every call. optionType
     * must not be null, because startsWith is called on it.
     */
    public String getColumnForOption4Call(String optionType) {
        Hashtable workHash = new Hashtable();
        workHash.put("RequestId", "WorkOrder.WORKORDERID");
        workHash.put("CreatedDate", "WorkOrder.CREATEDTIME");
        workHash.put("DueByDate", "WorkOrder.DUEBYTIME");
        workHash.put("DueResponseTime", "WorkOrder.FR_DUETIME");
        workHash.put("Title", "WorkOrder.TITLE");
        // ResolvedDate is mapped only under an MSP or SCP license. Elsewhere "ResolvedDate" falls
        // through and comes back unchanged.
        if (ServiceDeskUtil.isMSPOrSCP()) {
            workHash.put("ResolvedDate", "WorkOrder.RESOLVEDTIME");
        }
        workHash.put("Description", "WorkOrderToDescription.FULLDESCRIPTION");
        workHash.put("Site", "SDOrganization.NAME");
        workHash.put("siteDescription", "SDOrganization.DESCRIPTION");
        workHash.put("siteAddress", "AaaPostalAddress.DOOR_NO");
        workHash.put("siteAddress2", "AaaPostalAddress.STREET");
        workHash.put("siteAddress3", "AaaPostalAddress.LANDMARK");
        workHash.put("siteCity", "AaaPostalAddress.CITY");
        workHash.put("sitePostalcode", "AaaPostalAddress.POSTALCODE");
        workHash.put("Status", "StatusDefinition.STATUSNAME");
        workHash.put("Priority", "PriorityDefinition.PRIORITYNAME");
        workHash.put("Mode", "ModeDefinition.MODENAME");
        workHash.put("Level", "LevelDefinition.LEVELNAME");
        workHash.put("Category", "CategoryDefinition.CATEGORYNAME");
        workHash.put("SubCategory", "SubCategoryDefinition.NAME");
        workHash.put("Item", "ItemDefinition.NAME");
        workHash.put("Urgency", "UrgencyDefinition.NAME");
        workHash.put("Impact", "ImpactDefinition.NAME");
        workHash.put("RequestType", "RequestTypeDefinition.NAME");
        workHash.put("ImpactDetails", "WorkOrderStates.IMPACTDETAILS");
        workHash.put("Group", "QueueDefinition.QUEUENAME");
        workHash.put("Resolution", "RequestResolution.RESOLUTION");
        workHash.put("SLAName", "SLADefinition.SLANAME");
        workHash.put("Resolution", "RequestResolution.RESOLUTION");
        workHash.put("RequestApprovalStatus", "ApprovalStatusDefinition.STATUSNAME");
        workHash.put("LeaveType", "LeaveTypeDefinition.NAME");
        workHash.put("AppliedDate", "TechUnavailability.CREATEDDATE");
        workHash.put("Comments", "TechUnavailability.COMMENTS");
        // AppliedFor and CancelledFor both read AaaUser.FIRST_NAME, and AppliedBy reads
        // AaaUser_alias.FIRST_NAME. These match the two AaaUser joins in the leave query of
        // getQuery4Notification.
        workHash.put("AppliedFor", "AaaUser.FIRST_NAME");
        workHash.put("CancelledFor", "AaaUser.FIRST_NAME");
        workHash.put("AppliedBy", "AaaUser_alias.FIRST_NAME");
        workHash.put("LeaveDuration", "DateUnAvailability.LEAVEDATE");
        workHash.put("Queue", "QueueDefinition.QUEUENAME");
        workHash.put("ITService", "ServiceDefinition.NAME");
        // AaaUser_obo and AaaEditor are the aliases getBaseWorkOrderQuery gives to the
        // on-behalf-of user and the editor, so these entries only resolve against that query.
        workHash.put("OBOUserName", "AaaUser_obo.FIRST_NAME");
        workHash.put("IsCatalogTemplate", "WorkOrder.IS_CATALOG_TEMPLATE");
        workHash.put("OBOUserId", "WorkOrder.OBOID");
        workHash.put("ConversationTitle", "Conversation.TITLE");
        workHash.put("ConversationDescription", "ConversationDescription.DESCRIPTION");
        workHash.put("ConversationCreatedDate", "Conversation.CREATEDTIME");
        workHash.put("ConversationRequesterName", "Conversation.REQUESTERID");
        workHash.put("EditorName", "AaaEditor.FIRST_NAME");
        workHash.put("TotalCost", "WorkOrder.TOTAL_COST");
        workHash.put("ServiceCost", "WorkOrder.SERVICE_COST");
        // Both resource summary options point at the same ANSWER column. Anything that
        // distinguishes with-cost from without-cost happens outside this mapping.
        workHash.put("ResourceSummaryWithCost", "ResourcesQAMapping.ANSWER");
        workHash.put("ResourceSummaryWithoutCost", "ResourcesQAMapping.ANSWER");
        workHash.put("NotificationTitle", "Notification.NOTIFICATIONTITLE");
        workHash.put("NotificationDescription", "NotificationToDesc.DESCRIPTION");
        workHash.put("NotificationDate", "Notification.NOTIFICATIONDATE");
        workHash.put("TechnicianShareComments", "WO_Share_Comments.TECHNICIAN_COMMENTS");
        workHash.put("UserShareComments", "WO_Share_Comments.USER_COMMENTS");
        workHash.put("OLA_DueTime", "WorkOrder.OLA_DUETIME");
        workHash.put("Note", "Notes.NOTESTEXT");
        workHash.put("CancelRequestedReason", "WorkOrderStates.CANCEL_REQUESTED_REASON");
        workHash.put("CancelRequestedBy", "WorkOrderStates.CANCEL_REQUESTED_BY");
        // The prefix test is case-sensitive. An upper-case "UDF_" name is kept whole as the column
        // and prefixed with the table name from getIncidentUDFTableName. If that lookup fails, the
        // bare name is returned.
        if (optionType.startsWith("UDF_")) {
            try {
                String tableName = WorkOrderUtil.getInstance().getIncidentUDFTableName(optionType);
                return tableName + "." + optionType;
            } catch (Exception ex) {
                ex.printStackTrace();
                return optionType;
            }
        } else if (optionType.startsWith("udf_")) {
            try {
                // For a lower-case "udf_" name, only the segment after the last underscore is
                // used, read as a column alias id. For example, "udf_long_301" gives 301, which
                // WOTemplateUtil turns into a column name. A last segment that is not a number
                // returns the name unchanged.
                String[] arrOfOptionType = optionType.split("_");
                Long columnAliasId = Long.parseLong(arrOfOptionType[arrOfOptionType.length - 1]);
                return WOTemplateUtil.getInstance().getColumnNameForColumnAliasId(columnAliasId);
            } catch (Exception ex) {
                ex.printStackTrace();
                return optionType;
            }
        } else if (workHash.get(optionType) != null) {
            return (String) workHash.get(optionType);
        } else {
            return optionType;
        }
    }

    /**
     * Same as the three-argument form with forSubject false, so the placeholders meant for a
     * message body are listed.
     */
    public ArrayList getOptionsForType4Call(HttpServletRequest request, String notifType) {
        return getOptionsForType4Call(request, notifType, false);
    }

    /**
     * Gathers, for one notification type, the placeholders a template may use, each paired with
     * its localized label, into a map that ServiceDeskUtil.getAsArrayList turns into the returned
     * list. Request and approval-level types are answered entirely by RequestNotificationAPIUtil.
     * Other types are filled from the branches below, then adjusted for SCP and MSP licenses, then
     * extended with the module's UDF placeholders. An unsupported type gives an empty list.
     * forSubject leaves out body-only entries such as descriptions and links.
     */
    public ArrayList getOptionsForType4Call(HttpServletRequest request, String notifType, boolean forSubject) {
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();
        ResourceBundle bnd = null;
        try {
            // If the bundle lookup fails, bnd stays null and the first label lookup in the chosen
            // branch throws. Most branches do not catch that.
            bnd = ResourcesUtil.getInstance().getResourceBundle(request);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getResourceBundle.", ex);
        }
        String options[] = null;
        String values[] = null;
        Object[] udf_Lables = null;
        Object[] udf_Columns = null;
        // Plain-text link placeholders are the default. When HTML notifications are enabled, the
        // block below replaces each one with an anchor whose href, and usually whose text, is the
        // placeholder.
        String requestURL = "$RequestLink";
        String requestApprovalLink = "$ApprovalLink";
        String problemURL = "$ProblemLink";
        String changeURL = "$ChangeLink";
        String closeRequestURL = "$RequestCloseLink";
        String requestAge = "$RequestAge";
        String requesterMail = "$RequesterMail";
        String solutionURL = "$SolutionLink";
        String taskURL = "$TaskLink";
        String associatedModuleURL = "$AssociatedLink";
        String projectURL = "$ProjectLink";
        String milestoneURL = "$MileStoneLink";
        String changeApprovalLink = "$ApprovalLink";
        String recommendTemplateLink = "$Recommend_Template_Link";
        String campusURL = "$CampusLink";
        String structureURL = "$StructureLink";
        String floorURL = "$FloorLink";
        String roomURL = "$RoomLink";
        String clarificationLink = "$ClarificationLink";
        try {
            if (HdServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
                requestURL = "<a href='$RequestLink'>$RequestLink</a>";
                requestApprovalLink = "<a href='$ApprovalLink'>$ApprovalLink</a>";
                problemURL = "<a href='$ProblemLink'>$ProblemLink</a>";
                changeURL = "<a href='$ChangeLink'>$ChangeLink</a>";
                changeApprovalLink = "<a href='$ApprovalLink'>$ApprovalLink</a>";
                solutionURL = "<a href='$SolutionLink'>$SolutionLink</a>";
                // Unlike the other anchors, the close link's visible text is a localized label
                // taken from the bundle rather than the placeholder itself.
                closeRequestURL = "<a href='$RequestCloseLink'>" + bnd.getString("sdp.admin.notificationrules.customize.notify.closerequest") + "</a>";
                requesterMail = "<a href='$RequesterMail'>$RequesterMail</a>";
                taskURL = "<a href='$TaskLink'>$TaskLink</a>";
                associatedModuleURL = "<a href='$AssociatedLink'>$AssociatedLink</a>";
                projectURL = "<a href='$ProjectLink'>$ProjectLink</a>";
                milestoneURL = "<a href='$MileStoneLink'>$MileStoneLink</a>";
                recommendTemplateLink = "<a href='$Recommend_Template_Link'>$Recommend_Template_Link</a>";
                campusURL = "<a href='$CampusLink'>$CampusLink</a>";
                structureURL = "<a href='$StructureLink'>$StructureLink</a>";
                floorURL = "<a href='$FloorLink'>$FloorLink</a>";
                roomURL = "<a href='$RoomLink'>$RoomLink</a>";
                clarificationLink = "<a href='$ClarificationLink'>$ClarificationLink</a>";
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while fetching HTML email configuration.", e);
        }
        // Request-rule types, and approval-level types that appear among the values of
        // RequestMLAUtil.apprLevelNotiftypeMap, return the list from RequestNotificationAPIUtil at
        // once. That skips the signature, SCP and MSP adjustments and the UDF merge below.
        if (RequestNotificationAPIUtil.getInstance().supportedNotifyTypeFromRules().contains(notifType) || RequestMLAUtil.apprLevelNotiftypeMap.containsValue(notifType)) {
            return RequestNotificationAPIUtil.getInstance().getSupportedDollarVariablesBasedOnNotifyType(notifType, bnd, forSubject);
        } else if (notifType.equals("ProblemCreated") || notifType.equals("ProblemCreated_SMS") || notifType.equals("ProblemAssigned") || notifType.equals("ProblemAssigned_SMS") || notifType.equals("IncidentAssociated") || notifType.equals("IncidentDetached") || notifType.equals("ProblemClosed") || notifType.equals("PR_NOT_TECH") || notifType.equals("PR_NOT_REQ") || notifType.equals("PR_NOT_GNRL") || notifType.equals("Problem_Notes_Mention")) {
            // options and values are parallel arrays: the loop further down pairs options[i] with
            // values[i]. They must keep the same length and order. A longer options array throws
            // ArrayIndexOutOfBoundsException, and a reordered one attaches the wrong labels.
            options = new String[]{"$ProblemID", "$CreatedDate", "$DueByDate", "$Title", "$Description", "$Status", "$Priority", "$Urgency", "$Category", "$SubCategory", "$Item", "$ReportedBy", "$Solution", "$WorkAround", "$Symptoms", "$RootCause", "$Impact", "$ImpactDesc", problemURL, "$Technician", "$Site", "$siteDescription", "$siteAddress", "$siteCity", "$sitePostalcode", "$Group"};

            values = new String[]{bnd.getString("sdp.problem.problemId"), bnd.getString("sdp.requests.common.createddate"), bnd.getString("sdp.requests.common.duedate"), bnd.getString("sdp.itil.common.title"), bnd.getString("sdp.common.description"), bnd.getString("sdp.requests.common.status"), bnd.getString("sdp.requests.common.priority"), bnd.getString("sdp.itil.common.urgency"), bnd.getString("sdp.requests.common.category"), bnd.getString("sdp.common.subcategory"), bnd.getString("sdp.common.item"), bnd.getString("sdp.problem.details.requestedby"), bnd.getString("sdp.problem.resolution"), bnd.getString("sdp.problem.workaround"), bnd.getString("sdp.problem.symptoms"), bnd.getString("sdp.problem.rootcause"), bnd.getString("sdp.problem.impact"), bnd.getString("sdp.problem.impactdetails"), bnd.getString("sdp.admin.notification.problem.link"), bnd.getString("sdp.requests.common.technician"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.requests.common.sitedescription"), bnd.getString("sdp.requests.common.siteaddress"), bnd.getString("sdp.requests.common.sitecity"), bnd.getString("sdp.requests.common.sitepostalcode"), bnd.getString("sdp.common.queue")};
            try {
                // For the problem, change, task and project modules, getUserDefinedFields returns
                // column names at index 1 and labels at index 3. Only a non-empty result replaces
                // the UDF arrays, and a failure just leaves them null.
                Vector UDF_FIELDS = HdServiceDeskUtil.getInstance().getUserDefinedFields("Problem_Fields");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(3);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while geting Udf names.", ev);
            }
            if (notifType.equals("Problem_Notes_Mention")) {
                // Extra entries such as these go straight into map instead of options. They join
                // the options pairs when the loop below copies those into the same map.
                map.put("$NoteMadeBy", bnd.getString("sdp.requests.common.notemaker"));
                map.put("$NoteTime", bnd.getString("sdp.requests.common.notetime"));
                map.put("$NoteDesc", bnd.getString("sdp.requests.common.notedesc"));
            }
        } else if (notifType.equals("Campus_Edit")) {
            // The four space-edit types share one shape. The subject list omits the entity link,
            // and UDFs come from SpaceUtil, where labels sit at index 0 rather than index 3.
            if (forSubject) {
                options = new String[]{"${name}", "${Description}"};
                values = new String[]{bnd.getString("sdp.campus.name.label"), bnd.getString("sdp.common.description")};
            } else {
                options = new String[]{"${name}", "${Description}", campusURL};
                values = new String[]{bnd.getString("sdp.campus.name.label"), bnd.getString("sdp.common.description"), bnd.getString("sdp.campus.field.link")};
            }
            try {
                Vector UDF_FIELDS = SpaceUtil.getSpaceUserDefinedFieldsBasedOnModule("space_campus");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(0);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while getting Campus Udf names.", ev);
            }
        } else if (notifType.equals("Structure_Edit")) {
            if (forSubject) {
                options = new String[]{"${name}", "${Description}"};
                values = new String[]{bnd.getString("sdp.structure.name.label"), bnd.getString("sdp.common.description")};
            } else {
                options = new String[]{"${name}", "${Description}", structureURL};
                values = new String[]{bnd.getString("sdp.structure.name.label"), bnd.getString("sdp.common.description"), bnd.getString("sdp.structure.field.link")};
            }
            try {
                Vector UDF_FIELDS = SpaceUtil.getSpaceUserDefinedFieldsBasedOnModule("space_structure");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(0);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while getting Structure Udf names.", ev);
            }
        } else if (notifType.equals("Floor_Edit")) {
            if (forSubject) {
                options = new String[]{"${name}", "${Description}"};
                values = new String[]{bnd.getString("sdp.floor.name.label"), bnd.getString("sdp.common.description")};
            } else {
                options = new String[]{"${name}", "${Description}", floorURL};
                values = new String[]{bnd.getString("sdp.floor.name.label"), bnd.getString("sdp.common.description"), bnd.getString("sdp.floor.field.link")};
            }
            try {
                Vector UDF_FIELDS = SpaceUtil.getSpaceUserDefinedFieldsBasedOnModule("space_floor");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(0);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while getting Floor Udf names.", ev);
            }
        } else if (notifType.equals("Room_Edit")) {
            if (forSubject) {
                options = new String[]{"${name}", "${Description}"};
                values = new String[]{bnd.getString("sdp.room.name.label"), bnd.getString("sdp.common.description")};
            } else {
                options = new String[]{"${name}", "${Description}", roomURL};
                values = new String[]{bnd.getString("sdp.room.name.label"), bnd.getString("sdp.common.description"), bnd.getString("sdp.room.field.link")};
            }
            try {
                Vector UDF_FIELDS = SpaceUtil.getSpaceUserDefinedFieldsBasedOnModule("space_room");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(0);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while getting Room Udf names.", ev);
            }
        } else if (notifType.equals("Change_Status") || notifType.equals("ChangeCreated") || notifType.equals("Change_Status_Default") || notifType.equals("Change_Notes_Mention") || notifType.equals("ChangeCreated_SMS")
                || notifType.equals("ChangeAssigned") || notifType.equals("ChangeAssigned_SMS") || notifType.equals("ProblemAssociated") || notifType.equals("ProblemDetached") || notifType.equals("ChangeClosed") || notifType.equals("Approval_Change") || notifType.equals("Notify_Change")
                || notifType.equals("ApproveAction_Change") || notifType.equals("ChangeIncidentAssociated") || notifType.equals("ChangeIncidentDetached") || notifType.equals("Change_SLA") || notifType.equals("ChangeRoleRemoval") || notifType.equals("ProjectAssociated") || notifType.equals("ProjectDetached") || notifType.equals("Notify_Project_onChange_Closed_Cancelled_Rejected")
                || notifType.equals("Notify_Project_onChange_Deletion") || notifType.equals("Change_Edit")) {
            // Change types fill map directly and leave options null, so the options loop below
            // adds nothing for them. Release and timesheet types work the same way.
            map.put("$ChangeID", bnd.getString("sdp.change.changeId"));
            map.put("$CreatedTime", bnd.getString("sdp.change.createdtime"));
            map.put("$ScheduledStartTime", bnd.getString("sdp.common.scheduledstarttime"));
            map.put("$ScheduledEndTime", bnd.getString("sdp.tasks.ScheduledEndTime"));
            map.put("$CompletedTime", bnd.getString("sdp.change.completedtime"));
            map.put("$Title", bnd.getString("sdp.itil.common.title"));
            map.put("$Description", bnd.getString("sdp.common.description"));
            map.put("$Priority", bnd.getString("sdp.requests.common.priority"));
            map.put("$Urgency", bnd.getString("sdp.itil.common.urgency"));
            map.put("$ChangeType", bnd.getString("sdp.home.globalview.changetype"));
            map.put("$Category", bnd.getString("sdp.requests.common.category"));
            map.put("$SubCategory", bnd.getString("sdp.common.subcategory"));
            map.put("$Item", bnd.getString("sdp.common.item"));
            map.put("$BackOut", bnd.getString("sdp.change.backout"));
            map.put("$Impact", bnd.getString("sdp.change.impact"));
            map.put("$ImpactDesc", bnd.getString("sdp.problem.impactdetails"));
            map.put("$Site", bnd.getString("sdp.requests.common.site"));
            map.put("$siteDescription", bnd.getString("sdp.requests.common.sitedescription"));
            map.put("$siteAddress", bnd.getString("sdp.requests.common.siteaddress"));
            map.put("$siteCity", bnd.getString("sdp.requests.common.sitecity"));
            map.put("$sitePostalcode", bnd.getString("sdp.requests.common.sitepostalcode"));
            map.put("$Group", bnd.getString("sdp.common.queue"));
            map.put("$StageName", bnd.getString("sdp.admin.change.stage"));
            map.put("$StatusName", bnd.getString("sdp.admin.change.status"));
            map.put("$RollOut", bnd.getString("sdp.change.rollout"));
            map.put("$CheckList", bnd.getString("sdp.change.checklist"));
            map.put("$SLAName", bnd.getString("sdp.change.sla.slaName"));
            map.put("$Review", bnd.getString("sdp.change.review"));
            map.put("$Risk", bnd.getString("sdp.admin.change.risk"));
            map.put("$UATDescription", bnd.getString("change.stage.uat.description"));
            map.put("$UATScheduledStartTime", bnd.getString("change.stage.uat.scheduledstart"));
            map.put("$UATScheduledEndTime", bnd.getString("change.stage.uat.scheduledend"));
            map.put("$UATActualStartTime", bnd.getString("change.stage.uat.actualstart"));
            map.put("$UATActualEndTime", bnd.getString("change.stage.uat.actualend"));
            map.put("$ReleaseDescription", bnd.getString("change.stage.release.description"));
            map.put("$ReleaseScheduledStartTime", bnd.getString("change.stage.release.scheduledstart"));
            map.put("$ReleaseScheduledEndTime", bnd.getString("change.stage.release.scheduledend"));
            map.put("$ReleaseActualStartTime", bnd.getString("change.stage.release.actualstart"));
            map.put("$ReleaseActualEndTime", bnd.getString("change.stage.release.actualend"));

            if ("ApproveAction_Change".equals(notifType)) {
                map.put("$ApproveStatus", bnd.getString("sdp.common.approvalstatus"));
                map.put("$ActedOn", bnd.getString("sdp.admin.notification.actedon"));
                map.put("$ApproveComments", bnd.getString("sdp.solution.approvals.approvecomments"));
                map.put("$ApprovalSentTo", bnd.getString("sdp.approve.approvalsentto"));
                map.put("$SentOn", bnd.getString("sdp.approve.approval.senton"));
            }

            // Status comments and setter are offered only for the two change status types. The SLA
            // and note-mention extras below are limited to their own types in the same way.
            if ("Change_Status".equals(notifType) || "Change_Status_Default".equals(notifType)) {
                map.put("$StatusComments", bnd.getString("sdp.change.statuscomments"));
                map.put("$StatusSetBy", bnd.getString("sdp.change.statussetby"));
            }

            if ("Change_SLA".equals(notifType)) {
                map.put("$SLAEscLevel", bnd.getString("sdp.change.sla.slaEscLevel"));
                map.put("$SLAEscTime", bnd.getString("sdp.change.sla.slaEscTime"));
            }

            if ("Change_Notes_Mention".equals(notifType)) {
                map.put("$NoteMadeBy", bnd.getString("sdp.requests.common.notemaker"));
                map.put("$NoteTime", bnd.getString("sdp.requests.common.notetime"));
                map.put("$NoteDesc", bnd.getString("sdp.requests.common.notedesc"));
            }

            try {
                Vector UDF_FIELDS = HdServiceDeskUtil.getInstance().getUserDefinedFields("Change_Fields");
                if (UDF_FIELDS != null && UDF_FIELDS.size() > 0) {
                    Vector columnNames = (Vector) UDF_FIELDS.get(1);
                    Vector lableNames = (Vector) UDF_FIELDS.get(3);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while geting Udf names.", ev);
            }
            // Body-only entries: links, downtime, roles, services, requester contact fields and
            // associated requests are left out of subject lists.
            if (!forSubject) {
                map.put(changeURL, bnd.getString("sdp.admin.notification.change.link"));
                map.put("$Downtime", bnd.getString("sdp.change.downtime"));
                map.put("$ChangeRoles", bnd.getString("sdp.admin.change.allchangeroles"));
                map.put("$Services", bnd.getString("sdp.itil.common.serviceaffected"));
                map.put("$change_requester.email_id", bnd.getString("notification.change.requester.email"));
                map.put("$change_requester.mobile", bnd.getString("notification.change.requester.mobile"));
                map.put("$change_requester.phone", bnd.getString("notification.change.requester.phone"));
                map.put("$change_requester.reporting_to", bnd.getString("notification.change.requester.manager"));
                map.put("$associated_requests", bnd.getString("notification.change.associated.requests"));

                // change notification email fields
                try {
                    // $ReasonForChange is added first. If isModuleEnabled or
                    // getActiveChangeRolesVariables then throws, the Assets and role placeholders
                    // are lost but this one stays.
                    map.put("$ReasonForChange", bnd.getString("sdp.admin.change.reasonforchange"));
                    if (ServiceDeskUtil.getInstance().isModuleEnabled("Assets")) {
                        map.put("$Assets", bnd.getString("sdp.itil.common.asset"));
                    }

                    Map<String, String> roleMap = getActiveChangeRolesVariables();
                    map.putAll(roleMap);

                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while adding notification variables", e);
                }

                if ("Notify_Change".equals(notifType) || "Approval_Change".equals(notifType)) {
                    map.put("$EmailSignature", bnd.getString("sdp.msp.notification.mailSignature"));
                }

                if ("Approval_Change".equals(notifType)) {
                    map.put("$Submitter", bnd.getString("sdp.admin.notification.cabapprovalsubmitter"));
                }

                if ("Change_Edit".equals(notifType)) {
                    map.put("$EditedFields", bnd.getString("sdp.change.notification.editedFieds"));
                }

                if ("Approval_Change".equals(notifType)) {
                    map.put(changeApprovalLink, bnd.getString("sdp.admin.notification.approvallink"));
                    map.put("$ApprovalLevel", bnd.getString("common.approvallevel"));
                }

            }

            if (notifType.equals("ProjectAssociated") || notifType.equals("ProjectDetached") || notifType.equals("Notify_Project_onChange_Closed_Cancelled_Rejected")) {
                map.put("$AssocProjectID", bnd.getString("sdp.admin.changenotification.projectid"));
                map.put("$AssocProjectTitle", bnd.getString("sdp.admin.changenotification.projecttitle"));
                map.put("$AssocProjectCode", bnd.getString("sdp.admin.changenotification.projectcode"));
            }
            // For project deletion, the project fields are added and the change link is removed.
            // changeURL is the same variable used when the link was put, so the removal matches
            // the key in either its plain or its anchor form.
            if (notifType.equals("Notify_Project_onChange_Deletion")) {
                map.put("$AssocProjectID", bnd.getString("sdp.admin.changenotification.projectid"));
                map.put("$AssocProjectTitle", bnd.getString("sdp.admin.changenotification.projecttitle"));
                map.put("$AssocProjectCode", bnd.getString("sdp.admin.changenotification.projectcode"));
                map.remove(changeURL);

            }

        } else if (notifType.equals("Notify_Release") || notifType.equals("Approval_Release") || notifType.equals("Notify_Release_NoteAddition") || notifType.equals("ReleaseStatus_E-Mail_Default") || notifType.equals("Release_RoleAssigned") || notifType.equals("ReleaseRoleRemoved") || notifType.equals("Release_Updated") || notifType.equals("Release_ChangeAssociated") || notifType.equals("Release_ChangeDissociated") || notifType.equals("Release_ProjectAssociated") || notifType.equals("Release_ProjectDissociated")) {
            // Release placeholders are built entirely by ReleaseUtil, with the bundle, type and
            // subject flag passed through.
            map.putAll(ReleaseUtil.getInstance().getReleaseVariables(bnd, notifType, forSubject));
        } else if (notifType.equals("NotifyAssocEntity_AllTask_Close") || notifType.equals("NotifyAssocEntity_TasksOverdue") || notifType.equals("NotifyOwner_TasksOverdue")
                || notifType.equals("Task_Assign") || notifType.equals("Notify_Task_Reassign") || notifType.equals("Notify_Task_Rescheduled") || notifType.equals("Notify_Task_Worklog") || notifType.equals("Notify_DepTasks_Overdue") || notifType.equals("NotifyAssocEntity_TaskRescheduled") || notifType.equals("NotifyAssocEntity_Task_Close") || notifType.equals("TaskCloseDepNotify_E-Mail") || notifType.equals("TaskCloseDepGroupNotify") || notifType.equals("Task_GroupAssign") || notifType.equals("TaskReminder_Notify")) {
            // Task types offer the same list for subject and body, except that the body adds
            // $TaskDescription after $ActualEnd. The values array adds the matching
            // "sdp.common.desc" label at the same position, so the two arrays stay aligned.
            if (forSubject) {
                options = new String[]{"$TaskId", "$TaskTitle", "$Owner", "$Group", "$Status", "$Priority", "$TaskType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ParentProperties", "$TaskComments", taskURL, "$AssociatedModule", "$AssociatedID", "$AssociatedTitle", "$AssociatedOwner", associatedModuleURL, "$AdditionalCost", "$PercentageOfComplition", "$CreatedDate", "$CreatedBy", "$EstimatedEffort"};

                values = new String[]{bnd.getString("sdp.task.taskid"), bnd.getString("sdp.itil.common.title"), bnd.getString("sdp.common.owner"), bnd.getString("sdp.common.queue"), bnd.getString("sdp.tasks.Status"), bnd.getString("sdp.requests.common.priority"), bnd.getString("sdp.project.taskattribute.tasktype"), bnd.getString("sdp.tasks.ScheduledStartTime"), bnd.getString("sdp.tasks.ScheduledEndTime"), bnd.getString("sdp.tasks.ActualStartTime"), bnd.getString("sdp.tasks.ActualEndTime"), bnd.getString("task.template.reqprops.parentproperties"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.common.tasklink"), bnd.getString("sdp.tasks.associatedmodule"), bnd.getString("sdp.tasks.associatedid"), bnd.getString("sdp.tasks.associatedtitle"), bnd.getString("sdp.tasks.associatedowner"), bnd.getString("sdp.tasks.associatedlink"), bnd.getString("sdp.project.taskattribute.addtionalcost"), bnd.getString("sdp.project.taskattribute.perofcompletion"), bnd.getString("sdp.requests.common.createddate"), bnd.getString("sdp.requests.viewrequest.createdby"), bnd.getString("sdp.project.taskattribute.estimatedeffort")};
            } else {
                options = new String[]{"$TaskId", "$TaskTitle", "$Owner", "$Group", "$Status", "$Priority", "$TaskType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$TaskDescription", "$ParentProperties", "$TaskComments", taskURL, "$AssociatedModule", "$AssociatedID", "$AssociatedTitle", "$AssociatedOwner", associatedModuleURL, "$AdditionalCost", "$PercentageOfComplition", "$CreatedDate", "$CreatedBy", "$EstimatedEffort"};
                values = new String[]{bnd.getString("sdp.task.taskid"), bnd.getString("sdp.itil.common.title"), bnd.getString("sdp.common.owner"), bnd.getString("sdp.common.queue"), bnd.getString("sdp.tasks.Status"), bnd.getString("sdp.requests.common.priority"), bnd.getString("sdp.project.taskattribute.tasktype"), bnd.getString("sdp.tasks.ScheduledStartTime"), bnd.getString("sdp.tasks.ScheduledEndTime"), bnd.getString("sdp.tasks.ActualStartTime"), bnd.getString("sdp.tasks.ActualEndTime"), bnd.getString("sdp.common.desc"), bnd.getString("task.template.reqprops.parentproperties"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.common.tasklink"), bnd.getString("sdp.tasks.associatedmodule"), bnd.getString("sdp.tasks.associatedid"), bnd.getString("sdp.tasks.associatedtitle"), bnd.getString("sdp.tasks.associatedowner"), bnd.getString("sdp.tasks.associatedlink"), bnd.getString("sdp.project.taskattribute.addtionalcost"), bnd.getString("sdp.project.taskattribute.perofcompletion"), bnd.getString("sdp.requests.common.createddate"), bnd.getString("sdp.requests.viewrequest.createdby"), bnd.getString("sdp.project.taskattribute.estimatedeffort")};
            }
            try {
                // Task UDF table names come from MDHSettings.getDynamicTableName, the same lookup
                // getBaseWorkOrderQuery uses for its dynamic tables.
                Vector udf_fields = HdServiceDeskUtil.getInstance().getUserDefinedFields(MDHSettings.getInstance().getDynamicTableName("Task_Fields"));
                if (udf_fields != null && udf_fields.size() > 0) {
                    Vector columnNames = (Vector) udf_fields.get(1);
                    Vector lableNames = (Vector) udf_fields.get(3);
                    udf_Lables = lableNames.toArray();
                    udf_Columns = columnNames.toArray();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while geting Udf names.", ex);
            }
        } else if (notifType.equals("Notify_Project_MileStoneReScheduled") || notifType.equals("Notify_MileStoneReScheduled") || notifType.equals("Notify_MileStoneAssign") || notifType.equals("Notify_MileStoneReAssign") || notifType.equals("Notify_MileStoneClose") || notifType.equals("Notify_AllMileStoneClose") || notifType.equals("Notify_Project_MileStoneProjectionChanged") || notifType.equals("Notify_MileStoneOverDue") || notifType.equals("Notify_ProjectAssign") || notifType.equals("Notify_ProjectReAssign") || notifType.equals("Notify_ProjectCommets") || notifType.equals("Notify_Change_ProjectClosed_Cancelled") || notifType.equals("Notify_Project_ChangeReject_Closed") || notifType.equals("Notify_Change_to_project_association") || notifType.equals("Notify_Change_to_project_dissociation") || notifType.equals("Notify_Change_on_project_deletion") || notifType.contains("comment-mention") || notifType.contains("comment-reply")) {
            if (notifType.equals("Notify_ProjectAssign") || notifType.equals("Notify_ProjectReAssign") || notifType.equals("Notify_ProjectCommets")) {
                if (forSubject) {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment", projectURL};
                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.projectattribute.projectlink")};
                } else {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$Description", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment", projectURL};
                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.projectattribute.description"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.projectattribute.projectlink")};
                }
                try {
                    Vector udf_fields = HdServiceDeskUtil.getInstance().getUserDefinedFields(MDHSettings.getInstance().getDynamicTableName("Project_Fields"));
                    if (udf_fields != null && udf_fields.size() > 0) {
                        Vector columnNames = (Vector) udf_fields.get(1);
                        Vector lableNames = (Vector) udf_fields.get(3);
                        udf_Lables = lableNames.toArray();
                        udf_Columns = columnNames.toArray();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while geting Udf names.", ex);
                }
            } else if (notifType.contains("comment-mention") || notifType.contains("comment-reply")) {
                // Comment types use a single list for subject and body, and no UDF placeholders
                // are added for them.
                options = new String[]{"$Username", "$CommentId", "$ParentCommentId", "$ParentCommentOwner", "$CreatedTime", "$Entity", "$EntityTitle", "$ParentEntity", "$ParentEntityTitle", "$CommentOwner", "$EntityLink", "$EntityOwner", "$Comment", "$ParentComment", "$EntityId"};
                values = new String[]{bnd.getString("com.me.admin.telephony.user.name"), bnd.getString("sdp.comment.comment.id"), bnd.getString("sdp.comment.parentcomment.id"), bnd.getString("sdp.comment.parentcomment.owner"), bnd.getString("sdp.project.taskattribute.createddate"), bnd.getString("sdp.comment.entity"), bnd.getString("sdp.comment.entity.title"), bnd.getString("sdp.comment.parententity"), bnd.getString("sdp.comment.parententity.title"), bnd.getString("sdp.comment.owner"), bnd.getString("sdp.comment.entity.link"), bnd.getString("sdp.comment.entity.owner"), bnd.getString("sdp.project.projectattribute.comment"), bnd.getString("sdp.comment.parentcomment"), bnd.getString("sdp.tasks.associatedid")};
            } else if ("Notify_Change_ProjectClosed_Cancelled".equals(notifType) || "Notify_Project_ChangeReject_Closed".equals(notifType) || "Notify_Change_to_project_association".equals(notifType) || "Notify_Change_to_project_dissociation".equals(notifType)) {
                if (forSubject) {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$AssocChangeID", "$AssocChangeTitle", "$AssocChangeStatus", "$AssocChangeStage", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment", projectURL};

                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.associatedchangeid"), bnd.getString("sdp.project.associatedchangetitle"), bnd.getString("sdp.project.associatedchangestatus"), bnd.getString("sdp.project.associatedchangestage"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.projectattribute.projectlink")};
                } else {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$Description", "$AssocChangeID", "$AssocChangeTitle", "$AssocChangeStatus", "$AssocChangeStage", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment", projectURL};

                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.projectattribute.description"), bnd.getString("sdp.project.associatedchangeid"), bnd.getString("sdp.project.associatedchangetitle"), bnd.getString("sdp.project.associatedchangestatus"), bnd.getString("sdp.project.associatedchangestage"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.projectattribute.projectlink")};
                }
                try {
                    Vector udf_fields = HdServiceDeskUtil.getInstance().getUserDefinedFields(MDHSettings.getInstance().getDynamicTableName("Project_Fields"));
                    if (udf_fields != null && udf_fields.size() > 0) {
                        Vector columnNames = (Vector) udf_fields.get(1);
                        Vector lableNames = (Vector) udf_fields.get(3);
                        udf_Lables = lableNames.toArray();
                        udf_Columns = columnNames.toArray();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while geting Udf names.", ex);
                }
            } else if ("Notify_Change_on_project_deletion".equals(notifType)) {
                // Project-deletion notices to changes mirror the association lists above but
                // without the project link.
                if (forSubject) {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$AssocChangeID", "$AssocChangeTitle", "$AssocChangeStatus", "$AssocChangeStage", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment"};

                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.associatedchangeid"), bnd.getString("sdp.project.associatedchangetitle"), bnd.getString("sdp.project.associatedchangestatus"), bnd.getString("sdp.project.associatedchangestage"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments")};
                } else {
                    options = new String[]{"$ProjectID", "$ProjectCode", "$Title", "$Description", "$AssocChangeID", "$AssocChangeTitle", "$AssocChangeStatus", "$AssocChangeStage", "$Status", "$Owner", "$Priority", "$ProjectType", "$ScheduleStart", "$ScheduleEnd", "$ActualStart", "$ActualEnd", "$ProjectEnd", "$EstimatedHours", "$ActualHours", "$EstimatedCost", "$ActualCost", "$CreatedBy", "$CreatedTime", "$Site", "$Comment"};

                    values = new String[]{bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.project.projectattribute.title"), bnd.getString("sdp.project.projectattribute.description"), bnd.getString("sdp.project.associatedchangeid"), bnd.getString("sdp.project.associatedchangetitle"), bnd.getString("sdp.project.associatedchangestatus"), bnd.getString("sdp.project.associatedchangestage"), bnd.getString("sdp.project.projectattribute.statusid"), bnd.getString("sdp.project.projectattribute.ownerid"), bnd.getString("sdp.project.projectattribute.priorityid"), bnd.getString("sdp.project.projectattribute.projecttypeid"), bnd.getString("sdp.project.projectattribute.scheduledstarttime"), bnd.getString("sdp.project.projectattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.actualstarttime"), bnd.getString("sdp.project.projectattribute.actualendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.projectattribute.estimatedhours"), bnd.getString("sdp.project.projectattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.estimatedcost"), bnd.getString("sdp.project.projectattribute.tot_taskhours_cost"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.requests.common.site"), bnd.getString("sdp.common.comments")};
                }
                try {
                    Vector udf_fields = HdServiceDeskUtil.getInstance().getUserDefinedFields(MDHSettings.getInstance().getDynamicTableName("Project_Fields"));
                    if (udf_fields != null && udf_fields.size() > 0) {
                        Vector columnNames = (Vector) udf_fields.get(1);
                        Vector lableNames = (Vector) udf_fields.get(3);
                        udf_Lables = lableNames.toArray();
                        udf_Columns = columnNames.toArray();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while geting Udf names.", ex);
                }

            } else if (notifType.equals("Notify_MileStoneAssign") || notifType.equals("Notify_MileStoneReAssign") || notifType.equals("Notify_MileStoneClose") || notifType.equals("Notify_AllMileStoneClose") || notifType.equals("Notify_MileStoneOverDue") || notifType.equals("Notify_Project_MileStoneReScheduled") || notifType.equals("Notify_MileStoneReScheduled") || notifType.equals("Notify_Project_MileStoneProjectionChanged")) {
                if (forSubject) {
                    options = new String[]{"$MileStoneID", "$Title", "$ProjectID", "$ProjectCode", "$ProjectTitle", "$ProjectOwner", "$ScheduleStart", "$ScheduleEnd", "$ProjectEnd", "$ActualStart", "$ActualEnd", "$Status", "$Owner", "$Priority", "$EstimatedHours", "$ActualHours", "$CreatedBy", "$CreatedTime", "$Comment", milestoneURL, projectURL};
                    values = new String[]{bnd.getString("sdp.project.milestoneattribute.milestoneid"), bnd.getString("sdp.project.milestoneattribute.title"), bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.milestone.assocprojecttitle"), bnd.getString("sdp.milestone.assocprojectowner"), bnd.getString("sdp.project.milestoneattribute.scheduledstarttime"), bnd.getString("sdp.project.milestoneattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.milestoneattribute.actualstarttime"), bnd.getString("sdp.project.milestoneattribute.actualendtime"), bnd.getString("sdp.project.milestoneattribute.statusid"), bnd.getString("sdp.project.milestoneattribute.ownerid"), bnd.getString("sdp.project.milestoneattribute.priorityid"), bnd.getString("sdp.project.milestoneattribute.estimatedhours"), bnd.getString("sdp.project.milestoneattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.milestoneattribute.milestonelink"), bnd.getString("sdp.project.projectattribute.projectlink")};
                } else {
                    options = new String[]{"$MileStoneID", "$Title", "$Description", "$ProjectID", "$ProjectCode", "$ProjectTitle", "$ProjectOwner", "$ScheduleStart", "$ScheduleEnd", "$ProjectEnd", "$ActualStart", "$ActualEnd", "$Status", "$Owner", "$Priority", "$EstimatedHours", "$ActualHours", "$CreatedBy", "$CreatedTime", "$Comment", milestoneURL, projectURL};
                    values = new String[]{bnd.getString("sdp.project.milestoneattribute.milestoneid"), bnd.getString("sdp.project.milestoneattribute.title"), bnd.getString("sdp.project.milestoneattribute.description"), bnd.getString("sdp.project.projectid"), bnd.getString("sdp.project.projectattribute.projectcode"), bnd.getString("sdp.milestone.assocprojecttitle"), bnd.getString("sdp.milestone.assocprojectowner"), bnd.getString("sdp.project.milestoneattribute.scheduledstarttime"), bnd.getString("sdp.project.milestoneattribute.scheduledendtime"), bnd.getString("sdp.project.projectattribute.projectedend"), bnd.getString("sdp.project.milestoneattribute.actualstarttime"), bnd.getString("sdp.project.milestoneattribute.actualendtime"), bnd.getString("sdp.project.milestoneattribute.statusid"), bnd.getString("sdp.project.milestoneattribute.ownerid"), bnd.getString("sdp.project.milestoneattribute.priorityid"), bnd.getString("sdp.project.milestoneattribute.estimatedhours"), bnd.getString("sdp.project.milestoneattribute.actualtaskhours"), bnd.getString("sdp.project.projectattribute.createdby"), bnd.getString("sdp.project.projectattribute.createddate"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.project.milestoneattribute.milestonelink"), bnd.getString("sdp.project.projectattribute.projectlink")};
                }
            }
        } else if (notifType.equals("Announcement_Notify")) {
            options = new String[]{"$StartDate", "$EndDate", "$AnnouncementTitle", "$CreatedBy", "$AnnouncementDescription", "$Priority", "$AnnouncementType", "$ServicesInvolved"};
            values = new String[]{bnd.getString("sdp.common.startdate"), bnd.getString("sdp.common.enddate"), bnd.getString("sdp.itil.common.title"), bnd.getString("sdp.reports.customReport.createdby"), bnd.getString("sdp.common.desc"), bnd.getString("sdp.requests.common.priority"), bnd.getString("announcement.type"), bnd.getString("services.involved.label")};
        } else if (notifType.equals("Notify_ApproveSolution") || notifType.equals("NotifyAdd_UpdateSolution") || notifType.equals("Notify_NewApprovedSolution") || notifType.equals("AcknowledgeUserSolution") || notifType.equals("NotifySolutionOwner_ReviewDate") || notifType.equals("NotifySolutionOwner_ExpiryDate")) {
            // Solution types, like the announcement and leave types, use one list for both subject
            // and body, and have no UDF lookup.
            options = new String[]{"$Created_By", "$LastUpdated_By", "$Title", "$TopicName", "$Public/Private", "$SolutionId", solutionURL, "$No_Of_Hits", "$CreatedTime", "$LastUpdatedTime", "$SolutionStatus", "$SolutionComments", "$Comments_By", "$Commented_On", "$Solution_Owner", "$Review_Date", "$Expiry_Date"};
            values = new String[]{bnd.getString("sdp.requests.viewrequest.createdby"), bnd.getString("sdp.solutions.newsolution.updatedby"), bnd.getString("sdp.itil.common.title"), bnd.getString("sdp.solutions.newtopic.name"), bnd.getString("sdp.solution.notificationfeilds.public/private"), bnd.getString("sdp.solution.notificationfeilds.solutionid"), bnd.getString("sdp.solution.notificationfeilds.solutionlink"), bnd.getString("sdp.solution.notificationfeilds.noofhits"), bnd.getString("sdp.solutions.newsolution.createdon"), bnd.getString("sdp.solutions.newsolution.updatedon"), bnd.getString("sdp.solution.notificationfeilds.solutionstatus"), bnd.getString("sdp.solution.notificationfeilds.solstatuscomment"), bnd.getString("sdp.solution.notificationfeilds.commentedby"), bnd.getString("sdp.solution.notificationfeilds.commentson"), bnd.getString("sdp.solution.owner"), bnd.getString("sdp.solution.review.date"), bnd.getString("sdp.inventory.detailAsset.expiryDate")};
        } else if (notifType.equals("ApplyLeaveNotification_E-mail")) {
            options = new String[]{"$AppliedBy", "$AppliedFor", "$LeaveType", "$AppliedDate", "$LeaveDuration", "$Comments", "$Queue"};
            values = new String[]{bnd.getString("sdp.leave.apply.appliedby"), bnd.getString("sdp.leave.apply.appliedfor"), bnd.getString("sdp.leave.leavetype"), bnd.getString("sdp.leave.apply.createddate"), bnd.getString("sdp.leave.leaveduration"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.leave.queue")};
        } else if (notifType.equals("CancelLeaveNotification_E-mail")) {
            options = new String[]{"$CancelledBy", "$CancelledFor", "$LeaveType", "$CancelledDate", "$LeaveDuration", "$Comments", "$Queue"};
            values = new String[]{bnd.getString("sdp.leave.cancel.cancelledby"), bnd.getString("sdp.leave.cancel.cancelledfor"), bnd.getString("sdp.leave.leavetype"), bnd.getString("sdp.leave.cancel.cancelleddate"), bnd.getString("sdp.leave.leaveduration"), bnd.getString("sdp.common.comments"), bnd.getString("sdp.leave.queue")};
        } else if (notifType.startsWith(SDUtil.emailBusinessRuleStr) || notifType.startsWith(SDUtil.smsBusinessRuleStr)) {
            try {
                ArrayList<String> brOptionsList = new ArrayList<>();
                brOptionsList.add("$BusinessRuleName");
                brOptionsList.add("$RequestId");
                brOptionsList.add("$CreatedDate");
                brOptionsList.add("$DueByDate");
                brOptionsList.add("$Title");
                brOptionsList.add("$Description");
                brOptionsList.add("$Status");
                brOptionsList.add("$Priority");
                brOptionsList.add("$Mode");
                brOptionsList.add("$Level");
                brOptionsList.add("$Category");
                brOptionsList.add("$SubCategory");
                brOptionsList.add("$Item");
                brOptionsList.add("$Group");
                brOptionsList.add("$RequesterName");
                brOptionsList.add("$FirstName");
                brOptionsList.add("$LastName");
                brOptionsList.add("$MiddleName");
                brOptionsList.add(requesterMail);
                brOptionsList.add("$RequesterMobile");
                brOptionsList.add("$RequesterPhone");
                brOptionsList.add("$RequesterDepartment");
                brOptionsList.add("$Resolution");
                brOptionsList.add("$SLAName");
                brOptionsList.add(requestURL);
                brOptionsList.add("$ProductName");
                brOptionsList.add("$Technician");
                brOptionsList.add("$RequestType");
                brOptionsList.add("$DueResponseTime");
                brOptionsList.add("$OBOUserName");
                brOptionsList.add("$CreatedBy");
                brOptionsList.add("$ITService");
                brOptionsList.add("$Urgency");
                brOptionsList.add("$Impact");
                brOptionsList.add("$ImpactDetails");
                if (ServiceDeskUtil.getInstance().isModuleEnabled("Assets")) {
                    brOptionsList.add("$CIName");
                }
                brOptionsList.add(closeRequestURL);
                brOptionsList.add(requestAge);

                ArrayList<String> brValuesArray = new ArrayList<>();
                brValuesArray.add(bnd.getString("sdp.admin.brule.name"));
                brValuesArray.add(bnd.getString("sdp.requests.common.requestid"));
                brValuesArray.add(bnd.getString("sdp.requests.common.createddate"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.duebydate"));
                brValuesArray.add(bnd.getString("sdp.requests.common.title"));
                brValuesArray.add(bnd.getString("sdp.requests.common.desc"));
                brValuesArray.add(bnd.getString("sdp.requests.common.status"));
                brValuesArray.add(bnd.getString("sdp.requests.common.priority"));
                brValuesArray.add(bnd.getString("sdp.requests.common.mode"));
                brValuesArray.add(bnd.getString("sdp.requests.common.level"));
                brValuesArray.add(bnd.getString("sdp.requests.common.category"));
                brValuesArray.add(bnd.getString("sdp.common.subcategory"));
                brValuesArray.add(bnd.getString("sdp.common.item"));
                brValuesArray.add(bnd.getString("sdp.requests.common.queue"));
                brValuesArray.add(bnd.getString("sdp.requests.common.reqname"));
                brValuesArray.add(bnd.getString("sdp.requests.common.firstName"));
                brValuesArray.add(bnd.getString("sdp.requests.common.LastName"));
                brValuesArray.add(bnd.getString("sdp.requests.common.MiddleName"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.mail"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.mobile"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.phone"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.department"));
                brValuesArray.add(bnd.getString("sdp.requests.viewrequest.resolution"));
                brValuesArray.add(bnd.getString("sdp.admin.sla.addsla.name"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.requestlink"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.productname"));
                brValuesArray.add(bnd.getString("sdp.requests.common.technician"));
                brValuesArray.add(bnd.getString("sdp.requests.common.requesttype"));
                brValuesArray.add(bnd.getString("sdp.request.details.responsetime"));
                brValuesArray.add(bnd.getString("sdp.common.obouser"));
                brValuesArray.add(bnd.getString("sdp.requests.viewrequest.createdby"));
                brValuesArray.add(bnd.getString("sdp.request.serviceaffected"));
                brValuesArray.add(bnd.getString("sdp.itil.common.urgency"));
                brValuesArray.add(bnd.getString("sdp.problem.impact"));
                brValuesArray.add(bnd.getString("sdp.problem.impactdetails"));
                if (ServiceDeskUtil.getInstance().isModuleEnabled("Assets")) {
                    brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customizetemplate.ciname"));
                }
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.closerequestlink"));
                brValuesArray.add(bnd.getString("sdp.admin.notificationrules.customize.notify.template.requestage"));

                options = brOptionsList.toArray(new String[brOptionsList.size()]);
                values = brValuesArray.toArray(new String[brValuesArray.size()]);
            } catch (Exception ev) {
                logger.log(Level.SEVERE, "Exception while geting Notification fields", ev);
            }
        } else if ((ServiceDeskUtil.isMSPOrSCP() && ServiceDeskUtil.IS_TIMESHEET_ENABLED) && ("notifyTimesheetApprovalToTechnician".equals(notifType) || "notifyTimesheetRejectionToTechnician".equals(notifType) || "notifyTimesheetSubmitToApprover".equals(notifType) || "notifyTimesheetRecallToApprover".equals(notifType))) {
            map.put("$ApproverName", bnd.getString("sdp.approval.approver"));
            map.put("$TechnicianName", bnd.getString("sdp.common.technician"));
            map.put("$TimesheetStartDate", bnd.getString("sdp.common.startdate"));
            map.put("$TimesheetEndDate", bnd.getString("sdp.common.expenddate"));
            if ("notifyTimesheetRejectionToTechnician".equals(notifType)) {
                map.put("$Reason", bnd.getString("sdp.request.edit.reason"));
            }
        } else {
            // Unsupported types return an empty list after a SEVERE log entry.
            logger.log(Level.SEVERE, "This notification type is not currently supported : {0}", notifType);
            return list;
        }
        // For these two types a body list gets $EmailSignature appended to both arrays. For
        // example, the 26 problem options become 27, with the signature at index 26 and its label
        // at the same index in values. A subject list is left as it is.
        if (notifType.equals("PR_NOT_GNRL") || notifType.equals("Notify_ApproveSolution")) {
            if (options == null) {
                logger.log(Level.SEVERE, "This notification type is not currently supported : {0}", notifType);
                return list;
            } else if (!forSubject) {
                int len = options.length;
                String[] temp1 = new String[len + 1];
                String[] temp2 = new String[len + 1];
                for (int j = 0; j < len; j++) {
                    temp1[j] = options[j];
                    temp2[j] = values[j];
                }
                temp1[len] = "$EmailSignature";
                temp2[len] = bnd.getString("sdp.msp.notification.mailSignature");
                options = temp1;
                values = temp2;
            }
        }
        // Copies each options[i] and values[i] pair into map, alongside entries already put there.
        // Under an SCP license the key is first renamed by getOptionName. A key that is already in
        // map keeps the label put last.
        for (int i = 0; (options != null) && (i < options.length); i++) {
            CommonListForm clf = new CommonListForm();
            String optionName = options[i];
            if (ServiceDeskUtil.isSCPLicense()) {
                optionName = MSPFactory.getMSPDeskUtil().getOptionName(optionName);
            }
            clf.setId(optionName);
            clf.setName(values[i]);
            map.put(optionName, values[i]);
        }
        // Approval request, change and release bodies also get the placeholder for the e-mail
        // approval action.
        if (!forSubject && (notifType.startsWith("Approval_Request") || notifType.equals("Approval_Change") || notifType.equals("Approval_Release"))) {
            map.put("$ApprovalEmailAction", bnd.getString("approval.notification.emailaction.info"));
        }

        // Under an SCP license the site, department and OBO placeholders are dropped whichever
        // branch added them.
        if (ServiceDeskUtil.isSCPLicense()) {
            map.remove("$Site");
            map.remove("$siteDescription");
            map.remove("$siteAddress");
            map.remove("$siteCity");
            map.remove("$sitePostalcode");
            map.remove("$RequesterDepartment");
            map.remove("$OBOUserName");
        }
        if (ServiceDeskUtil.isSCPLicense()) {
            // Only map-only branches such as change, release or timesheet reach this point with
            // options null, and under an SCP license their map is replaced by
            // getSCPPlaceholderMap.
            if (options == null || options.length == 0) {
                map = MSPFactory.getMSPDeskUtil().getSCPPlaceholderMap(map);
            }
        }
        if (ServiceDeskUtil.isMSPOrSCP() && !map.isEmpty()) {
            try {
                boolean addAccount = false;
                // Account variables are added when map holds $Site or $TaskId, when the type is in
                // mspVariablesSupportedNotifType, or under an SCP license when the lower-cased
                // type contains none of the listed words. Under an SCP license $Site has already
                // been removed above, so of the two keys only $TaskId counts. For example, SCP
                // with "Notify_Task_Reassign" qualifies.
                if (map.containsKey("$Site") || map.containsKey("$TaskId")) {
                    addAccount = true;
                }

                if (MSPFactory.getMSPDeskUtil().mspVariablesSupportedNotifType().contains(notifType)) {
                    addAccount = true;
                }

                if (ServiceDeskUtil.isSCPLicense()) {
                    String notif_type = notifType.toLowerCase();
                    if (!notif_type.contains("solution") && !notif_type.contains("backupapprover") && !notif_type.contains("leavenotification_e-mail") && !notif_type.contains("announcement_notify") && !notif_type.contains("notify_portalowner") && !notif_type.contains("approval_tech_notification") && !notif_type.contains("timesheet")) {
                        addAccount = true;
                    }
                }

                if (addAccount) {
                    map = MSPFactory.getMSPDeskUtil().addMSPVariables(map, bnd);
                    // $SubAccountName is added only under an SCP license and only when map has no
                    // $TaskId, so task lists never offer it.
                    if (ServiceDeskUtil.isSCPLicense() && !map.containsKey("$TaskId")) {
                        map.put("$SubAccountName", bnd.getString("scp.account.subaccount"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A failed conversion is printed and leaves list as it was, which is empty at this
            // point.
            list = ServiceDeskUtil.getAsArrayList(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // UDF entries are merged after the license steps, so no SCP removal or renaming touches
        // them. Each becomes "$" plus the label, mapped to its column name. For example, label
        // "Cost Center" with column "UDF_CHAR1" becomes the key "$Cost Center" with value
        // "UDF_CHAR1". The list is then rebuilt from the enlarged map.
        if (udf_Lables != null) {
            for (int j = 0; j < udf_Lables.length; j++) {
                CommonListForm clf1 = new CommonListForm();
                clf1.setId("$" + udf_Lables[j].toString());
                clf1.setName(udf_Columns[j].toString());
                logger.log(Level.FINE, "Notification list Column  : {0}", clf1.getId());
                logger.log(Level.FINE, "Notification list Lable : {0}", clf1.getName());
                map.put("$" + udf_Lables[j].toString(), udf_Columns[j].toString());
            }
            try {
                list = ServiceDeskUtil.getAsArrayList(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Returns one placeholder for each role in CMQueryUtil's active change roles map: the key is
     * "$" followed by the role name and the value is the name itself. For example, "Change
     * Manager" gives "$Change Manager". When HTML notifications are enabled, the name in the key
     * is first passed through XSSEncoder.encodeHTML, while the value keeps the raw name.
     */
    public Map<String, String> getActiveChangeRolesVariables() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        Map rolemap = CMQueryUtil.getInstance().getActiveChange_RolesMap(null); //all active and custom change roles row
        for (Iterator roleItr = rolemap.entrySet().iterator(); roleItr.hasNext();) { //role pair traverse
            Map.Entry<Long, String> rolePair = (Map.Entry) roleItr.next();
            String value = rolePair.getValue();
            if (ServiceDeskUtil.getInstance().isHtmlEnabledForNotification()) {
                map.put("$" + XSSEncoder.getInstance().encodeHTML(value), value);
            } else {
                map.put("$" + value, value);
            }
        }
        return map;
    }

    /**
     * Reports whether a column holds a date, so callers can format it as one. The check is
     * case-sensitive, and columnName must not be null.
     */
    public boolean isDateColumn(String columnName) {
        // Any column name containing DATE
        if (columnName.indexOf("DATE") >= 0) {
            return true;
        }
        // Names that hold dates without containing "DATE", such as "DUEBYTIME" or "COMPLETEDTIME",
        // have to be listed here. A column named "REVIEW_DATE" is already accepted by the
        // substring test above.
        String[] dat = new String[]{"CREATEDTIME", "DUEBYTIME", "FROMDATE", "TODATE", "FR_DUETIME", "LEAVEDATE", "CREATEDDATE", "SENT_DATE", "ACTION_DATE", "REPORTEDTIME", "SCHEDULEDSTARTTIME", "SCHEDULEDENDTIME", "DATE_FROM", "DATE_TO", "TASKDATE", "COMPLETEDTIME", "OLA_DUETIME", "UAT_SCHEDULEDSTARTTIME", "UAT_SCHEDULEDENDTIME", "UAT_ACTUALSTARTTIME", "UAT_ACTUALENDTIME", "RELEASE_SCHEDULEDSTARTTIME", "RELEASE_SCHEDULEDENDTIME", "RELEASE_ACTUALSTARTTIME", "RELEASE_ACTUALENDTIME"};

        try {
            // Under an MSP or SCP license, RESOLVEDTIME, STARTTIME and ENDTIME also count as
            // dates. The array is rebuilt on every call.
            if (ServiceDeskUtil.isMSPOrSCP()) {
                ArrayList<String> dateList = new ArrayList<String>(Arrays.asList(dat));
                String dateField[] = new String[]{"RESOLVEDTIME", "STARTTIME", "ENDTIME"};
                dateList.addAll(Arrays.asList(dateField));
                dat = dateList.toArray(new String[0]);
            }
        } catch (Exception ex) {
            // If the license check throws, the base list is used unchanged and the method still
            // returns a result.
            logger.log(Level.SEVERE, "Exception while trying to add ResolvedTime field as date field.");
        }
        for (int i = 0; i < dat.length; i++) {
            if (dat[i].equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param notifyType notification type, status, commit(boolean), userDO
     * @return
     */
    public DataObject updateNotificationStatus(String notifyType, Boolean status, Boolean commit, DataObject userDO) throws Exception {
        // Sets ISENABLED on the NotificationContent row for notifyType. A null status returns null
        // and changes nothing. A caller's DataObject that already holds NotificationContent is
        // updated in place, which lets changes to several types build up in one object, and
        // otherwise the row is queried. With commit true the change is saved and the saved object
        // returned. Otherwise the changed object comes back unsaved for the caller to persist, and
        // a null commit counts as false.
        logger.log(Level.FINE, "in updateNotificationStatus @@@");
        if (status == null) {
            logger.log(Level.INFO, "NULL status passed for update. returning");
            return null;
        }
        DataObject daob = null;
        Criteria cr = new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONTYPE"), notifyType, QueryConstants.EQUAL);
        if (userDO != null && userDO.containsTable("NotificationContent")) {
            daob = userDO;
        } else {
            // The query fetches only the id, type and enabled columns, which is enough to update
            // the flag.
            SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("NotificationContent"));
            sql.addSelectColumn(Column.getColumn("NotificationContent", "NOTIFICATIONCONTENTID"));
            sql.addSelectColumn(Column.getColumn("NotificationContent", "NOTIFICATIONTYPE"));
            sql.addSelectColumn(Column.getColumn("NotificationContent", "ISENABLED"));
            sql.setCriteria(cr);
            daob = DataAccessUtil.getInstance().get(sql);
        }
        if (daob.containsTable("NotificationContent")) {
            // Of the rows matching the type criteria, the first one is updated.
            Row notRow = daob.getRow("NotificationContent", cr);
            if (notRow != null) {
                notRow.set("ISENABLED", status);
                daob.updateRow(notRow);
                if (commit != null && commit) {
                    return ResourcesUtil.getInstance().update(daob);
                }
                return daob;
            } else {
                logger.log(Level.INFO, "no such notification [{0}] found", notifyType);
            }
        } else {
            logger.log(Level.INFO, "no such notification [{0}] found or DataObject is empty", notifyType);
        }

        // Reached when no row matches. The object is returned as it was, with nothing updated.
        return daob;
    }

    /**
     * Querys all the table, which has relationship with the WorkOrder table.
     *
     * @param id workorder id, used to join the service catalog tables
     * @param type acts as flag to perform different action i.e NOTIFICATION AND CONVERSATION
     * @return sq
     */
    public SelectQueryImpl getBaseWorkOrderQuery(Object id, String type) {

        // Builds the shared request query rooted at WorkOrder. The type selects conversation joins
        // ("CONVERSATION"), notification joins ("NOTIFICATION") or neither, and a non-null id adds
        // the service catalog tables for that request's template. No criteria is set, so callers
        // add their own.
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WorkOrder"));
        String[] column1 = {"WORKORDERID"};
        // WorkOrderStates and WorkOrderToDescription are inner joins, so a request missing either
        // row is left out of the results entirely.
        Join join1 = new Join("WorkOrder", "WorkOrderStates", column1, column1, Join.INNER_JOIN);
        sq.addJoin(join1);

        String[] column111 = {"WORKORDERID"};
        Join join111 = new Join("WorkOrder", "WorkOrderToDescription", column111, column111, Join.INNER_JOIN);
        sq.addJoin(join111);

        Join join211 = new Join("WorkOrder", MDHSettings.getInstance().getDynamicTableName("WorkOrder_Fields"), column1, column1, Join.LEFT_JOIN);
        sq.addJoin(join211);
        // The catalog tables depend on the request's template: template id, then parent service,
        // then service table. A failure is printed and the query keeps whatever was added before
        // it. ServiceCatalog_Fields is joined before the lookups, so it can be present without the
        // service table.
        if (id != null) {
            try {
                Join join212 = new Join("WorkOrder", MDHSettings.getInstance().getDynamicTableName("ServiceCatalog_Fields"), column1, column1, Join.LEFT_JOIN);
                sq.addJoin(join212);
                sq.addSelectColumn(Column.getColumn(MDHSettings.getInstance().getDynamicTableName("ServiceCatalog_Fields"), "*"));
                Long templateId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "TEMPLATEID", (Long) id, "WORKORDERID");
                Long serviceId = WOTemplateUtil.getInstance().getParentService(templateId);
                String serviceTable = ServiceCatalogUtil.getInstance().getServiceTable(serviceId);
                Join join213 = new Join("WorkOrder", MDHSettings.getInstance().getDynamicTableName(serviceTable), column1, column1, Join.LEFT_JOIN);
                sq.addJoin(join213);

                sq.addSelectColumn(Column.getColumn(MDHSettings.getInstance().getDynamicTableName(serviceTable), "*"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // With "CONVERSATION", SDUser is joined from Conversation.REQUESTERID instead of
        // WorkOrder.REQUESTERID, and the inner joins keep only requests that have a conversation
        // with a description.
        if ("CONVERSATION".equals(type)) {
            String[] workorder_Column = {"WORKORDERID"};
            String[] conversation_Column = {"WORKORDERID"};
            Join join_Workorder_Conversation = new Join("WorkOrder", "Conversation", workorder_Column, conversation_Column, Join.INNER_JOIN);
            sq.addJoin(join_Workorder_Conversation);

            String[] column31 = {"REQUESTERID"};
            String[] column32 = {"USERID"};
            Join join3 = new Join("Conversation", "SDUser", column31, column32, Join.LEFT_JOIN);
            sq.addJoin(join3);

            String[] conversation_ConvColumn = {"CONVERSATIONID"};
            String[] conversationDesc_Column = {"CONVERSATIONID"};
            Join join_Conversation_ConversationDesc = new Join("Conversation", "ConversationDescription", conversation_ConvColumn, conversationDesc_Column, Join.INNER_JOIN);
            sq.addJoin(join_Conversation_ConversationDesc);
        } else {
            // With "NOTIFICATION", the inner joins keep only requests linked through
            // Notify_WorkOrder to a Notification that has a NotificationToDesc row. Any other
            // type, null included, adds neither set of joins.
            if ("NOTIFICATION".equals(type)) {
                String[] workorder_Column = {"WORKORDERID"};
                String[] notify_workorder_Column = {"WORKORDERID"};
                Join join_Workorder_Notify_workorder = new Join("WorkOrder", "Notify_WorkOrder", workorder_Column, notify_workorder_Column, Join.INNER_JOIN);
                sq.addJoin(join_Workorder_Notify_workorder);

                String[] notify_workorder_Column2 = {"NOTIFICATIONID"};
                String[] notification_Column = {"NOTIFICATIONID"};
                Join join_notify_workorder_notification = new Join("Notify_WorkOrder", "Notification", notify_workorder_Column2, notification_Column, Join.INNER_JOIN);
                sq.addJoin(join_notify_workorder_notification);

                String[] notificationToDesc_Column = {"NOTIFICATIONID"};
                Join join_notification_notificationtodesc = new Join("Notification", "NotificationToDesc", notification_Column, notificationToDesc_Column, Join.INNER_JOIN);
                sq.addJoin(join_notification_notificationtodesc);
            }
            String[] column31 = {"REQUESTERID"};
            String[] column32 = {"USERID"};
            Join join3 = new Join("WorkOrder", "SDUser", column31, column32, Join.LEFT_JOIN);
            sq.addJoin(join3);
        }

        String[] column41 = {"USERID"};
        String[] column42 = {"USER_ID"};
        // SDUser goes by the same name in both branches, so this AaaUser join and the contact-info
        // joins below follow whichever requester was chosen.
        Join join4 = new Join("SDUser", "AaaUser", column41, column42, Join.LEFT_JOIN);
        sq.addJoin(join4);

        String[] column5 = {"MODEID"};
        Join join5 = new Join("WorkOrder", "ModeDefinition", column5, column5, Join.LEFT_JOIN);
        sq.addJoin(join5);

        String[] column6 = {"SLAID"};
        Join join6 = new Join("WorkOrder", "SLADefinition", column6, column6, Join.LEFT_JOIN);
        sq.addJoin(join6);

        String[] column71 = {"SITEID"};
        String[] column72 = {"SITEID"};
        Join join71 = new Join("WorkOrder", "SiteDefinition", column71, column72, Join.LEFT_JOIN);
        sq.addJoin(join71);

        String[] column73 = {"SITEID"};
        String[] column74 = {"ORG_ID"};

        // The site name is read from SDOrganization by matching SiteDefinition.SITEID to ORG_ID.
        // This is the SDOrganization.NAME that getColumnForOption4Call maps "Site" to.
        Join join72 = new Join("SiteDefinition", "SDOrganization", column73, column74, Join.LEFT_JOIN);
        sq.addJoin(join72);

        String[] column8 = {"STATUSID"};
        Join join8 = new Join("WorkOrderStates", "StatusDefinition", column8, column8, Join.LEFT_JOIN);
        sq.addJoin(join8);

        String[] column9 = {"CATEGORYID"};
        Join join9 = new Join("WorkOrderStates", "CategoryDefinition", column9, column9, Join.LEFT_JOIN);
        sq.addJoin(join9);

        String[] column10 = {"PRIORITYID"};
        Join join10 = new Join("WorkOrderStates", "PriorityDefinition", column10, column10, Join.LEFT_JOIN);
        sq.addJoin(join10);

        String[] column11 = {"LEVELID"};
        Join join11 = new Join("WorkOrderStates", "LevelDefinition", column11, column11, Join.LEFT_JOIN);
        sq.addJoin(join11);

        String[] column12 = {"REQUESTID"};
        // RequestResolution is matched on its REQUESTID column against WorkOrder.WORKORDERID.
        Join join12 = new Join("WorkOrder", "RequestResolution", column1, column12, Join.LEFT_JOIN);
        sq.addJoin(join12);

        String[] column131 = {"WORKORDERID"};
        String[] column132 = {"WORKORDERID"};
        // A request with several assets yields one result row for each asset, repeating the other
        // columns.
        Join join13 = new Join("WorkOrder", "WorkOrderToAsset", column131, column132, Join.LEFT_JOIN);
        sq.addJoin(join13);

        String[] column1311 = {"ASSETID"};
        String[] column1321 = {"RESOURCEID"};
        Join join131 = new Join("WorkOrderToAsset", "Resources", column1311, column1321, Join.LEFT_JOIN);
        sq.addJoin(join131);

        String[] column141 = {"DEPTID"};
        String[] column142 = {"DEPTID"};
        Join join14 = new Join("WorkOrder", "DepartmentDefinition", column141, column142, Join.LEFT_JOIN);
        sq.addJoin(join14);

        String[] baseTableColumns15 = {"USER_ID"};
        String[] referencedTableColumns15 = {"USER_ID"};
        Join join15 = new Join("AaaUser", "AaaUserContactInfo", baseTableColumns15, referencedTableColumns15, Join.LEFT_JOIN);
        sq.addJoin(join15);

        String[] baseTableColumns16 = {"CONTACTINFO_ID"};
        String[] referencedTableColumns16 = {"CONTACTINFO_ID"};
        Join join16 = new Join("AaaUserContactInfo", "AaaContactInfo", baseTableColumns16, referencedTableColumns16, Join.LEFT_JOIN);
        sq.addJoin(join16);

        String[] baseTableColumns17 = {"WORKORDERID"};
        String[] referencedTableColumns17 = {"WORKORDERID"};
        Join join17 = new Join("WorkOrder", "WorkOrder_Queue", baseTableColumns17, referencedTableColumns17, Join.LEFT_JOIN);
        sq.addJoin(join17);

        String[] baseTableColumns18 = {"QUEUEID"};
        String[] referencedTableColumns18 = {"QUEUEID"};
        Join join18 = new Join("WorkOrder_Queue", "QueueDefinition", baseTableColumns18, referencedTableColumns18, Join.LEFT_JOIN);
        sq.addJoin(join18);

        String[] base20 = {"OWNERID"};
        String[] reference20 = {"USERID"};

        // The owner's SDUser and AaaUser rows are aliased SDOwner and AaaOwner so they do not
        // collide with the requester's tables. Only their ids and first name are selected.
        Join join20 = new Join("WorkOrderStates", "SDUser", base20, reference20, "WorkOrderStates", "SDOwner", Join.LEFT_JOIN);
        sq.addJoin(join20);

        String[] base21 = {"USERID"};
        String[] reference21 = {"USER_ID"};
        Join join21 = new Join("SDUser", "AaaUser", base21, reference21, "SDOwner", "AaaOwner", Join.LEFT_JOIN);
        sq.addJoin(join21);

        String[] base51 = {"CREATEDBYID"};
        String[] reference51 = {"USER_ID"};
        // The creator's AaaUser row is aliased CreatedBy, and all of its columns are selected.
        Join join51 = new Join("WorkOrder", "AaaUser", base51, reference51, "WorkOrder", "CreatedBy", Join.LEFT_JOIN);
        sq.addJoin(join51);

        Join join22 = new Join("WorkOrderStates", "ApprovalStatusDefinition", new String[]{"APPR_STATUSID"}, new String[]{"STATUSID"}, Join.LEFT_JOIN);
        sq.addJoin(join22);

        String[] column23 = {"URGENCYID"};
        Join join23 = new Join("WorkOrderStates", "UrgencyDefinition", column23, column23, Join.LEFT_JOIN);
        sq.addJoin(join23);

        String[] column24 = {"IMPACTID"};
        Join join24 = new Join("WorkOrderStates", "ImpactDefinition", column24, column24, Join.LEFT_JOIN);
        sq.addJoin(join24);

        String[] column25 = {"REQUESTTYPEID"};
        Join join25 = new Join("WorkOrderStates", "RequestTypeDefinition", column25, column25, Join.LEFT_JOIN);
        sq.addJoin(join25);

        String[] column26 = {"SUBCATEGORYID"};
        Join join26 = new Join("WorkOrderStates", "SubCategoryDefinition", column26, column26, Join.LEFT_JOIN);
        sq.addJoin(join26);

        String[] column27 = {"ITEMID"};
        Join join27 = new Join("WorkOrderStates", "ItemDefinition", column27, column27, Join.LEFT_JOIN);
        sq.addJoin(join27);

        String[] column28 = {"SERVICEID"};
        Join join28 = new Join("WorkOrder", "ServiceDefinition", column28, column28, Join.LEFT_JOIN);
        sq.addJoin(join28);

        // The editor and OBO user are aliased AaaEditor and AaaUser_obo, matching "EditorName" and
        // "OBOUserName" in getColumnForOption4Call. Only first name and id are selected for each.
        Join editorJoin = new Join("WorkOrderStates", "AaaUser", new String[]{"EDITORID"}, new String[]{"USER_ID"}, "WorkOrderStates", "AaaEditor", Join.LEFT_JOIN);
        sq.addJoin(editorJoin);
        sq.addSelectColumn(Column.getColumn("AaaEditor", "FIRST_NAME"));
        sq.addSelectColumn(Column.getColumn("AaaEditor", "USER_ID"));
        Join oboJoin = new Join("WorkOrder", "AaaUser", new String[]{"OBOID"}, new String[]{"USER_ID"}, "WorkOrder", "AaaUser_obo", Join.LEFT_JOIN);
        sq.addJoin(oboJoin);
        sq.addSelectColumn(Column.getColumn("AaaUser_obo", "FIRST_NAME"));
        sq.addSelectColumn(Column.getColumn("AaaUser_obo", "USER_ID"));
        Join multiUDFJoin = new Join("WorkOrder", MDHSettings.getInstance().getDynamicTableName("WorkOrder_Multi_Fields"), column1, column1, Join.LEFT_JOIN);
        sq.addJoin(multiUDFJoin);

        Join shareJoin = new Join("WorkOrder", "WO_Share_Comments", column1, column1, Join.LEFT_JOIN);
        sq.addJoin(shareJoin);

        // Only the tables listed here return columns. Tables used just to link others, such as
        // WorkOrder_Queue, SiteDefinition and WorkOrderToAsset, contribute rows but no columns.
        sq.addSelectColumn(Column.getColumn("ApprovalStatusDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        sq.addSelectColumn(Column.getColumn("WorkOrderToDescription", "*"));
        sq.addSelectColumn(Column.getColumn("WorkOrderStates", "*"));
        sq.addSelectColumn(Column.getColumn(MDHSettings.getInstance().getDynamicTableName("WorkOrder_Fields"), "*"));
        sq.addSelectColumn(Column.getColumn("SDUser", "*"));
        sq.addSelectColumn(Column.getColumn("AaaUser", "*"));
        sq.addSelectColumn(Column.getColumn("ModeDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("SLADefinition", "*"));
        sq.addSelectColumn(Column.getColumn("SDOrganization", "*"));
        sq.addSelectColumn(Column.getColumn("StatusDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("CategoryDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("SubCategoryDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("ItemDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("UrgencyDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("ImpactDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("RequestTypeDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("PriorityDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("LevelDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("RequestResolution", "*"));
        sq.addSelectColumn(Column.getColumn("DepartmentDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        sq.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        sq.addSelectColumn(Column.getColumn("QueueDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("SDOwner", "USERID"));
        sq.addSelectColumn(Column.getColumn("AaaOwner", "USER_ID"));
        sq.addSelectColumn(Column.getColumn("CreatedBy", "*"));
        sq.addSelectColumn(Column.getColumn("AaaOwner", "FIRST_NAME"));
        sq.addSelectColumn(Column.getColumn("ServiceDefinition", "*"));
        sq.addSelectColumn(Column.getColumn("Resources", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Resources", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn(MDHSettings.getInstance().getDynamicTableName("WorkOrder_Multi_Fields"), "*"));
        sq.addSelectColumn(Column.getColumn("WO_Share_Comments", "*"));
        return sq;
    }

    /**
     * To add the HistoryModule for SLA Escalation Notification.
     *
     * @param escLevel
     * @param escType
     * @param users
     * @param woId
     * @throws Exception
     */
    public void createHistoryForEscalationNotification(Long escLevel, String escType, Vector users, Object woId) throws Exception {
        // Adds one WorkOrderHistory row recording that an escalation notice went to the given
        // users. The operation is "FR_SLA" for "Request_FR" and "SLA" otherwise, and the owner is
        // the "System" user. users must hold Long ids.
        String escalationType = "SLA";
        if (escType != null && escType.equals("Request_FR")) {
            escalationType = "FR_SLA";
        }
        Long systemId = HdServiceDeskUtil.getInstance().getUserID("System", true);
        DataObject historyDO = DataAccessUtil.getInstance().constructDataObject();
        Row historyRow = new Row("WorkOrderHistory");
        historyRow.set("WORKORDERID", woId);
        historyRow.set("OPERATION", escalationType);
        historyRow.set("OPERATIONOWNERID", systemId);
        historyRow.set("OPERATIONTIME", System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < users.size(); i++) {
            Long uID = (Long) users.get(i);
            sb.append(HdServiceDeskUtil.getInstance().getUserName(uID));
            // The separator goes between names only. Users named "a" and "b" give "a ,b", one user
            // gives just the name, and an empty Vector gives an empty string.
            if (i != (users.size() - 1)) {
                sb.append(" ,");
            }
        }
        //Description column is JSONObject of  Mail user,Mail user id & level
        JSONObject descriptionJson = new JSONObject();
        descriptionJson.put("MAILUSER", sb.toString());
        descriptionJson.put("LEVEL", escLevel);
        // The Vector is passed as a Collection, so org.json stores it as a JSON array of the ids,
        // for example [3,8].
        descriptionJson.put("MAILUSERID", users);
        historyRow.set("DESCRIPTION", descriptionJson.toString());
        historyDO.addRow(historyRow);
        // The row is saved at once, with the time taken when the row was built.
        ResourcesUtil.getInstance().add(historyDO);
    }

    public String getRequestLinkForNotifcaiton(String url, Long woID, Long portalID) {
        // Appends the view path to the base URL. For example, woID 42 and portal 1 give
        // "/WorkOrder.do?woMode=viewWO&woID=42&PORTALID=1" after the base.
        url += "/WorkOrder.do?woMode=viewWO&woID=" + woID + "&PORTALID=" + portalID;
        return url;
    }

    /**
     * Encrypts the close parameters, registers the result to get a URL id, stores that id in the
     * request's ENCRYPTEDURLID, and returns the encrypted string for use as dcID. Encryption and
     * registration failures propagate to the caller.
     */
    public static String addCloseRequestLink(Long workorderID, Map params) throws Exception {
        String encode = SecurityUtil.getInstance().encryptParamValues(params, null);
        Long encryptedUrlId = SecurityUtil.getInstance().getUrlId(encode);
        try {
            UpdateQuery uq = new UpdateQueryImpl("WorkOrder");
            uq.setUpdateColumn("ENCRYPTEDURLID", encryptedUrlId);
            uq.setCriteria(new Criteria(new Column("WorkOrder", "WORKORDERID"), workorderID, QueryConstants.EQUAL));
            // A failed update is printed and not rethrown. The caller still gets a usable encoded
            // value, but with no id stored, the next getURL4Module call for this request will
            // create a new one.
            ResourcesUtil.getInstance().getPersistenceLite().update(uq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }
}
