/*
 * Builds APIRequest objects in memory and runs them straight through the v3 entity handlers, then
 * returns the same request so callers can read its response (er) and its result. invokeAPICall and
 * invokeUpdateAPI fill in the entity, id, operation, input bean, user and authorization policy,
 * then pass the request to invoke. invoke answers status lookups from StatusDefinition itself and
 * otherwise sends the request to WorkOrderHandler. invokeListAPICall picks a handler for listing
 * by entity name. Both paths catch handler exceptions and attach them as failure messages, so
 * callers learn the outcome through isAPICallSuccessfull.
 */
package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.handlerimpl.NotificationTemplateHandler;
import com.calvodex.sdpod.v3api.handlerimpl.TagHandler;
import com.calvodex.sdpod.v3api.handlerimpl.WorkOrderHandler;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Internal API calls: the same entity handlers as HTTP calls, without HTTP.
 */
public class SDPAPIUtil {

    /**
     * The entity is resolved by name, and the response is labelled with the name as given. The
     * transient map is set only when it is non-null, so passing null leaves the request's own
     * value in place.
     */
    public static APIRequest invokeAPICall(String entityName, Long entityId, EntityOperation operation, EntityBeanObject bean, Object arg5, Object arg6, boolean skipAuthorization, Long userId, boolean flag, HashMap transientMap) throws Exception {
        APIRequest apiRequest = new APIRequest();
        apiRequest.entity = Entity.getByName(entityName);
        apiRequest.entityId = entityId;
        apiRequest.operation = operation;
        apiRequest.inputData = new InputData(bean);
        apiRequest.requestPolicy.skipAuthorization = skipAuthorization;
        apiRequest.userId = userId;
        if (transientMap != null) {
            apiRequest.transientMap = transientMap;
        }
        apiRequest.er = new EntityOrRelationshipResponse(entityName);
        return invoke(apiRequest);
    }

    /**
     * Lists the entity's rows that list_info asks for (paging, search_criteria, fields_required);
     * skipAuthorization lists rows the signed-in user could not see.
     */
    public static APIRequest invokeListAPICall(String entityName, JSONObject listInfo, Object arg3, Object arg4, boolean skipAuthorization, boolean flag6) throws Exception {
        APIRequest apiRequest = new APIRequest();
        apiRequest.entity = Entity.getByName(entityName);
        apiRequest.operation = EntityOperation.GET;
        // The list_info object is wrapped under a "list_info" key, with no entity id and no bean.
        apiRequest.inputData = new InputData(apiRequest.entity, null, new JSONObject().put("list_info", listInfo), null);
        apiRequest.requestPolicy.skipAuthorization = skipAuthorization;
        // Unlike invokeAPICall, this always acts as the signed-in user taken from APIContext.
        apiRequest.userId = APIContext.getLoggedInUserId();
        // List responses are labelled with the entity's plural name, not the name passed in.
        apiRequest.er = new EntityOrRelationshipResponse(apiRequest.entity.getPluralName());
        EntityMessages em = new EntityMessages();
        try {
            // Handler choice: "tag" goes to TagHandler, any name ending in "_template" goes to
            // NotificationTemplateHandler, and every other name goes to a WorkOrderHandler built
            // for that entity. For example, "mail_template" takes the second branch.
            if ("tag".equals(entityName)) {
                new TagHandler().list(apiRequest);
            } else if (entityName.endsWith("_template")) {
                new NotificationTemplateHandler().list(apiRequest);
            } else {
                new WorkOrderHandler(apiRequest.entity).list(apiRequest);
            }
        } catch (Exception ex) {
            // Failures do not propagate: the exception becomes a failure message, and the request
            // is still returned to the caller.
            em.addFailure(ex);
        }
        apiRequest.er.addMessages(em);
        return apiRequest;
    }

    public static APIRequest invokeUpdateAPI(String entityName, Long entityId, String url, EntityBeanObject bean, Long userId, boolean skipAuthorization, boolean flag7, boolean flag8, boolean flag9, HashMap transientMap, boolean flag11, boolean flag12) throws Exception {
        // Delegates with operation UPDATE and the flag set to true, keeping the caller's id, bean,
        // user, authorization choice and transient map.
        return invokeAPICall(entityName, entityId, EntityOperation.UPDATE, bean, null, null, skipAuthorization, userId, true, transientMap);
    }

    public static boolean isAPICallSuccessfull(APIRequest apiRequest) throws Exception {
        // Success is decided by the response's messages, so a handler exception caught by invoke
        // or invokeListAPICall shows up here instead of being thrown.
        return apiRequest.er.isSuccess();
    }

    public static NavigationInfo getNavigationInfo(String url) throws Exception {
        return new NavigationInfo(url);
    }

    /**
     * Runs the entity's handler for the call's operation; a failure becomes the call's messages.
     */
    public static APIRequest invoke(APIRequest apiRequest) throws Exception {
        // The result is created around er before the handler runs.
        apiRequest.result = new APIResult(apiRequest.er);
        EntityMessages em = new EntityMessages();
        try {
            // Status entities bypass the handlers whatever the operation: the id is looked up
            // directly, and the row becomes the response data.
            if ("status".equals(apiRequest.entity.getName())) {
                apiRequest.er.setData(getStatus(apiRequest.entityId));
            } else if (apiRequest.operation == EntityOperation.GET) {
                new WorkOrderHandler(apiRequest.entity).get(apiRequest);
            } else {
                new WorkOrderHandler(apiRequest.entity).update(apiRequest);
            }
        } catch (Exception ex) {
            em.addFailure(ex);
        }
        apiRequest.er.addMessages(em);
        return apiRequest;
    }

    /**
     * Reads one StatusDefinition row. An unknown id raises SDPAPIException 4007, which invoke
     * turns into a failure message. ISPENDING is reported under the key in_progress.
     */
    private static JSONObject getStatus(Long statusId) throws Exception {
        DataObject statusDO = DataAccessUtil.getInstance().get("StatusDefinition", new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), statusId, QueryConstants.EQUAL));
        if (!statusDO.containsTable("StatusDefinition")) {
            throw new SDPAPIException(4007);
        }
        Row row = statusDO.getFirstRow("StatusDefinition");
        JSONObject status = new JSONObject();
        status.put("id", row.get("STATUSID"));
        status.put("name", row.get("STATUSNAME"));
        status.put("internal_name", row.get("INTERNALNAME"));
        status.put("in_progress", row.get("ISPENDING"));
        return status;
    }
}
