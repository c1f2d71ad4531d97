/*
 * Serves the request API and turns each call into an Answer. process signs in the caller from the
 * authtoken header and puts the user and portal in thread-locals. It splits the path into an
 * optional id, an operation and a parameter, builds the APIRequest, and hands it to
 * WorkOrderHandler. Failures are recorded as messages on the response by failure. The finally
 * block clears both thread-locals, so a pooled thread never carries one call's user or portal into
 * the next.
 */
package com.calvodex.sdpod.v3api;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.handlerimpl.WorkOrderHandler;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.workorder.WOConvenienceOperations;
import com.calvodex.signin.SignIn;
import java.io.IOException;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * The API: METHOD /api/v3/requests/{id}/{operation}[/{param}], or /api/v3/requests/{operation}
 * for several requests (ids=1,2). Input in the input_data parameter, the caller's login in the
 * authtoken header, the portal in PORTALID. Answers the result as JSON.
 */
public class APIServlet extends HttpServlet {

    /**
     * The status and JSON body of an answer.
     */
    public static class Answer {
        public final int status;
        public final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    @Override
    public void init() throws ServletException {
        try {
            // A connection is taken from RelationalAPI when the servlet starts, so a failure there
            // is wrapped and the servlet does not start.
            RelationalAPI.getInstance().getConnection();
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Answer answer = process(request.getMethod(), request.getPathInfo(), request.getParameterMap(), request.getHeader("authtoken"));
        response.setStatus(answer.status);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(answer.body.toString());
    }

    public static Answer process(String method, String path, Map<String, String[]> params, String authtoken) {
        Entity entity = Entity.getByName("request");
        APIRequest apiRequest = new APIRequest();
        apiRequest.er = new EntityOrRelationshipResponse(entity.getName());
        try {
            apiRequest.userId = SignIn.getUserId(authtoken);
            if (apiRequest.userId == null) {
                // The 401 is given outright, because code 4000 would otherwise resolve to 400
                // through APIResult.getHttpStatus.
                return failure(401, apiRequest, new SDPAPIException("sdp.api.unauthorized", 4000));
            }
            APIContext.setLoggedInUserId(apiRequest.userId);
            // A PORTALID that is not a number throws here and ends in the catch, which answers
            // 400.
            MDHThreadLocal.setHelpdesk(params.containsKey("PORTALID") ? Long.valueOf(params.get("PORTALID")[0]) : null);
            // Leading slashes are stripped before splitting, so "/requests/12/close" gives
            // ["requests", "12", "close"] and opIndex 2. "/requests/close" gives opIndex 1, and a
            // null path gives no parts and a 404.
            String[] parts = path == null ? new String[0] : path.replaceAll("^/+", "").split("/");
            int opIndex = parts.length > 1 && parts[1].matches("\\d+") ? 2 : 1;
            // An operation is looked up only when the first segment is the entity's plural name
            // and a segment exists at opIndex.
            WOConvenienceOperations operation = parts.length > opIndex && parts[0].equals(entity.getPluralName()) ? WOConvenienceOperations.getOperation(parts[opIndex], method) : null;
            if (operation == null) {
                return failure(404, apiRequest, new SDPAPIException(4007));
            }
            apiRequest.entity = entity;
            apiRequest.entityId = opIndex == 2 ? Long.valueOf(parts[1]) : null;
            // Every method other than GET runs as UPDATE.
            apiRequest.operation = "GET".equals(method) ? EntityOperation.GET : EntityOperation.UPDATE;
            apiRequest.navigationInfo = new NavigationInfo(path);
            apiRequest.convenienceOperationName = parts[opIndex];
            apiRequest.convenienceOperationParam = parts.length > opIndex + 1 ? parts[opIndex + 1] : null;
            JSONObject input = params.containsKey("input_data") ? new JSONObject(params.get("input_data")[0]) : null;
            apiRequest.inputData = new InputData(entity, apiRequest.entityId, input, params);
            // The placeholder response is replaced once the operation's JSON key is known; it is
            // bulk only without an id and with ids or an input array.
            apiRequest.er = new EntityOrRelationshipResponse(operation.getJSONKeyString(), apiRequest.isBulkOperation());
            APIResult result = new WorkOrderHandler(entity).invokeConvenienceOperation(apiRequest, operation, method);
            return new Answer(result.getHttpStatus(), result.toJSON());
        } catch (Exception ex) {
            // Status 0 lets failure take the status from the messages: 403 for 4002, 404 for 4007,
            // else 400.
            return failure(0, apiRequest, ex);
        } finally {
            APIContext.setLoggedInUserId(null);
            MDHThreadLocal.setHelpdesk(null);
        }
    }

    private static Answer failure(int status, APIRequest apiRequest, Exception ex) {
        EntityMessages em = new EntityMessages();
        em.addFailure(ex);
        apiRequest.er.addMessages(em);
        APIResult result = new APIResult(apiRequest.er);
        try {
            // If the result cannot be turned into JSON, the answer is a 500 with an empty body.
            return new Answer(status == 0 ? result.getHttpStatus() : status, result.toJSON());
        } catch (Exception e) {
            return new Answer(500, new JSONObject());
        }
    }
}
