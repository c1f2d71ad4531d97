/*
 * Covers tagging, moving to trash and back, and moving requests to another portal through the v3
 * API. Single and bulk calls are used, the bulk ones passing comma-separated ids next to the body.
 * setUp defines three tags and a second portal once. The AfterEach method restores the user and
 * the tag and move settings that some tests lower or switch off, so later tests run with the same
 * settings. Results are checked in the reply and by reading rows with value.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.utils.WorkOrderUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class TagsTrashMoveTest {
    /**
     * Id of rita, the requester of most requests made here.
     */
    static long requester;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        requester = Api.addUser("rita", false);
        // Tags 1 and 2 belong to module 1 and tag 3 to module 2; tag 3 is the other-module case
        // below.
        TestDatabase.exec("INSERT INTO TagDefinition (TAGID, NAME, MODULEID) VALUES (1, 'Urgent', 1), (2, 'Network', 1), (3, 'Asset', 2)");
        // Help desk 2 is the portal requests are moved to.
        TestDatabase.exec("INSERT INTO HelpDesk (HELPDESKID, NAME) VALUES (2, 'Facilities')");
    }

    @AfterEach
    void resetSettings() throws Exception {
        Api.authtoken = "administrator";
        // Puts back the tag limit, move limit and move switch that tests change.
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '10' WHERE PARAMETER = 'TagLimit'");
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '50' WHERE PARAMETER = 'Move_Max_Limit'");
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = 'true' WHERE PARAMETER = 'Move_Enabled'");
    }

    static Object value(String table, String column, long id, String criteriaColumn) throws Exception {
        return WorkOrderUtil.getInstance().getRequestValue(table, column, id, criteriaColumn);
    }

    /**
     * Same lookup, keyed on WORKORDERID, which most checks use.
     */
    static Object value(String table, String column, long woId) throws Exception {
        return value(table, column, woId, "WORKORDERID");
    }

    /**
     * A String becomes a name entry and anything else an id entry, e.g. tags(1, "nETWORK") gives
     * one id entry and one name entry.
     */
    static JSONObject tags(Object... idsOrNames) {
        JSONArray array = new JSONArray();
        for (Object tag : idsOrNames) {
            array.put(new JSONObject().put(tag instanceof String ? "name" : "id", tag));
        }
        return new JSONObject().put("tags", array);
    }

    static JSONObject portal(long id) {
        return new JSONObject().put("request", new JSONObject().put("portal", new JSONObject().put("id", id)));
    }

    @Test
    void tagsAreAddedByIdOrNameInAnyCaseToOneOrSeveralRequests() throws Exception {
        long a = Api.addRequest("a", 1, requester), b = Api.addRequest("b", 1, requester);
        // "nETWORK" matches the tag Network, so names match regardless of case; both tags come
        // back.
        JSONObject answer = Api.call("PUT", "/requests/" + a + "/tags", tags(1, "nETWORK"));
        assertEquals(200, answer.getInt("http_status"), answer.toString());
        assertEquals(2, answer.getJSONArray("tags").length());
        // The ids pair makes this a bulk call, tagging both a and b with Urgent found by name.
        assertEquals(200, Api.call("PUT", "/requests/tags", tags("urgent"), "ids", a + "," + b).getInt("http_status"));
        // b now holds tag 1, found from the lower-case name.
        assertEquals(1L, value("RequestToTag", "TAGID", b));
    }

    @Test
    void unknownRepeatedOtherModuleOrTooManyTagsAreRefused() throws Exception {
        long a = Api.addRequest("a", 1, requester);
        // Four inputs each expected to hold "Tag notfound": an unknown name, one tag by id and by
        // name, one id twice, and a tag of module 2.
        for (JSONObject input : new JSONObject[]{tags("missing"), tags(1, "Urgent"), tags(2, 2), tags(3)}) {
            assertTrue(Api.call("PUT", "/requests/" + a + "/tags", input).toString().contains("Tag notfound"), input.toString());
        }
        // With the limit at 1, two tags are refused with the limit in the message, and none of
        // them is stored.
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '1' WHERE PARAMETER = 'TagLimit'");
        assertTrue(Api.call("PUT", "/requests/" + a + "/tags", tags(1, 2)).toString().contains("Tag limit exceeded 1"));
        assertNull(value("RequestToTag", "TAGID", a));
        // A single tag stays within the limit and is not reported as failed.
        assertFalse(Api.call("PUT", "/requests/" + a + "/tags", tags(2)).toString().contains("failed"));
    }

    @Test
    void trashAndRestoreTakeTimersAndRemindersAlongAndAFailureMarksOnlyItsRequest() throws Exception {
        long id = Api.addRequest("old", 1, requester);
        TestDatabase.exec("INSERT INTO TechnicianTimer (WORKORDERID, TECHNICIANID) VALUES (?, 2)", id);
        TestDatabase.exec("INSERT INTO Reminder (MODULE, ENTITYID) VALUES ('request', ?)", id);
        // Bulk trash of id and 9999 reports one status per id in the input order: the unknown id
        // fails without stopping the real one.
        JSONArray statuses = Api.call("PUT", "/requests/move_to_trash", null, "ids", id + ",9999").getJSONArray("response_status");
        assertEquals("success", statuses.getJSONObject(0).getString("status"));
        assertEquals("failed", statuses.getJSONObject(1).getString("status"));
        assertEquals(true, value("WorkOrderStates", "IS_TRASHED", id));
        // Trashing removes the technician timer and flags the reminder as trashed.
        assertNull(value("TechnicianTimer", "TECHNICIANID", id));
        assertEquals(true, value("Reminder", "IS_TRASHED", id, "ENTITYID"));

        // Restoring clears the trash flag on both the request and its reminder.
        assertEquals(200, Api.call("PUT", "/requests/" + id + "/restore_from_trash", null).getInt("http_status"));
        assertEquals(false, value("WorkOrderStates", "IS_TRASHED", id));
        assertEquals(false, value("Reminder", "IS_TRASHED", id, "ENTITYID"));
    }

    @Test
    void moveGivesRequestsNewIdsInTheOtherPortalAndTakesTheirRowsAlong() throws Exception {
        // second is created with status 2, which the moved copy must keep.
        long first = Api.addRequest("first", 1, requester), second = Api.addRequest("second", 2, requester);
        // A queue row and a reminder on first check that related rows follow the move.
        TestDatabase.exec("INSERT INTO WorkOrder_Queue (WORKORDERID, QUEUEID) VALUES (?, 7)", first);
        TestDatabase.exec("INSERT INTO Reminder (MODULE, ENTITYID) VALUES ('request', ?)", first);
        JSONObject answer = Api.call("PUT", "/requests/move", portal(2), "ids", first + "," + second);
        assertEquals(200, answer.getInt("http_status"), answer.toString());
        JSONObject moved = answer.getJSONObject("request");
        // The answer's request is second, the last one moved; first's new id is one lower, e.g. 12
        // for second gives 11 for first.
        long newSecond = moved.getLong("id"), newFirst = newSecond - 1;
        assertEquals(second, moved.getLong("old_id"));
        assertEquals(2L, value("WorkOrder", "HELPDESKID", newSecond));
        assertEquals("second", value("WorkOrderToDescription", "FULLDESCRIPTION", newSecond));
        assertEquals(2L, value("WorkOrderStates", "STATUSID", newSecond));
        // The old ids lose their rows, since moving copies each request under a new id.
        assertNull(value("WorkOrder", "TITLE", second));
        assertEquals("first", value("WorkOrder", "TITLE", newFirst));
        assertEquals(7L, value("WorkOrder_Queue", "QUEUEID", newFirst));
        // The reminder now points at first's new id.
        assertEquals(newFirst, value("Reminder", "ENTITYID", newFirst, "ENTITYID"));
        assertNull(value("WorkOrderStates", "STATUSID", first));
    }

    @Test
    void moveFailuresCarryTheCodesTheyMapTo() throws Exception {
        // closed is created with status 4, and others is requested by user id 2.
        long open = Api.addRequest("open", 1, requester), closed = Api.addRequest("closed", 4, requester), others = Api.addRequest("others", 1, 2);
        // Moving the request in status 4 gives 4020.
        assertTrue(Api.call("PUT", "/requests/" + closed + "/move", portal(2)).toString().contains("\"status_code\":4020"));
        // Portal 9 does not exist, so the error names the portal field.
        assertTrue(Api.call("PUT", "/requests/" + open + "/move", portal(9)).toString().contains("\"field\":\"portal\""));
        Api.authtoken = "rita";
        // rita cannot see others, so moving it gives 4002.
        assertTrue(Api.call("PUT", "/requests/move", portal(2), "ids", "" + others).toString().contains("\"status_code\":4002"));
        Api.authtoken = "administrator";
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = 'false' WHERE PARAMETER = 'Move_Enabled'");
        // With moving switched off, even the open request is refused with 4021.
        assertTrue(Api.call("PUT", "/requests/" + open + "/move", portal(2)).toString().contains("\"status_code\":4021"));
        TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = '1' WHERE PARAMETER = 'Move_Max_Limit'");
        // Two ids against a limit of 1 gives 4015.
        assertTrue(Api.call("PUT", "/requests/move", portal(2), "ids", open + "," + others).toString().contains("\"status_code\":4015"));
        // After all the refused moves, open is still in help desk 1.
        assertEquals(1L, value("WorkOrder", "HELPDESKID", open));
    }
}
