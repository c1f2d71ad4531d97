/*
 * Drives the request operations of the v3 API through Api.call as different signed-in users and
 * checks both the JSON answers and the rows left in the database. Each answer carries http_status
 * and response_status, and the tests search its first message for message keys and error codes.
 * The tests share one fresh database and the queue made in setUp, and each creates its own
 * requests. Users are switched by setting Api.authtoken, which goes back to the administrator
 * after each test. The cancel test also opens a page socket built from proxies, to capture the
 * texts the server pushes.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.servicedesk.notification.realtimenotification.websocket.NotificationServlet;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class CoreRequestOperationsTest {
    /**
     * Requester who owns most requests the tests create.
     */
    static long requester;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        requester = Api.addUser("rita", false);
        // Queue 7, reached by id in the single assign and by the name Network in the bulk assign.
        TestDatabase.exec("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME) VALUES (7, 'Network')");
    }

    /**
     * Tests that sign in as another user leave Api.authtoken changed; resetting it here keeps the
     * next test running as administrator.
     */
    @AfterEach
    void signInAsAdministrator() {
        Api.authtoken = "administrator";
    }

    static Object value(String table, String column, long woId) throws Exception {
        // RequestResolution is keyed by REQUESTID and every other table read here by WORKORDERID.
        return WorkOrderUtil.getInstance().getRequestValue(table, column, woId, table.equals("RequestResolution") ? "REQUESTID" : "WORKORDERID");
    }

    static String message(JSONObject answer) {
        // Returns the first message as JSON text, so assertions can search it for keys and codes.
        return answer.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).toString();
    }

    @Test
    void closeCarriesTheClosingFieldsAndRefusesAClosedRequest() throws Exception {
        long id = Api.addRequest("printer jam", 1, requester);
        // subject is sent along, but the title stays unchanged, as checked below.
        JSONObject input = new JSONObject("{\"request\":{\"closure_info\":{\"closure_code\":{\"name\":\"Success\"},\"closure_comments\":\"fixed\"},"
                + "\"is_fcr\":true,\"status_change_comments\":\"done\",\"update_reason\":\"solved\",\"subject\":\"ignored\"}}");
        JSONObject answer = Api.call("PUT", "/requests/" + id + "/close", input);
        assertEquals(200, answer.getInt("http_status"), answer.toString());
        assertTrue(message(answer).contains("Requests viewrequest closesuccessmsg"));
        // Closing sets status 4, the status the pickup test later uses for a closed request.
        assertEquals(4L, value("WorkOrderStates", "STATUSID", id));
        assertEquals("fixed", value("WorkOrderStates", "CLOSURE_COMMENTS", id));
        assertEquals(Boolean.TRUE, value("WorkOrderStates", "IS_FCR", id));
        assertEquals("printer jam", value("WorkOrder", "TITLE", id));
        // update_reason is written into the history description.
        assertTrue(((String) value("WorkOrderHistory", "DESCRIPTION", id)).contains("solved"));

        // Closing the same request again is refused with 400 and error code 4001.
        JSONObject again = Api.call("PUT", "/requests/" + id + "/close", input);
        assertEquals(400, again.getInt("http_status"));
        assertTrue(message(again).contains("4001") && message(again).contains("Api closed alreadyclosed"));
    }

    @Test
    void requesterMayCloseOwnRequestOnlyWithTheAllowedKeys() throws Exception {
        long id = Api.addRequest("own request", 1, requester);
        Api.authtoken = "rita";
        // For the requester, is_fcr counts as an extra key, so the whole close is refused and the
        // status stays 1; update_reason alone is accepted.
        JSONObject refused = Api.call("PUT", "/requests/" + id + "/close", new JSONObject("{\"request\":{\"is_fcr\":true}}"));
        assertTrue(message(refused).contains("Api extrakey message"));
        assertEquals(1L, value("WorkOrderStates", "STATUSID", id));
        JSONObject closed = Api.call("PUT", "/requests/" + id + "/close", new JSONObject("{\"request\":{\"update_reason\":\"ok\"}}"));
        assertEquals(200, closed.getInt("http_status"), closed.toString());
        // User 2, the administrator, is the requester here, so the signed-in requester's close of
        // it gets 403.
        long other = Api.addRequest("someone else's", 1, 2);
        assertEquals(403, Api.call("PUT", "/requests/" + other + "/close", new JSONObject("{\"request\":{}}")).getInt("http_status"));
    }

    @Test
    void assignSingleAndBulkWhereAnEntryWithoutTechnicianOrGroupFailsAlone() throws Exception {
        long id = Api.addRequest("assign me", 1, requester);
        // Technician by name and group by id; the administrator turns out as owner 2, and the
        // group as queue 7.
        JSONObject answer = Api.call("PUT", "/requests/" + id + "/assign", new JSONObject("{\"request\":{\"technician\":{\"name\":\"administrator\"},\"group\":{\"id\":7}}}"));
        assertTrue(message(answer).contains("Common assign success"), answer.toString());
        assertEquals(2L, value("WorkOrderStates", "OWNERID", id));
        assertEquals(7L, value("WorkOrder_Queue", "QUEUEID", id));

        long first = Api.addRequest("bulk one", 1, requester);
        long second = Api.addRequest("bulk two", 1, requester);
        // The ids parameter pairs each listed request with the entry at the same position; the
        // second entry has neither technician nor group, so only it fails, with one message, and
        // its request gets no queue.
        JSONObject bulk = Api.call("PUT", "/requests/assign", new JSONObject("{\"requests\":[{\"group\":{\"name\":\"Network\"}},{\"subject\":\"x\"}]}"), "ids", first + "," + second);
        assertEquals(2, bulk.getJSONArray("response_status").length(), bulk.toString());
        assertEquals("success", bulk.getJSONArray("response_status").getJSONObject(0).getString("status"));
        assertEquals("failed", bulk.getJSONArray("response_status").getJSONObject(1).getString("status"));
        assertEquals(1, bulk.getJSONArray("response_status").getJSONObject(1).getJSONArray("messages").length());
        assertEquals(7L, value("WorkOrder_Queue", "QUEUEID", first));
        assertEquals(null, value("WorkOrder_Queue", "QUEUEID", second));
    }

    @Test
    void pickUpMakesTheCallerTheTechnicianSingleAndBulk() throws Exception {
        // A technician with the ModifyRequests permission; pickup assigns each request to the
        // caller.
        long tech = Api.addUser("tom", true, "ModifyRequests");
        long id = Api.addRequest("pick single", 1, requester);
        long first = Api.addRequest("pick one", 1, requester);
        long second = Api.addRequest("pick two", 1, requester);
        Api.authtoken = "tom";
        assertTrue(message(Api.call("PUT", "/requests/" + id + "/pickup", null)).contains("Requests viewrequest pickupsuccessmsg"));
        // Bulk pickup takes its targets from the ids parameter and sends no body; the answer has
        // one status per id.
        JSONObject bulk = Api.call("PUT", "/requests/pickup", null, "ids", first + "," + second);
        assertEquals(2, bulk.getJSONArray("response_status").length());
        for (long woId : new long[]{id, first, second}) {
            assertEquals(tech, value("WorkOrderStates", "OWNERID", woId));
        }
        // A request created with status 4, closed, cannot be picked up.
        long closed = Api.addRequest("pick closed", 4, requester);
        assertEquals(403, Api.call("PUT", "/requests/" + closed + "/pickup", null).getInt("http_status"));
    }

    @Test
    void resolutionIsAddedToTheRequestAndItsLinkedRequestsAndReadBack() throws Exception {
        long id = Api.addRequest("needs resolution", 1, requester);
        long linked = Api.addRequest("linked one", 1, requester);
        // The link row points from the second request to the first, so a resolution on the first
        // with add_to_linked_requests reaches the second.
        TestDatabase.exec("INSERT INTO LinkedWorkOrders (WORKORDERID, LINKWORKORDERID) VALUES (?, ?)", linked, id);
        TestDatabase.exec("INSERT INTO Solution (SOLUTIONID, TITLE) VALUES (31, 'Reboot')");
        // Solution 31 is already tied to the linked request, and the input repeats it; the call
        // still succeeds.
        TestDatabase.exec("INSERT INTO RequestToSolution (WORKORDERID, SOLUTIONID) VALUES (?, 31)", linked);
        JSONObject input = new JSONObject("{\"resolution\":{\"content\":\"Rebooted\",\"resolution_attachments\":[{\"file_id\":5}],"
                + "\"associated_solution_ids\":[31,31],\"add_to_linked_requests\":true}}");
        JSONObject answer = Api.call("POST", "/requests/" + id + "/resolutions", input);
        assertTrue(message(answer).contains("Requests viewrequest resolutionsuccessmsg"), answer.toString());
        assertEquals("Rebooted", value("RequestResolution", "RESOLUTION", linked));
        assertEquals(31L, value("RequestToSolution", "SOLUTIONID", id));

        JSONObject resolution = Api.call("GET", "/requests/" + id + "/resolutions", null).getJSONObject("resolution");
        assertEquals("Rebooted", resolution.getString("content"));
        assertEquals(5, resolution.getJSONArray("resolution_attachments").getJSONObject(0).getInt("file_id"));

        // Without content the call fails with the entity key not found message.
        JSONObject missing = Api.call("POST", "/requests/" + id + "/resolutions", new JSONObject("{\"resolution\":{\"add_to_linked_requests\":true}}"));
        assertTrue(message(missing).contains("Api errormessage inputdata entitykeynotfound"));
        // Solution 31 is now associated with this request, so sending it again is refused with a
        // message naming associated_solution_ids.
        JSONObject known = Api.call("POST", "/requests/" + id + "/resolutions", new JSONObject("{\"resolution\":{\"content\":\"again\",\"associated_solution_ids\":[31]}}"));
        assertTrue(message(known).contains("associated_solution_ids"), known.toString());
    }

    @Test
    void cancelRequestCancellationAndRevokeWithAPageNotificationToTheCaller() throws Exception {
        List<String> sent = new ArrayList<String>();
        // Opens the page socket as the requester before any call, so that pushed texts are
        // captured in sent.
        new NotificationServlet().onOpen(pageSocket("rita", sent));
        long id = Api.addRequest("cancel me", 1, requester);
        Api.authtoken = "rita";
        // subject is not allowed in a cancel request, so the call is refused as an extra key.
        JSONObject refused = Api.call("PUT", "/requests/" + id + "/request_for_cancel", new JSONObject("{\"request\":{\"subject\":\"x\"}}"));
        assertTrue(message(refused).contains("Api extrakey message"));
        JSONObject asked = Api.call("PUT", "/requests/" + id + "/request_for_cancel", new JSONObject("{\"request\":{\"reason_for_cancel\":\"not needed\"}}"));
        assertTrue(message(asked).contains("Request requesting cancel sucess"), asked.toString());
        assertEquals("not needed", value("WorkOrderStates", "CANCEL_REQUESTED_REASON", id));
        assertEquals(requester, value("WorkOrderStates", "CANCEL_REQUESTED_BY", id));
        assertTrue(message(Api.call("PUT", "/requests/" + id + "/revoke_cancel_requested", new JSONObject("{\"request\":{}}"))).contains("Request revoke cancel sucess"));
        assertEquals(Boolean.FALSE, value("WorkOrderStates", "IS_CANCEL_REQUESTED", id));
        // The cancel is made while still signed in as the requester, and it sets status 5.
        JSONObject cancelled = Api.call("PUT", "/requests/" + id + "/cancel", new JSONObject("{\"request\":{\"status_change_comments\":\"bye\"}}"));
        assertTrue(message(cancelled).contains("Request cancel sucess"), cancelled.toString());
        assertEquals(5L, value("WorkOrderStates", "STATUSID", id));
        // By the end three texts have reached the socket, and the third names the cancel-request
        // action and this request's id.
        assertEquals(3, sent.size());
        assertTrue(sent.get(2).contains("\"action\":\"cancel-request\"") && sent.get(2).contains("\"entity_id\":\"" + id + "\""));
    }

    /**
     * A page socket of the user whose sent texts land in the list.
     */
    static Session pageSocket(String login, List<String> sent) {
        // Every call on this remote adds its first argument, cast to String, to the list, so it
        // serves only calls whose first argument is a text.
        RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(Api.class.getClassLoader(), new Class[]{RemoteEndpoint.Basic.class}, (p, m, a) -> sent.add((String) a[0]));
        Map<String, List<String>> params = Map.of("authtoken", Arrays.asList(login));
        // The session answers the parameter map with the authtoken, the basic remote with the
        // recording remote, hashCode with 1 and equals by identity; any other method returns null.
        return (Session) Proxy.newProxyInstance(Api.class.getClassLoader(), new Class[]{Session.class},
                (p, m, a) -> m.getName().equals("getRequestParameterMap") ? params : m.getName().equals("getBasicRemote") ? remote : m.getName().equals("hashCode") ? 1 : m.getName().equals("equals") ? p == a[0] : null);
    }

    @Test
    void templateMandatoryFieldsBlockAnUpdateUnlessTheOperationSkipsThem() throws Exception {
        TestDatabase.exec("INSERT INTO WorkOrderTemplate (TEMPLATEID, TEMPLATENAME) VALUES (3, 'Hardware')");
        // Template 3 makes group mandatory, and the request below gets that template without a
        // group.
        TestDatabase.exec("INSERT INTO TemplateFields (TEMPLATEID, FIELDNAME, ISMANDATORY) VALUES (3, 'group', TRUE)");
        long id = Api.addRequest("no group", 1, requester);
        TestDatabase.exec("UPDATE WorkOrder SET TEMPLATEID = 3 WHERE WORKORDERID = ?", id);
        JSONObject refused = Api.call("PUT", "/requests/" + id + "/close", new JSONObject("{\"request\":{}}"));
        // Close checks the mandatory field and is refused with code 4012, naming group.
        assertTrue(message(refused).contains("4012") && message(refused).contains("\"field\":\"group\""), refused.toString());
        // Bulk pickup and cancel request skip that check and succeed; the status stays 1 because
        // no close took place.
        assertEquals(200, Api.call("PUT", "/requests/pickup", null, "ids", String.valueOf(id)).getInt("http_status"));
        assertEquals(200, Api.call("PUT", "/requests/" + id + "/request_for_cancel", new JSONObject("{\"request\":{}}")).getInt("http_status"));
        assertEquals(1L, value("WorkOrderStates", "STATUSID", id));
    }

    @Test
    void reviewMailContentEndsWithTheRequestLink() throws Exception {
        long id = Api.addRequest("review", 1, requester);
        // PORTALID goes as a query parameter, and the link at the end of the content carries it.
        JSONObject content = Api.call("GET", "/requests/" + id + "/review_mail_content", null, "PORTALID", "1").getJSONObject("notification");
        assertEquals("Common mail draft review mail subject", content.getString("subject"));
        // The content ends with a space, a newline and a space, followed by the request link.
        assertTrue(content.getString("content").endsWith(" \n http://localhost:8080/WorkOrder.do?woMode=viewWO&woID=" + id + "&PORTALID=1"));
    }

    @Test
    void signInAndUnknownOperationsAreRefused() {
        Api.authtoken = "nobody";
        // An unknown token gets 401; as administrator, an unknown operation and a missing request
        // both get 404.
        assertEquals(401, Api.call("GET", "/requests/1/resolutions", null).getInt("http_status"));
        Api.authtoken = "administrator";
        assertEquals(404, Api.call("PUT", "/requests/1/fly", null).getInt("http_status"));
        assertEquals(404, Api.call("GET", "/requests/999/resolutions", null).getInt("http_status"));
    }
}
