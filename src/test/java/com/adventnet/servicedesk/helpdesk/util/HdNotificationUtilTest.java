/*
 * Exercises the notification helper against a freshly built test database. setUp creates a
 * requester, a technician and one open request owned by the technician. The tests then read
 * notification queries, escalation recipients and escalation history back through the data layer.
 * The database, the ids and the helper reference are shared by every test in the class and are not
 * reset between tests, so rows one test adds (queues, escalations, history) stay visible to the
 * others. The instance-swapping test clears the cached singleton again in a finally block, so
 * later calls get the default class.
 */
package com.adventnet.servicedesk.helpdesk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

public class HdNotificationUtilTest {
    /**
     * Ids of the requester, the technician and the request made in setUp; every test reads them,
     * so setUp must run before any test.
     */
    static long rita, tom, wo;
    /**
     * Helper taken once in setUp; the instance test clears the cached singleton but leaves this
     * reference as it was.
     */
    static HdNotificationUtil util;

    /**
     * Public static with a public no-argument constructor, so getInstance can create it from only
     * the class name stored in GlobalConfig.
     */
    public static class Custom extends HdNotificationUtil {
        public Custom() throws Exception {
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        rita = user("rita", "rita@example.com");
        tom = user("tom", "tom@example.com");
        // The second argument is the status id; 1 gives the status that the Request query later
        // reads as Open.
        wo = Api.addRequest("printer jam", 1, rita);
        // The owner is written straight into the table, so the technician owns the request without
        // going through assignment.
        TestDatabase.exec("UPDATE WorkOrderStates SET OWNERID = ? WHERE WORKORDERID = ?", tom, wo);
        util = HdNotificationUtil.getInstance();
    }

    /**
     * Creates a user and, when a mail is given, a contact row whose id reuses the user id; a null
     * mail leaves the user with no e-mail address, which the escalation test relies on.
     */
    static long user(String name, String mail) throws Exception {
        long id = Api.addUser(name, true);
        if (mail != null) {
            TestDatabase.exec("INSERT INTO AaaContactInfo (CONTACTINFO_ID, EMAILID) VALUES (?, ?)", id, mail);
            TestDatabase.exec("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)", id, id);
        }
        return id;
    }

