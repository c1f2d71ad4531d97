/*
 * Tests status changes driven by a life cycle. setUp builds life cycle 10: one node per status,
 * whose node id is 1000 plus the status id, and transitions with roles and mandatory or optional
 * fields. Template 10 uses it and template 11 has none. Each test makes requests with request,
 * which sets template, life cycle and current transition, and calls the API. Answers are compared
 * as short strings built by failure and status. The user and the MandatoryFields setting are put
 * back after every test, since some tests change them.
 */
package com.calvodex.sdpod.v3api.workflow.util.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.servicedesk.utils.WorkOrderUtil;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

/** Life cycle 10 (of template 10; template 11 has none), its transitions as setUp lists them. */
class RequestLifeCycleTest {
    /**
     * Status ids; setUp adds 100 and 101 as pending statuses.
     */
    static final long OPEN = 1, ON_HOLD = 2, RESOLVED = 3, CLOSED = 4, IN_PROGRESS = 100, AWAITING = 101;
    /**
     * Transition ids the tests check against; the other transitions in setUp use their numbers
     * directly.
     */
    static final long START = 21, ASK = 22, RESOLVE = 24, CLOSE = 27, REOPEN = 28;
    static long requester;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        requester = Api.addUser("rose", false);
        TestDatabase.exec("INSERT INTO StatusDefinition (STATUSID, STATUSNAME, INTERNALNAME, ISPENDING, STOPCLOCK) VALUES (100, 'In Progress', 'In Progress', TRUE, FALSE), (101, 'Awaiting', 'Awaiting', TRUE, FALSE)");
        TestDatabase.exec("INSERT INTO LifeCycle (LIFECYCLEID, NAME) VALUES (10, 'Support')");
        long[] statuses = {OPEN, IN_PROGRESS, AWAITING, ON_HOLD, RESOLVED, CLOSED};
        for (long status : statuses) {
            // Node id is 1000 plus the status id, e.g. IN_PROGRESS gives node 1100; transition
            // relies on this mapping.
            TestDatabase.exec("INSERT INTO LifeCycleNode (NODEID, LIFECYCLEID, STATUSID) VALUES (?, 10, ?)", 1000 + status, status);
        }
        transition(START, OPEN, IN_PROGRESS, "Start", null, null);
        // Ask needs a role no user is given, so it is listed with its pre rule unmet.
        transition(ASK, IN_PROGRESS, AWAITING, "Ask", "[\"NoSuchRole\"]", null);
        transition(23, IN_PROGRESS, ON_HOLD, "Hold", "[\"ModifyRequests\"]", null);
        // Resolve requires resolution while it is carried out.
        transition(RESOLVE, IN_PROGRESS, RESOLVED, "Resolve", null, "[\"resolution\"]");
        transition(25, IN_PROGRESS, OPEN, "Back", null, null);
        transition(26, IN_PROGRESS, CLOSED, "Drop", null, null);
        // Close requires closure comments, which closing a Resolved request is checked against.
        transition(CLOSE, RESOLVED, CLOSED, "Close", null, "[\"closure_info.closure_comments\"]");
        transition(REOPEN, CLOSED, IN_PROGRESS, "Reopen", null, null);
        transition(29, CLOSED, RESOLVED, "Reopen resolved", null, null);
        transition(30, AWAITING, CLOSED, "Give up", null, null);
        // Resolve gets two optional fields, but only udf_char1 comes back: template 10 lists only
        // udf_char1 as a field.
        TestDatabase.exec("UPDATE LifeCycleTransition SET DURING_OPTIONAL_FIELDS = '[\"udf_fields.udf_char1\", \"udf_fields.udf_char9\"]' WHERE TRANSITIONID = ?", RESOLVE);
        TestDatabase.exec("INSERT INTO WorkOrderTemplate (TEMPLATEID, TEMPLATENAME, LIFECYCLEID) VALUES (10, 'With life cycle', 10), (11, 'Plain', NULL)");
        TestDatabase.exec("INSERT INTO TemplateFields (TEMPLATEID, FIELDNAME, ISMANDATORY) VALUES (10, 'udf_fields.udf_char1', FALSE), (11, 'udf_fields.udf_char1', FALSE)");
        TestDatabase.exec("INSERT INTO ColumnAlias (TABLENAME, COLUMNNAME) VALUES ('WorkOrder_Fields', 'UDF_CHAR1')");
    }

    /**
     * Turns source and target status ids into node ids; roles and mandatory are JSON array strings
     * or null.
     */
    static void transition(long id, long source, long target, String name, String roles, String mandatory) throws Exception {
        TestDatabase.exec("INSERT INTO LifeCycleTransition (TRANSITIONID, LIFECYCLEID, SOURCENODEID, TARGETNODEID, NAME, ROLE_CRITERIA, DURING_MANDATORY_FIELDS) VALUES (?, 10, ?, ?, ?, ?, ?)",
                id, 1000 + source, 1000 + target, name, roles, mandatory);
    }

    /** A request of template 10 (with its life cycle) or 11 in the status, in the transition given (or none). */
    static long request(long templateId, long statusId, Long transitionId) throws Exception {
        long id = Api.addRequest("r", statusId, requester);
        // The life cycle is copied from the template, so template 11 leaves it null.
        TestDatabase.exec("UPDATE WorkOrder SET TEMPLATEID = ?, LIFECYCLEID = (SELECT LIFECYCLEID FROM WorkOrderTemplate WHERE TEMPLATEID = ?) WHERE WORKORDERID = ?", templateId, templateId, id);
        // A null transitionId stores NULL, as for requests without a life cycle.
        TestDatabase.exec("UPDATE WorkOrderStates SET CURRENT_TRANSITIONID = ? WHERE WORKORDERID = ?", transitionId, id);
        return id;
    }

    static Object states(long id, String column) throws Exception {
        return WorkOrderUtil.getInstance().getRequestValue("WorkOrderStates", column, id, "WORKORDERID");
    }

    /**
     * Shortens the first message to "code field"; optString gives "" without a field, e.g. "4002 "
     * with a trailing space.
     */
    static String failure(JSONObject answer) {
        JSONObject message = answer.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0);
        return message.get("status_code") + " " + message.optString("field");
    }

    /**
     * Joins fields, to_be_filled and optional_fields into one string, e.g. "[] [] []" when nothing
     * is needed.
     */
    static String status(JSONObject statusMandatoryFields) {
        JSONObject json = statusMandatoryFields.getJSONObject("status_mandatory_fields");
        return json.getJSONArray("fields") + " " + json.getJSONArray("to_be_filled") + " " + json.getJSONArray("optional_fields");
    }

    @AfterEach
    void signInAsAdministrator() throws Exception {
        Api.authtoken = "administrator";
        // One test lists status-mandatory fields in this setting; an empty value clears the list.
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '' WHERE PARAMETER = 'MandatoryFields'");
    }

    @Test
    void statusMandatoryFieldsOfTheTransitionWithALifeCycle() throws Exception {
        long id = request(10, IN_PROGRESS, START);
        String path = "/requests/" + id + "/status_mandatory_fields";
        // Moving to Resolved goes through Resolve: resolution is mandatory and unfilled, and
        // udf_char1 is optional, shown without its udf_fields prefix.
        assertEquals("[\"resolution\"] [\"resolution\"] [\"udf_char1\"]", status(Api.call("GET", path, new JSONObject().put("status_id", RESOLVED))));
        // Status 5 has no node in life cycle 10, giving 4001 on status_id.
        assertEquals("4001 status_id", failure(Api.call("GET", path, new JSONObject().put("status_id", 5))));
        // Without status_id the call fails with 4012 on status_id.
        assertEquals("4012 status_id", failure(Api.call("GET", path, new JSONObject())));
        // A new request starts at Open.
        assertEquals("[] [] []", status(Api.call("GET", "/requests/status_mandatory_fields", new JSONObject().put("template_id", 10).put("status_id", IN_PROGRESS))));
        // Without a template the call fails with 4012 on template_id; template 99 does not exist,
        // giving 4001.
        assertEquals("4012 template_id", failure(Api.call("GET", "/requests/status_mandatory_fields", new JSONObject())));
        assertEquals("4001 template_id", failure(Api.call("GET", "/requests/status_mandatory_fields", new JSONObject().put("template_id", 99))));
    }

    @Test
    void statusMandatoryFieldsFromTheSettingsWithoutALifeCycle() throws Exception {
        // Without a life cycle the mandatory fields come from this setting.
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = 'resolution,tasks,udf_fields.udf_char1' WHERE PARAMETER = 'MandatoryFields'");
        long id = request(11, IN_PROGRESS, null);
        long dependsOn = request(11, OPEN, null);
        // id depends on dependsOn, which is still open, so depends_on_requests is added to the
        // fields.
        TestDatabase.exec("INSERT INTO WorkOrderDependency (WORKORDERID, DEPENDS_ON_ID) VALUES (?, ?)", id, dependsOn);
        // A mandatory task not yet done makes tasks one of the fields still to fill.
        TestDatabase.exec("INSERT INTO TaskDetails (TASKID, WORKORDERID, TITLE, ISMANDATORY, ISCOMPLETED) VALUES (7, ?, 't', TRUE, FALSE)", id);
        JSONObject json = Api.call("GET", "/requests/" + id + "/status_mandatory_fields", null).getJSONObject("status_mandatory_fields");
        // fields drops the udf_fields prefix while to_be_filled keeps it; tasks lists task 7 and
        // the dependency names dependsOn.
        assertEquals("[\"resolution\",\"tasks\",\"udf_char1\",\"depends_on_requests\"] [\"resolution\",\"tasks\",\"udf_fields.udf_char1\",\"depends_on_requests\"] [7] " + dependsOn,
                json.getJSONArray("fields") + " " + json.getJSONArray("to_be_filled") + " " + json.getJSONArray("tasks") + " " + json.getJSONArray("depends_on_requests").getJSONObject(0).get("id"));
        TestDatabase.exec("INSERT INTO WorkOrder_Fields (WORKORDERID, UDF_CHAR1) VALUES (?, 'Lab 2')", dependsOn);
        // dependsOn has udf_char1 filled, no tasks and no dependencies, so only resolution is
        // left.
        assertEquals("[\"resolution\"]", Api.call("GET", "/requests/" + dependsOn + "/status_mandatory_fields", null).getJSONObject("status_mandatory_fields").getJSONArray("to_be_filled").toString());
        // Moving to an in-progress status needs none of them.
        assertEquals("[] [] []", status(Api.call("GET", "/requests/" + id + "/status_mandatory_fields", new JSONObject().put("status_id", ON_HOLD))));
    }

    @Test
    void transitionsFromTheRequestsStatus() throws Exception {
        long id = request(10, IN_PROGRESS, START);
        JSONObject answer = Api.call("GET", "/requests/" + id + "/transitions", null);
        StringBuilder names = new StringBuilder();
        for (Object transition : answer.getJSONArray("transitions")) {
            names.append(((JSONObject) transition).getString("name")).append(((JSONObject) transition).getBoolean("pre_rule_satisfied") ? "+ " : "- ");
        }
        // From In Progress the answer lists Ask, Hold and Resolve in that order, with Ask's role
        // rule unmet.
        assertEquals("Ask- Hold+ Resolve+ ", names.toString());
        // A request without a life cycle has no transitions and gets 404.
        assertEquals(404, Api.call("GET", "/requests/" + request(11, IN_PROGRESS, null) + "/transitions", null).getInt("http_status"));
        Api.addUser("rex", true, "ModifyRequests", "ReOpeningRequest");
        Api.authtoken = "rex";
        // For rex, a Closed request lists no transitions, though Reopen and Reopen resolved both
        // start at Closed.
        assertEquals(0, Api.call("GET", "/requests/" + request(10, CLOSED, CLOSE) + "/transitions", null).getJSONArray("transitions").length());
    }

    @Test
    void executeTransitionMovesTheRequestAndChecksItsMandatoryFields() throws Exception {
        long id = request(10, IN_PROGRESS, START);
        JSONObject answer = Api.call("PUT", "/requests/" + id + "/transitions/" + RESOLVE, new JSONObject().put("request", new JSONObject()));
        // Resolve without a resolution fails on resolution with 4012.
        assertEquals("4012 resolution", failure(answer));
        answer = Api.call("PUT", "/requests/" + id + "/transitions/" + RESOLVE, new JSONObject().put("request", new JSONObject().put("resolution", new JSONObject().put("content", "done"))));
        assertEquals("Resolved", answer.getJSONObject("request").getJSONObject("status").getString("name"));
        // Success moves the request to Resolved and stores Resolve as its current transition.
        assertEquals(RESOLVE, states(id, "CURRENT_TRANSITIONID"));
        assertEquals(404, Api.call("PUT", "/requests/" + id + "/transitions/x", new JSONObject()).getInt("http_status"));
        // A non-numeric id and an unknown id both give 404.
        assertEquals(404, Api.call("PUT", "/requests/" + id + "/transitions/999", new JSONObject()).getInt("http_status"));
    }

    @Test
    void closingChecksTheLifeCyclesMandatoryFields() throws Exception {
        long id = request(10, RESOLVED, RESOLVE);
        // Closing checks Close's mandatory closure comments, and success records Close as the
        // current transition.
        assertEquals("4012 closure_info.closure_comments", failure(Api.call("PUT", "/requests/" + id + "/close", new JSONObject().put("request", new JSONObject()))));
        JSONObject closure = new JSONObject().put("closure_info", new JSONObject().put("closure_comments", "fixed"));
        assertEquals(200, Api.call("PUT", "/requests/" + id + "/close", new JSONObject().put("request", closure)).getInt("http_status"));
        assertEquals(CLOSE, states(id, "CURRENT_TRANSITIONID"));
    }

    @Test
    void connectedStatusesArePaged() throws Exception {
        long id = request(10, IN_PROGRESS, START);
        // In Progress leads to Awaiting, On Hold, Resolved, Open and Closed, in the order setUp
        // adds them; start_index 2 with row_count 2 expects On Hold and Resolved, with more rows
        // left.
        JSONObject input = new JSONObject().put("status_id", IN_PROGRESS).put("nodes_list_info", new JSONObject().put("start_index", 2).put("row_count", 2));
        JSONObject answer = Api.call("GET", "/requests/" + id + "/connected_statuses", input);
        assertEquals("On Hold Resolved true", answer.getJSONArray("statuses").getJSONObject(0).get("name") + " "
                + answer.getJSONArray("statuses").getJSONObject(1).get("name") + " " + answer.getJSONObject("list_info").get("has_more_rows"));
    }

    @Test
    void reopenResumesTheLifeCycleOrOpens() throws Exception {
        Api.addUser("ria", true, "ModifyRequests", "ReOpeningRequest");
        long administratorTry = request(10, CLOSED, CLOSE);
        // The administrator's reopen is refused with 4002, with no field named.
        assertEquals("4002 ", failure(Api.call("PUT", "/requests/" + administratorTry + "/reopen", null)));
        Api.authtoken = "ria";
        long withLifeCycle = request(10, CLOSED, CLOSE);
        // ria's reopen takes transition 29, Reopen resolved, so the request resumes at Resolved.
        assertEquals("Resolved", Api.call("PUT", "/requests/" + withLifeCycle + "/reopen", null).getJSONObject("request").getJSONObject("status").getString("name"));
        assertEquals(29L, states(withLifeCycle, "CURRENT_TRANSITIONID"));
        // Its template's life cycle (none here) must lead to the resume node.
        long otherTemplate = request(11, CLOSED, CLOSE);
        TestDatabase.exec("UPDATE WorkOrder SET LIFECYCLEID = 10 WHERE WORKORDERID = ?", otherTemplate);
        // The request has template 11 but life cycle 10, and reopening fails with 4001.
        assertEquals("4001 ", failure(Api.call("PUT", "/requests/" + otherTemplate + "/reopen", null)));
        long plain = request(11, CLOSED, null);
        // Without a life cycle, reopening sets Open; reopening again fails with 4001.
        assertEquals("Open", Api.call("PUT", "/requests/" + plain + "/reopen", null).getJSONObject("request").getJSONObject("status").getString("name"));
        assertEquals("4001 ", failure(Api.call("PUT", "/requests/" + plain + "/reopen", null)));
    }
}
