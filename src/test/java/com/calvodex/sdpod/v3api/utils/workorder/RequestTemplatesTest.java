/*
 * Checks the notification and reply templates the API fills in for one request. The request is wo,
 * titled "printer jam", requested by rita and owned by tom. setUp builds it once and all tests
 * read it, so expected texts can name its id, title, requester, owner and rita's e-mail.
 * Notification templates are asked for by module and type in the body. Reply templates are listed
 * or fetched by id, and placeholders are taken from the request and its latest conversation.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class RequestTemplatesTest {
    /**
     * Id of the only request the tests use, made in setUp.
     */
    static long wo;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        long rita = Api.addUser("rita", false);
        long tom = Api.addUser("tom", true);
        // Contact info 1 holds rita's e-mail and is tied to rita, so the forward template can show
        // it next to her name.
        TestDatabase.exec("INSERT INTO AaaContactInfo (CONTACTINFO_ID, EMAILID) VALUES (1, 'rita@example.com')");
        TestDatabase.exec("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, 1)", rita);
        wo = Api.addRequest("printer jam", 1, rita);
        // tom becomes the owner, whose name ends the reply description.
        TestDatabase.exec("UPDATE WorkOrderStates SET OWNERID = ? WHERE WORKORDERID = ?", tom, wo);
    }

    /**
     * The input string is parsed into the JSON body of a GET on this request's notification
     * templates.
     */
    static JSONObject notificationTemplates(String input) {
        return Api.call("GET", "/requests/" + wo + "/notification_templates", new JSONObject(input));
    }

    @Test
    void notificationTemplatesOfModuleAndTypeAreFilledIn() {
        JSONObject answer = notificationTemplates("{\"notification_template\":{\"module\":\"request\",\"type\":\"reply\"}}");
        assertEquals(200, answer.getInt("http_status"), answer.toString());
        JSONArray templates = answer.getJSONArray("notification_templates");
        assertEquals(1, templates.length());
        JSONObject reply = templates.getJSONObject(0);
        // Expected view link: the request id plus portal id 1; the description shows it both as
        // the target and as the text.
        String link = "http://localhost:8080/WorkOrder.do?woMode=viewWO&woID=" + wo + "&PORTALID=1";
        // The subject puts the request id between ## marks, followed by the title.
        assertEquals("Re: [Request ID :##" + wo + "##] : printer jam", reply.getString("subject"));
        assertEquals("Dear rita,<br><br><br><br>Request: <a href='" + link + "'>" + link + "</a><br>Status: Open<br><br>tom", reply.getString("description"));
        assertEquals("reply", reply.getString("type"));
        assertEquals("E-Mail", reply.getString("mode"));

        JSONObject forward = notificationTemplates("{\"notification_template\":{\"module\":\"request\",\"type\":\"forward\"}}");
        assertTrue(forward.getJSONArray("notification_templates").getJSONObject(0).getString("description").contains("From: rita (rita@example.com)"));
    }

    @Test
    void listingNotificationTemplatesNeedsModuleAndType() {
        // module without type is a bad request whose first message carries 4012.
        JSONObject answer = notificationTemplates("{\"notification_template\":{\"module\":\"request\"}}");
        assertEquals(400, answer.getInt("http_status"));
        assertEquals(4012, answer.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code"));
        // A body with no notification_template at all still gets per-field messages, and the
        // second one names type.
        JSONObject none = notificationTemplates("{\"for\":\"reply\"}");
        assertEquals("type", none.getJSONObject("response_status").getJSONArray("messages").getJSONObject(1).getString("field"));
    }

    @Test
    void replyTemplatesListedAndByIdTakeTheLatestConversation() throws Exception {
        JSONObject list = Api.call("GET", "/requests/" + wo + "/reply_templates", null);
        JSONObject listed = list.getJSONArray("reply_templates").getJSONObject(0);
        // The listed reply template has its close-request link filled in with this request's id.
        assertTrue(listed.getString("description").contains("<a href='http://localhost:8080/workorder/CloseRequest.jsp?woID=" + wo + "&PORTALID=1'>Close Request</a>"), listed.toString());

        // Template 90 draws its description from $ConversationDescription, which the loop below
        // supplies.
        TestDatabase.exec("INSERT INTO NotificationContent (NOTIFICATIONCONTENTID, NOTIFICATIONTYPE, MODULE, SUBJECT, CONTENT) VALUES (90, 'reply', 'ReplyTemplate', 'Re: $Title', 'You wrote: $ConversationDescription')");
        for (long i = 1; i <= 2; i++) {
            // Conversations 1 and 2 get created times 1000 and 2000, so conversation 2, "mail 2",
            // is the latest one.
            TestDatabase.exec("INSERT INTO Conversation (CONVERSATIONID, WORKORDERID, CREATEDTIME) VALUES (?, ?, ?)", i, wo, i * 1000);
            TestDatabase.exec("INSERT INTO ConversationDescription (CONVERSATIONID, DESCRIPTION) VALUES (?, ?)", i, "mail " + i);
        }
        JSONObject one = Api.call("GET", "/requests/" + wo + "/reply_templates/90", null).getJSONObject("reply_templates");
        assertEquals("You wrote: mail 2", one.getString("description"));
        assertEquals(90, one.getInt("id"));
        // Asking for reply template id 1 on this request is answered with 404.
        assertEquals(404, Api.call("GET", "/requests/" + wo + "/reply_templates/1", null).getInt("http_status"));
    }
}