    static DataObject run(SelectQueryImpl sq, Object woId) throws Exception {
        // Pins the query to one work order; the query passed in must reach the WorkOrder table for
        // this criterion to apply.
        sq.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL));
        return DataAccessUtil.getInstance().get(sq);
    }

    @Test
    void getInstanceTakesTheRegisteredClass() throws Exception {
        // getInstance caches its result in this static field; clearing it makes the next call read
        // GlobalConfig again.
        Field field = HdNotificationUtil.class.getDeclaredField("notificationUtil");
        field.setAccessible(true);
        try {
            field.set(null, null);
            TestDatabase.exec("INSERT INTO GlobalConfig (CATEGORY, PARAMETER, PARAMVALUE) VALUES ('UtilClasses', 'HDNOTIFICATION_UTIL', ?)", Custom.class.getName());
            assertEquals(Custom.class, HdNotificationUtil.getInstance().getClass());
        } finally {
            // Removing the config row and clearing the cache again lets the last assertion, and
            // later tests, get the default class.
            TestDatabase.exec("DELETE FROM GlobalConfig WHERE CATEGORY = 'UtilClasses'");
            field.set(null, null);
        }
        assertEquals(HdNotificationUtil.class, HdNotificationUtil.getInstance().getClass());
    }

    @Test
    void query4NotificationReadsRequestChangeAndLeave() throws Exception {
        DataObject request = DataAccessUtil.getInstance().get(util.getQuery4Notification("Request", wo));
        assertEquals("Open", request.getFirstValue("StatusDefinition", "STATUSNAME"));
        assertEquals("tom", request.getFirstValue("AaaOwner", "FIRST_NAME"));
        // A bare ChangeDetails row is enough for the Change query to return that table.
        TestDatabase.exec("INSERT INTO ChangeDetails (CHANGEID) VALUES (40)");
        assertTrue(DataAccessUtil.getInstance().get(util.getQuery4Notification("Change", 40L)).containsTable("ChangeDetails"));

        TestDatabase.exec("INSERT INTO TechUnavailability (LEAVEID, TECHNICIANID, CREATEDBY) VALUES (9, ?, 2)", tom);
        // Dates go in as 300, 100, 200 and are expected back as 100, 200, 300, so the Leave query
        // must order by LEAVEDATE.
        TestDatabase.exec("INSERT INTO DateUnAvailability (LEAVEID, LEAVEDATE) VALUES (9, 300), (9, 100), (9, 200)");
        DataObject leave = DataAccessUtil.getInstance().get(util.getQuery4Notification("Leave", 9L));
        assertEquals(Arrays.asList(100L, 200L, 300L), leave.getRows("DateUnAvailability").stream().map(r -> r.getLong("LEAVEDATE")).collect(Collectors.toList()));
        // AaaUser is joined on the technician on leave, while the alias AaaUser_alias is joined on
        // CREATEDBY, here user 2, the administrator.
        assertEquals("tom", leave.getFirstValue("AaaUser", "FIRST_NAME"));
        assertEquals("administrator", leave.getFirstValue("AaaUser_alias", "FIRST_NAME"));
    }

    @Test
    void baseQueryGivesConversationsAndServiceFields() throws Exception {
        long other = Api.addRequest("laptop", 1, rita);
        TestDatabase.exec("INSERT INTO Conversation (CONVERSATIONID, WORKORDERID) VALUES (501, ?), (502, ?)", other, other);
        TestDatabase.exec("INSERT INTO ConversationDescription (CONVERSATIONID, DESCRIPTION) VALUES (501, 'a'), (502, 'b')");
        // With a null id and the CONVERSATION option, the base query joins Conversation; both rows
        // of the second request come back once the query is pinned to it.
        SelectQueryImpl conversations = util.getBaseWorkOrderQuery(null, "CONVERSATION");
        conversations.addSelectColumn(Column.getColumn("Conversation", "*"));
        assertEquals(2, run(conversations, other).getRows("Conversation").size());

        // Chain traced: template 30 names service 31, ServiceFieldsTable maps service 31 to the
        // table Service31_Fields, and the base query built with the request id joins that table,
        // which yields the stored ANSWER.
        TestDatabase.exec("INSERT INTO WorkOrderTemplate (TEMPLATEID, SERVICEID) VALUES (30, 31)");
        TestDatabase.exec("INSERT INTO ServiceFieldsTable (SERVICEID, TABLENAME) VALUES (31, 'Service31_Fields')");
        TestDatabase.exec("CREATE TABLE Service31_Fields (WORKORDERID BIGINT PRIMARY KEY, ANSWER VARCHAR(100))");
        TestDatabase.exec("INSERT INTO Service31_Fields VALUES (?, 'with dock')", other);
        TestDatabase.exec("UPDATE WorkOrder SET TEMPLATEID = 30 WHERE WORKORDERID = ?", other);
        assertEquals("with dock", run(util.getBaseWorkOrderQuery(other, null), other).getFirstValue("Service31_Fields", "ANSWER"));
    }

    @Test
    void escalationRecipientsComeFromUsersRolesAndOwner() throws Exception {
        long ann = user("ann", "ann@example.com");
        long nomail = user("nomail", null);
        // Only this user gets an SMS address, so the SMS map below holds just one entry.
        TestDatabase.exec("UPDATE SDUser SET SMSMAILID = '555' WHERE USERID = ?", ann);
        TestDatabase.exec("INSERT INTO WorkOrder_Queue (WORKORDERID, QUEUEID) VALUES (?, 7)", wo);
        TestDatabase.exec("INSERT INTO QueueOrgRole (QUEUEID, ORGROLEID, USERID) VALUES (7, 9, ?)", rita);
        TestDatabase.exec("INSERT INTO SLAEscalation (ESCALATETOID, ESCALATION_TYPE, ESCTOTICKETOWNER) VALUES (60, 'SLA', TRUE)");
        // Escalation 60 names two users directly and org role 9; the role resolves through the
        // request's queue 7 to the requester, and ESCTOTICKETOWNER adds the owner.
        TestDatabase.exec("INSERT INTO EscalateToN (ESCALATETOID, USERID, ORGROLEID) VALUES (60, ?, NULL), (60, ?, NULL), (60, NULL, 9)", ann, nomail);

        // Traced: the direct user with mail is kept, the direct user without mail is dropped, and
        // the role member and the owner are added, giving three entries from user id to e-mail.
        assertEquals(Map.of(ann, "ann@example.com", rita, "rita@example.com", tom, "tom@example.com"), util.getUsersToNofity1(60L, wo, "E-Mail", "Request"));
        assertEquals(Map.of(ann, "555"), util.getUsersToNofity1(60L, wo, "SMS", "Request"));
        // The only escalation row has type SLA, and asking for the Request_FR variant throws with
        // error code 18020 instead of returning a map.
        ServiceDeskException noFirstResponseEscalation = assertThrows(ServiceDeskException.class, () -> util.getUsersToNofity1(60L, wo, "E-Mail", "Request_FR"));
        assertEquals(18020, noFirstResponseEscalation.getErrorCode());
    }

    @Test
    void escalationHistoryNamesTheMailedUsers() throws Exception {
        // Level 2, the Request_FR variant and two recipients passed in a Vector.
        util.createHistoryForEscalationNotification(2L, "Request_FR", new Vector(List.of(rita, tom)), wo);
        WorkOrderUtil wu = WorkOrderUtil.getInstance();
        JSONObject description = new JSONObject((String) wu.getRequestValue("WorkOrderHistory", "DESCRIPTION", wo, "WORKORDERID"));
        // similar compares by content, so key order in the stored JSON does not matter; the names
        // are joined with " ," in the order given, and the ids keep that order.
        assertTrue(new JSONObject("{\"MAILUSER\":\"rita ,tom\",\"LEVEL\":2,\"MAILUSERID\":[" + rita + "," + tom + "]}").similar(description), description.toString());
        // Request_FR is recorded as the FR_SLA operation, with operation owner 1.
        assertEquals("FR_SLA", wu.getRequestValue("WorkOrderHistory", "OPERATION", wo, "WORKORDERID"));
        assertEquals(1L, wu.getRequestValue("WorkOrderHistory", "OPERATIONOWNERID", wo, "WORKORDERID"));
    }
}
