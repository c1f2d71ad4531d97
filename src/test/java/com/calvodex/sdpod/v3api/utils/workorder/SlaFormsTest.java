/*
 * Covers four request views: SLA escalations with violated OLAs, copying checklists onto a
 * request, paging question options, and the new-request form. Each test writes its rows straight
 * into the database, calls the API, then checks the answer or reads rows back through value. The
 * database is rebuilt once for the class and the tests use separate ids, so they don't depend on
 * each other.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import java.util.List;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class SlaFormsTest {
    /**
     * Id of rita, made once and used as requester and escalation target.
     */
    static long requester;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        requester = Api.addUser("rita", false);
    }

    /**
     * Reads column from table where criteriaColumn equals id; null is read as no such row.
     */
    static Object value(String table, String column, long id, String criteriaColumn) throws Exception {
        return WorkOrderUtil.getInstance().getRequestValue(table, column, id, criteriaColumn);
    }

    @Test
    void slaEscalationsAreTheEscalationHistoryAndOlaDetailsTheViolatedOlas() throws Exception {
        long id = Api.addRequest("late", 1, requester);
        // Queue 7 is named Network, and only its OLA will be violated.
        TestDatabase.exec("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME) VALUES (7, 'Network'), (8, 'Desktop')");
        // Escalation history for request id goes to users 2 and rita in that order; the answer
        // reports it as type first_response at level 2, with rita second in escalated_to.
        HdNotificationUtil.getInstance().createHistoryForEscalationNotification(2L, "Request_FR", new Vector<Long>(List.of(2L, requester)), id);
        // Queue 7's OLA is violated and queue 8's is not, so only one entry, Network, is listed.
        TestDatabase.exec("INSERT INTO WorkOrderOLA (WORKORDERID, QUEUEID, DUEBYTIME, IS_VIOLATED) VALUES (?, 7, 100, TRUE), (?, 8, 200, FALSE)", id, id);
        JSONObject data = Api.call("GET", "/requests/" + id + "/sla_escalations", null).getJSONObject("request");
        JSONObject escalation = data.getJSONArray("sla_escalations").getJSONObject(0);
        assertEquals("first_response", escalation.getString("type"));
        assertEquals(2, escalation.getInt("level"));
        assertEquals("rita", escalation.getJSONArray("escalated_to").getJSONObject(1).getString("name"));
        JSONArray ola = data.getJSONArray("ola_violation_details");
        assertEquals(1, ola.length());
        assertEquals("Network", ola.getJSONObject(0).getJSONObject("group").getString("name"));
    }

    /**
     * Builds the checklists body, one entry per id.
     */
    static JSONObject checklists(long... ids) {
        JSONArray array = new JSONArray();
        for (long id : ids) {
            array.put(new JSONObject().put("id", id));
        }
        return new JSONObject().put("checklists", array);
    }

    @Test
    void checklistsAreCopiedToTheRequestAndAnUnknownOneCopiesNothing() throws Exception {
        TestDatabase.exec("INSERT INTO Checklist (CHECKLISTID, NAME) VALUES (30, 'Onboarding')");
        // Badge has order 1 and Laptop order 2.
        TestDatabase.exec("INSERT INTO ChecklistItem (CHECKLISTID, NAME, ITEMORDER) VALUES (30, 'Laptop', 2), (30, 'Badge', 1)");
        long id = Api.addRequest("new hire", 1, requester);
        // Checklist 31 does not exist, so the call holds 4001, and the null below shows that not
        // even checklist 30 was copied.
        assertTrue(Api.call("PUT", "/requests/" + id + "/associate_checklists", checklists(30, 31)).toString().contains("\"status_code\":4001"));
        assertNull(value("RequestChecklist", "NAME", id, "WORKORDERID"));
        assertEquals(200, Api.call("PUT", "/requests/" + id + "/associate_checklists", checklists(30)).getInt("http_status"));
        // With only 30 given the copy succeeds and carries the checklist's name.
        assertEquals("Onboarding", value("RequestChecklist", "NAME", id, "WORKORDERID"));
        long copy = (Long) value("RequestChecklist", "REQUESTCHECKLISTID", id, "WORKORDERID");
        // The copied item found for the new request checklist is Badge, the one with order 1.
        assertEquals("Badge", value("RequestChecklistItem", "NAME", copy, "REQUESTCHECKLISTID"));
    }

    @Test
    void questionOptionsArePagedAndNarrowedToAParentOption() throws Exception {
        // Options 1 and 2 of question 5 hang under parent option 9, and option 3 under parent
        // option 8.
        TestDatabase.exec("INSERT INTO ResourceQuestionOption (OPTIONID, QUESTIONID, NAME, PARENTOPTIONID) VALUES (1, 5, 'Small', 9), (2, 5, 'Large', 9), (3, 5, 'Huge', 8)");
        // start_index counts from 1 here: index 2 with row_count 1 skips Small and returns only
        // Large.
        JSONArray page = Api.call("GET", "/requests/question_allowed_values/5", new JSONObject("{\"list_info\":{\"start_index\":2,\"row_count\":1}}")).getJSONArray("options");
        assertEquals(1, page.length());
        assertEquals("Large", page.getJSONObject(0).getString("name"));
        // The third comma-separated part, 9, narrows question 5 to options under parent 9: Small
        // and Large, so 2.
        assertEquals(2, Api.call("GET", "/requests/question_allowed_values/5,x,9", null).getJSONArray("options").length());
    }

    @Test
    void newFormCarriesTheTemplateAndItsFields() throws Exception {
        TestDatabase.exec("INSERT INTO WorkOrderTemplate (TEMPLATEID, TEMPLATENAME) VALUES (60, 'Printer')");
        // Template 60 marks subject as mandatory, which the form reports under fields.
        TestDatabase.exec("INSERT INTO TemplateFields (TEMPLATEID, FIELDNAME, ISMANDATORY) VALUES (60, 'subject', TRUE)");
        JSONObject answer = Api.call("GET", "/requests/newform", new JSONObject("{\"request\":{\"template\":{\"id\":60}}}"));
        JSONObject template = answer.getJSONObject("newform").getJSONObject("template");
        assertEquals("Printer", template.getString("name"));
        assertTrue(template.getJSONObject("fields").getJSONObject("subject").getBoolean("mandatory"));
        assertTrue(answer.getJSONObject("response_status").toString().contains("Admin api operation fetched"));
        // Template 61 does not exist: the form comes back empty, with no messages in
        // response_status.
        JSONObject none = Api.call("GET", "/requests/newform", new JSONObject("{\"request\":{\"template\":{\"id\":61}}}"));
        assertEquals(0, none.getJSONObject("newform").length());
        assertTrue(!none.getJSONObject("response_status").has("messages"));
    }
}
