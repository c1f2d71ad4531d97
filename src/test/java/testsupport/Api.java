package testsupport;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.sdpod.v3api.APIServlet;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Calls the API as the servlet does, without HTTP, signed in as "administrator" unless a test says
 * otherwise.
 */
public class Api {
    public static String authtoken = "administrator";

    /**
     * The answer's JSON, with the HTTP status under "http_status". params: name, value, name, value...
     */
    public static JSONObject call(String method, String path, Object input, String... params) {
        Map<String, String[]> map = new HashMap<String, String[]>();
        if (input != null) {
            map.put("input_data", new String[]{input.toString()});
        }
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], new String[]{params[i + 1]});
        }
        APIServlet.Answer answer = APIServlet.process(method, path, map, authtoken);
        return answer.body.put("http_status", answer.status);
    }

    /**
     * Adds a request with the given title and status (StatusDefinition id), raised by the
     * requester, and returns its id.
     */
    public static long addRequest(String title, long statusId, long requesterId) throws Exception {
        TestDatabase.exec("INSERT INTO WorkOrder (TITLE, REQUESTERID, HELPDESKID, CREATEDTIME) VALUES (?, ?, 1, ?)", title, requesterId, System.currentTimeMillis());
        long id = queryId("SELECT MAX(WORKORDERID) FROM WorkOrder");
        TestDatabase.exec("INSERT INTO WorkOrderStates (WORKORDERID, STATUSID) VALUES (?, ?)", id, statusId);
        TestDatabase.exec("INSERT INTO WorkOrderToDescription (WORKORDERID, FULLDESCRIPTION) VALUES (?, ?)", id, title);
        return id;
    }

    static long queryId(String sql) throws Exception {
        try (ResultSet rs = RelationalAPI.getInstance().prepare(sql, new ArrayList<Object>()).executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Adds a user with the login name; a technician when roles are given (role names of AaaRole).
     */
    public static long addUser(String login, boolean technician, String... roles) throws Exception {
        TestDatabase.exec("INSERT INTO AaaUser (FIRST_NAME) VALUES (?)", login);
        long id = queryId("SELECT MAX(USER_ID) FROM AaaUser");
        TestDatabase.exec("INSERT INTO AaaLogin (USER_ID, NAME) VALUES (?, ?)", id, login);
        TestDatabase.exec("INSERT INTO SDUser (USERID) VALUES (?)", id);
        if (technician) {
            TestDatabase.exec("INSERT INTO HelpDeskCrew (TECHNICIANID) VALUES (?)", id);
        }
        for (String role : roles) {
            TestDatabase.exec("INSERT INTO AaaAuthorizedRole (USER_ID, ROLE_ID) SELECT ?, ROLE_ID FROM AaaRole WHERE NAME = ?", id, role);
        }
        return id;
    }
}
