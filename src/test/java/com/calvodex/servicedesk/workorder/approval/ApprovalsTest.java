/*
 * Tests the request approval API: submitting a request for approval, reading the approval
 * notification content, and adding further approval levels. All tests share one in-memory database
 * that setUp creates once, with a single approver who has a mail address. Each test adds its own
 * requests, but aNewLevelNeedsAnApprovedCurrentLevelBelowTheLimit changes the shared
 * MaxApprovalLevels row and writes it back in finally. Tests drive the API through Api.call, check
 * stored state with direct SQL through longs, fake approval with approve, and capture
 * notifications by counting files in a temporary outbox with mails.
 */
package com.calvodex.servicedesk.workorder.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class ApprovalsTest {
    /**
     * User id created in setUp and used as the default approver by every submit call that passes
     * no approver id.
     */
    static long approver;

    @BeforeAll
    static void setUp() throws Exception {
        // Must run before any database access, so the user and contact rows below land in the new
        // database named after this class.
        TestDatabase.fresh();
        approver = Api.addUser("approver", false);
        // The contact row and the link to it give the approver a mail address, which is where the
        // first test expects notifications to be sent.
        TestDatabase.exec("INSERT INTO AaaContactInfo (CONTACTINFO_ID, EMAILID) VALUES (900, 'approver@example.com')");
        TestDatabase.exec("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, 900)", approver);
    }

    static JSONObject submit(long id, String... params) {
        return submit(id, approver, params);
    }

    static JSONObject submit(long id, long approverId, String... params) {
        // Builds one approval for approverId and a subject containing $Title. The first test
        // expects "Approve Laptop" for a request titled Laptop.
        JSONObject input = new JSONObject("{\"approvals\": [{\"approver\": {\"id\": " + approverId + "}}], \"notification\": {\"subject\": \"Approve $Title\", \"description\": \"Please approve\"}}");
        // params are name, value pairs passed as request parameters, for example "context",
        // "ADD_APPROVAL_LEVEL".
        return Api.call("POST", "/requests/" + id + "/submit_for_approval", input, params);
    }

    static JSONObject content(long id, String... params) {
        return Api.call("GET", "/requests/" + id + "/approval_notification_content", null, params);
    }

    /**
     * Binds the single param, runs sql and collects the first column of every row as a long. A
     * COUNT(*) query therefore yields a one-element list such as [1].
     */
    static List<Long> longs(String sql, Object param) throws Exception {
        List<Long> values = new ArrayList<Long>();
        try (ResultSet rs = RelationalAPI.getInstance().prepare(sql, List.of(param)).executeQuery()) {
            while (rs.next()) {
                values.add(rs.getLong(1));
            }
        }
        return values;
    }

    /** Marks the request's levels and the request approved. */
    static void approve(long id) throws Exception {
        // Both the level rows and the request's approval state are set to 2. The tests for adding
        // a level expect a new level to be accepted only after this.
        TestDatabase.exec("UPDATE RequestApprovalLevel SET STATUS_ID = 2 WHERE WORKORDERID = ?", id);
        TestDatabase.exec("UPDATE WorkOrderStates SET APPR_STATUSID = 2 WHERE WORKORDERID = ?", id);
    }

    static String code(JSONObject answer) {
        JSONObject message = answer.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0);
        // optString gives an empty field when the message has none, so such codes compare as "4002
        // " with a trailing space.
        return message.getInt("status_code") + " " + message.optString("field");
    }

    /** The mails written into a new outbox while the action runs. */
    static List<Path> mails(Action action) throws Exception {
        Path outbox = Files.createTempDirectory("outbox");
        System.setProperty("mail.outbox", outbox.toString());
        try {
            action.run();
        } finally {
            // Clearing in finally keeps a failing action from leaving later mails pointed at this
            // directory.
            System.clearProperty("mail.outbox");
        }
        // Lists every file created in the new directory during the action, so the size is the
        // number of mails written.
        return Files.list(outbox).collect(Collectors.toList());
    }

    interface Action {
        void run() throws Exception;
    }

    @Test
    void submitForApprovalAddsALevelAndMailsTheApprovers() throws Exception {
        long id = Api.addRequest("Laptop", 1, 2);
        // One-element array because the lambda cannot assign a local variable.
        JSONObject[] answers = new JSONObject[1];
        List<Path> mails = mails(() -> answers[0] = submit(id));
        assertEquals(1, mails.size());
        assertEquals("To: approver@example.com\nSubject: Approve Laptop\n\nPlease approve\n", Files.readString(mails.get(0)));
        JSONObject answer = answers[0].getJSONObject("submit_for_approval");
        JSONObject approval = answer.getJSONArray("approvals").getJSONObject(0);
        assertEquals(approver, approval.getJSONObject("approver").getLong("id"));
        assertEquals("Pending Approval", approval.getJSONObject("status").getString("name"));
        assertEquals("approver@example.com", answer.getJSONObject("notification_status").getJSONArray("sent_to").getString(0));
        assertEquals(List.of(1L), longs("SELECT LEVEL FROM RequestApprovalLevel WHERE WORKORDERID = ?", id));
        assertEquals(List.of(1L), longs("SELECT APPR_STATUSID FROM WorkOrderStates WHERE WORKORDERID = ?", id));
        long withoutAddress = Api.addUser("nomail", false);
        // Submitting for a user without contact info writes no mail. The next line expects still
        // only one Notify_WorkOrder row for the request.
        assertEquals(0, mails(() -> submit(id, withoutAddress)).size());
        assertEquals(1, longs("SELECT NOTIFICATIONID FROM Notify_WorkOrder WHERE WORKORDERID = ?", id).size());
    }

    @Test
    void approvalNotificationContentFillsTheRequestValues() throws Exception {
        long id = Api.addRequest("Printer", 1, 2);
        JSONObject notification = content(id).getJSONObject("notification");
        assertEquals("Approval required for request " + id + ": Printer", notification.getString("subject"));
    }

    @Test
    void submitNamesTheFirstMissingInputOrAnUnknownApproverAndIsRefusedOnAClosedRequest() throws Exception {
        long id = Api.addRequest("Closed", 4, 2);
        // Empty input on the closed request gives the missing-approvals error, so missing input is
        // reported before the closed state.
        assertEquals("4001 approvals", code(Api.call("POST", "/requests/" + id + "/submit_for_approval", new JSONObject())));
        long open = Api.addRequest("Chair", 1, 2);
        assertEquals("4001 approvals", code(submit(open, 999)));
        submit(open);
        // After one valid submit, an unknown approver (999) still fails. The count below stays 1,
        // so failed submits add no approval rows.
        assertEquals("4001 approvals", code(submit(open, 999)));
        assertEquals(List.of(1L), longs("SELECT COUNT(*) FROM RequestApproval WHERE APPROVAL_LEVEL_ID IN (SELECT ID FROM RequestApprovalLevel WHERE WORKORDERID = ?)", open));
        // With valid input, the closed request fails with 4002 and no field, for both submit and
        // content.
        assertEquals("4002 ", code(submit(id)));
        assertEquals("4002 ", code(content(id)));
    }

    @Test
    void approvalsJoinTheCurrentLevelUnlessANewLevelIsAskedOnAnApprovedRequest() throws Exception {
        long id = Api.addRequest("Monitor", 1, 2);
        submit(id);
        approve(id);
        TestDatabase.exec("UPDATE WorkOrderStates SET EDITING_STATUS = 1 WHERE WORKORDERID = ?", id);
        JSONObject answer = submit(id).getJSONObject("submit_for_approval");
        assertFalse(answer.has("notification_status"));
        // The resubmit after approval adds no level: level 1 now holds two approvals, and the
        // answer has no notification_status.
        assertEquals(List.of(1L), longs("SELECT LEVEL FROM RequestApprovalLevel WHERE WORKORDERID = ?", id));
        assertEquals(2, longs("SELECT ID FROM RequestApproval WHERE APPROVAL_LEVEL_ID IN (SELECT ID FROM RequestApprovalLevel WHERE WORKORDERID = ?)", id).size());
        approve(id);
        // Asking for ADD_APPROVAL_LEVEL on the approved request creates level 2.
        submit(id, "context", "ADD_APPROVAL_LEVEL");
        assertEquals(List.of(1L, 2L), longs("SELECT LEVEL FROM RequestApprovalLevel WHERE WORKORDERID = ? ORDER BY LEVEL", id));
    }

    @Test
    void aNewLevelNeedsAnApprovedCurrentLevelBelowTheLimit() throws Exception {
        // Limit of 2 levels for this test; finally writes '5' back because the database is shared
        // by the other tests.
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '2' WHERE PARAMETER = 'MaxApprovalLevels'");
        try {
            long id = Api.addRequest("Desk", 1, 2);
            submit(id);
            // Level 1 is still pending, so asking for a new level is refused.
            assertEquals("4002 ", code(content(id, "context", "ADD_APPROVAL_LEVEL")));
            approve(id);
            assertEquals("success", content(id, "context", "ADD_APPROVAL_LEVEL").getJSONObject("response_status").getString("status"));
            submit(id, "context", "ADD_APPROVAL_LEVEL");
            approve(id);
            // Two levels, both approved, reach the limit of 2, so both content and submit refuse a
            // third level and only levels 1 and 2 remain.
            assertEquals("4002 ", code(content(id, "context", "ADD_APPROVAL_LEVEL")));
            assertEquals("4002 ", code(submit(id, "context", "ADD_APPROVAL_LEVEL")));
            assertEquals(List.of(1L, 2L), longs("SELECT LEVEL FROM RequestApprovalLevel WHERE WORKORDERID = ? ORDER BY LEVEL", id));
        } finally {
            TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '5' WHERE PARAMETER = 'MaxApprovalLevels'");
        }
    }
}
