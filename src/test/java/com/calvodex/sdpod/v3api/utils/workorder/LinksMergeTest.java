/*
 * Drives request linking, unlinking and merging through the v3 API and checks both the reply and
 * the rows left in the database. Bodies come from the links and merge helpers and go through
 * Api.call. Answers are read with status, or with getInt on http_status, and stored rows are read
 * back with value. The database is rebuilt once for the whole class, so each test makes its own
 * requests. Some tests sign in as rita, so the static Api.authtoken is set back to administrator
 * after every test.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.SDPAPIException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class LinksMergeTest {
    /**
     * Id of the user rita, made once in setUp; she is the requester of most requests here.
     */
    static long requester;

    @BeforeAll
    static void setUp() throws Exception {
        // Runs once per class, so rows one test writes stay visible to the next; counts below only
        // look at requests the same test created.
        TestDatabase.fresh();
        requester = Api.addUser("rita", false);
    }

    @AfterEach
    void signInAsAdministrator() {
        // Api.authtoken is static, so a test that signs in as rita would otherwise make every
        // later test call the API as rita.
        Api.authtoken = "administrator";
    }

    /**
     * Looks up column in table where criteriaColumn equals id; the tests read a null result as the
     * row being gone.
     */
    static Object value(String table, String column, long id, String criteriaColumn) throws Exception {
        return WorkOrderUtil.getInstance().getRequestValue(table, column, id, criteriaColumn);
    }

    /**
     * Each entry gets the comment "c" plus its id, e.g. links(5, 6) gives "c5" and "c6", so a
     * listing shows which comment stayed with which link; the same body also serves for unlinking.
     */
    static JSONObject links(long... ids) {
        JSONArray array = new JSONArray();
        for (long id : ids) {
            array.put(new JSONObject().put("linked_request", new JSONObject().put("id", id)).put("comments", "c" + id));
        }
        return new JSONObject().put("link_requests", array);
    }

    /**
     * Holds one id; a test that merges several appends more entries to the array.
     */
    static JSONObject merge(long id) {
        return new JSONObject().put("merge_requests", new JSONArray().put(new JSONObject().put("id", id)));
    }

    /**
     * Taking toString lets contains match message text wherever it sits, whether response_status
     * is an object or an array.
     */
    static String status(JSONObject answer) {
        return answer.get("response_status").toString();
    }

    static JSONArray linked(long id) {
        return Api.call("GET", "/requests/" + id + "/link_requests", null).getJSONArray("link_requests");
    }

    @Test
    void linkListAndUnlinkWhichIsRefusedWholeWhenAnIdIsNotLinked() throws Exception {
        long a = Api.addRequest("a", 1, requester), b = Api.addRequest("b", 1, requester), c = Api.addRequest("c", 1, requester);
        assertEquals(200, Api.call("POST", "/requests/" + a + "/link_requests", links(b, c)).getInt("http_status"));
        JSONArray list = linked(a);
        assertEquals(2, list.length());
        // The first listed link is b with its own comment, so the listing keeps the input order
        // and each link's comment.
        assertEquals("c" + b, list.getJSONObject(0).getString("comments"));
        assertEquals(b, list.getJSONObject(0).getJSONObject("linked_request").getLong("id"));
        // Linking a to b also shows a when listing from b's side.
        assertEquals(a, linked(b).getJSONObject(0).getJSONObject("linked_request").getLong("id"));

        // 9999 is not linked, and the whole unlink is refused, so the link to b also stays; the
        // count of 2 below checks this.
        JSONObject refused = Api.call("PUT", "/requests/" + a + "/unlink_requests", links(b, 9999));
        assertTrue(status(refused).contains("Api request unlink linknotfound"), refused.toString());
        assertEquals(2, linked(a).length());
        // Unlinking from b's side with a removes the same link, leaving a linked only to c.
        assertEquals(200, Api.call("PUT", "/requests/" + b + "/unlink_requests", links(a)).getInt("http_status"));
        assertEquals(1, linked(a).length());
        assertEquals(c, linked(a).getJSONObject(0).getJSONObject("linked_request").getLong("id"));
    }

    @Test
    void linkInputIsRefusedForItselfUnknownAndUnseenRequests() throws Exception {
        long a = Api.addRequest("own", 1, requester), other = Api.addRequest("other", 1, 2);
        // A list that names a itself is refused as a whole, even though other is a valid target.
        assertTrue(status(Api.call("POST", "/requests/" + a + "/link_requests", links(other, a))).contains("Api request link input samerequest"));
        // An id with no request behind it yields a message holding 4002.
        assertTrue(status(Api.call("POST", "/requests/" + a + "/link_requests", links(other, 9999))).contains("4002"));
        // other was requested by user id 2, so rita may not link to it.
        Api.authtoken = "rita";
        JSONObject unseen = Api.call("POST", "/requests/" + a + "/link_requests", links(other));
        assertTrue(status(unseen).contains("Api request link input unauthorized"), unseen.toString());
        // None of the three refused calls left a link behind.
        assertEquals(0, linked(a).length());
    }

    @Test
    void mspLinksStayWithinTheAccountOfTheRequest() throws Exception {
        long a = Api.addRequest("a", 1, requester), same = Api.addRequest("same", 1, requester), other = Api.addRequest("other", 1, requester);
        // a and same share account 1 while other is in account 2.
        TestDatabase.exec("INSERT INTO WorkOrder_Account (WORKORDERID, ACCOUNTID) VALUES (?, 1), (?, 1), (?, 2)", a, same, other);
        // Passes when every listed request shares a's account and throws once any one of them is
        // in another account.
        WorkOrderUtil.getInstance().validateLinkRequestsForMSP(a, new ArrayList<Long>(List.of(same)));
        assertThrows(SDPAPIException.class, () -> WorkOrderUtil.getInstance().validateLinkRequestsForMSP(a, new ArrayList<Long>(List.of(same, other))));
    }

    @Test
    void pagingOfLinkedRequestsStopsAtThePageThatCrossesMaxCount() throws Exception {
        long parent = Api.addRequest("parent", 1, requester);
        // Links are written straight into the table, giving a parent with 205 linked requests.
        for (int i = 0; i < 205; i++) {
            TestDatabase.exec("INSERT INTO LinkedWorkOrders (WORKORDERID, LINKWORKORDERID) VALUES (?, ?)", parent, Api.addRequest("child", 1, requester));
        }
        // With no maximum given, all 205 linked requests come back.
        assertEquals(205, WOConvenienceOpUtil.getInstance().getLinkedRequestsArray(parent, null, null).length);
        // A maximum of 150 still yields 200 rows: reading stops only after the page that takes the
        // total past the maximum, and that whole page is kept.
        assertEquals(200, WOConvenienceOpUtil.getInstance().getLinkedRequestsArray(parent, null, 150).length);
    }

    @Test
    void mergedRequestsBecomeConversationsOfTheRemainingOne() throws Exception {
        long parent = Api.addRequest("parent", 1, requester), first = Api.addRequest("first", 1, requester), second = Api.addRequest("second", 1, 2);
        // Gives first an earlier reply, so the test can check that its conversations move to the
        // parent too.
        TestDatabase.exec("INSERT INTO Conversation (WORKORDERID, TITLE) VALUES (?, 'earlier reply')", first);
        JSONObject input = merge(first);
        input.getJSONArray("merge_requests").put(new JSONObject().put("id", second));
        JSONObject answer = Api.call("PUT", "/requests/" + parent + "/merge_requests", input);
        assertEquals(200, answer.getInt("http_status"), answer.toString());
        // Both merged requests lose their own rows, so these lookups find nothing.
        assertNull(value("WorkOrder", "TITLE", first, "WORKORDERID"));
        assertNull(value("WorkOrderStates", "STATUSID", second, "WORKORDERID"));
        // rita is the requester of first, so her conversation is the one built from first; its
        // description is first's text.
        long conversation = (Long) value("Conversation", "CONVERSATIONID", requester, "REQUESTERID");
        assertEquals("first", value("ConversationDescription", "DESCRIPTION", conversation, "CONVERSATIONID"));
        // second was requested by user id 2, so the conversation of user 2 is the one made from
        // second, now under parent.
        assertEquals(parent, value("Conversation", "WORKORDERID", 2L, "REQUESTERID"));
        Criteria ofParent = new Criteria(Column.getColumn("Conversation", "WORKORDERID"), parent, QueryConstants.EQUAL);
        // parent ends with three conversations: one for each merged request plus first's earlier
        // reply carried along.
        assertEquals(3, DataAccessUtil.getInstance().get("Conversation", ofParent).getRows("Conversation").size());
    }

    @Test
    void mergeIsRefusedForEachFaultValidationNames() throws Exception {
        long parent = Api.addRequest("parent", 1, requester), dependent = Api.addRequest("dependent", 1, requester);
        long trashed = Api.addRequest("trashed", 1, requester), service = Api.addRequest("service", 1, requester), unseen = Api.addRequest("unseen", 1, 2);
        // unseen depends on dependent, which makes dependent the dependent-request case.
        TestDatabase.exec("INSERT INTO WorkOrderDependency (WORKORDERID, DEPENDS_ON_ID) VALUES (?, ?)", unseen, dependent);
        TestDatabase.exec("UPDATE WorkOrderStates SET IS_TRASHED = TRUE WHERE WORKORDERID = ?", trashed);
        // Template 50 carries service 3, and service gets it, while parent keeps its default
        // template.
        TestDatabase.exec("INSERT INTO WorkOrderTemplate (TEMPLATEID, TEMPLATENAME, SERVICEID) VALUES (50, 'Laptop', 3)");
        TestDatabase.exec("UPDATE WorkOrder SET TEMPLATEID = 50 WHERE WORKORDERID = ?", service);
        Object[][] cases = {{parent, "Api request merge input samerequest"}, {dependent, "Api request merge input dependentrequest"},
            {9999L, "Request invalidrequestid error"}, {trashed, "Api validation trash invalid operation"},
            {service, "Api request merge input diffservicetemplates"}};
        for (Object[] c : cases) {
            // The expected text also serves as the failure message, so a broken case names itself.
            assertTrue(status(Api.call("PUT", "/requests/" + parent + "/merge_requests", merge((Long) c[0]))).contains((String) c[1]), c[1].toString());
        }
        // Removing the dependency leaves, as the only fault on unseen, that rita cannot see it.
        TestDatabase.exec("DELETE FROM WorkOrderDependency");
        Api.authtoken = "rita";
        assertTrue(status(Api.call("PUT", "/requests/" + parent + "/merge_requests", merge(unseen))).contains("Api validation request association unauthorised"));
        // The refused merge leaves unseen in place with its title.
        assertEquals("unseen", value("WorkOrder", "TITLE", unseen, "WORKORDERID"));
    }
}
