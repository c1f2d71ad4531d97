/*
 * Implements request-level convenience actions of the v3 API: status changes such as close, cancel
 * and reopen, assignment, resolutions, linking and merging, trash, tags, life cycle transitions,
 * approvals and reply or notification content. Most write actions build a fresh request bean
 * holding only the fields to change. They attach a transient map from getTransientObject stamped
 * with the running operation, and send the bean through SDPAPIUtil as an internal update, so
 * normal request processing runs on it. Each public method catches exceptions into an
 * EntityMessages and returns an APIResult around an EntityOrRelationshipResponse. Where an inner
 * call ran, its messages take over whenever any of them is not a success.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.RequestDependencyUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WOTemplateUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.AllowedValues;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.NotificationTemplateBean;
import com.calvodex.sdpod.v3api.bean.TransitionBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.handlerimpl.WorkOrderHandler;
import com.calvodex.sdpod.v3api.listener.EventType;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.Message;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.sdpod.v3api.notification.NotificationV3APIUtil;
import com.calvodex.sdpod.v3api.notification.request.RequestNotificationAPIUtil;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;
import com.calvodex.sdpod.v3api.utils.ChecklistUtil;
import com.calvodex.sdpod.v3api.utils.ReminderAPIUtil;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;
import com.calvodex.sdpod.v3api.workflow.action.InternalAPICallDetail;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleExecutor;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import com.calvodex.sdpod.v3api.workflow.lifecycle.RequestLifeCycleExecutor;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowRuleUtil;
import com.calvodex.sdpod.v3api.workflow.util.lifecycle.LifeCycleUtil;
import com.calvodex.sdpod.v3api.workflow.util.lifecycle.RequestLifeCycleUtil;
import com.calvodex.servicedesk.approval.util.MultiLevelApprovalUtil;
import com.calvodex.servicedesk.common.util.CommonUtil;
import com.calvodex.servicedesk.notification.realtimenotification.NotificationConfig;
import com.calvodex.servicedesk.notification.realtimenotification.websocket.NotificationServlet;
import com.calvodex.servicedesk.sdpapi.v2.executor.resources.ResourceQuestionUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.utils.SDTxHandler;
import com.calvodex.servicedesk.utils.TechnicianTimerUtil;
import com.calvodex.servicedesk.v3api.utils.APICodes;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import com.calvodex.servicedesk.workorder.approval.handler.RequestMLAHandler;
import com.calvodex.servicedesk.workorder.approval.util.RequestDetailsBean;
import com.calvodex.servicedesk.workorder.approval.util.RequestMLAUtil;
import com.calvodex.servicedesk.workorder.approval.validator.RequestMLAValidator;
import com.calvodex.servicedesk.workorder.util.WorkOrderAuthorizationUtil;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;
import com.calvodex.servicedesk.workorder.util.WorkOrderValidationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields; every operation works only on its APIRequest argument and local
 * variables, so the one shared instance carries no per-call state between calls.
 */
public class WOConvenienceOpUtil {
	
	/**
	 * Created lazily in getInstance; because getInstance is synchronized, concurrent first calls
	 * still end up sharing a single instance.
	 */
	private static WOConvenienceOpUtil woConvenienceOpUtil = null;
	
	private static Logger logger = Logger.getLogger(WOConvenienceOpUtil.class.getName());
	
	/**
	 * Returns the shared instance, creating it on the first call; later calls return the same
	 * object.
	 */
	public static synchronized WOConvenienceOpUtil getInstance() throws Exception {
		if (woConvenienceOpUtil == null) {
			woConvenienceOpUtil = new WOConvenienceOpUtil();
		}
		return woConvenienceOpUtil;
	}
	
	/**
	 * Builds the transient map handed to internal request API calls. It holds the work order
	 * transient object derived from the incoming request, stamped with the convenience operation
	 * that is running, and the workflow transient object derived the same way. Both go under the
	 * fixed keys that other methods read back, and a new map is made on every call.
	 */
	private HashMap getTransientObject(APIRequest apiRequest, WOConvenienceOperations operationFrom) throws Exception {
		HashMap transientMap = new HashMap();
    	WorkOrderTransientObject woTransObj =  WorkOrderAPIUtil.getInstance().getWOTransientObjFromAPIRequest(apiRequest);
    	woTransObj.setCurrentConvenienceOperation(operationFrom);
    	transientMap.put("WORKORDER_TRANSIENT_OBJECT", woTransObj);
    	WorkFlowTransientObject workFlowTransientObject = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(apiRequest);
    	transientMap.put("WORKFLOW_TRANSIENT_OBJECT", workFlowTransientObject);
    	return transientMap;
    }
	
	/**
	 * Closes one request by sending an update that sets the Closed status plus optional closure
	 * details copied from the input. A request that is already closed is refused before anything
	 * is built or updated.
	 */
	public APIResult closeRequest(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("close_request");
		try {
			Long woID = apiRequest.entityId;
			if (WorkOrderAPIUtil.getInstance().isRequestClosed(woID)) {
				throw new SDPAPIException("api.closed.alreadyclosed", 4001);
			}
			Long closedStatus = HdServiceDeskUtil.getInstance().getStatusID("Closed");

			// Only closure_info, is_fcr, status_change_comments and update_reason are copied from
			// the caller's bean; every other input field is left out of the update bean.
			WorkOrder currentBean = (WorkOrder) apiRequest.inputData.getCurrentBeanObject();
			WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
			woBean.setId(woID);
			woBean.setStatusID(closedStatus);
			if (currentBean.has("closure_info")) {
				woBean.put("closure_info", currentBean.get("closure_info"));
			}
			if(currentBean.has("is_fcr")) {
				woBean.setIsFCR(currentBean.getIsFCR());
			}
			if (currentBean.has("status_change_comments")) {
				woBean.put("status_change_comments", currentBean.get("status_change_comments"));
			}
			if(currentBean.has("update_reason")) {
				woBean.put("update_reason", currentBean.get("update_reason"));
			}

			// Requesters are held to an allowed key list: if their input has any key outside it,
			// the whole close is refused, even though such keys would not be copied into the
			// update anyway.
			if ("Requester".equalsIgnoreCase(ServiceDeskUtil.getInstance().getUserType(apiRequest.userId))) {
				ArrayList<String> permissibleKeys = WorkOrderAPIUtil.getAllowedKeysForRequesterClose();
				if (WorkOrderAuthorizationUtil.getInstance().checkForExtraKeys(currentBean, permissibleKeys)) {
					throw new SDPAPIException("api.extrakey.message", 4001);
				}
			}
			

			// Authorization follows the caller's request policy here, while assign and pick up
			// always pass false in the same position.
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.CLOSE);
			// apiRequest is reassigned to the inner call's request, so the finally block reads the
			// update's own messages rather than those of the incoming request.
			apiRequest = SDPAPIUtil.invokeAPICall("request", woID, EntityOperation.UPDATE, woBean, null, null,
					apiRequest.requestPolicy.skipAuthorization, apiRequest.userId, true, transientMap);

			em.addLocalizedSuccessMessage("sdp.requests.viewrequest.closesuccessmsg");
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			if (apiRequest.er.getMessages() != null) {
				boolean hasFailure = false;
				List<EntityMessages> msgs = apiRequest.er.getMessages();
				for (EntityMessages msg : msgs) {
					if (MessageType.SUCCESS != msg.getFinalStatus()) {
						hasFailure = true;
					}
				}
				if (hasFailure) {
					response.addMessages(apiRequest.er.getMessages());
				} else {
					response.addMessages(em);
				}
			} else {
				response.addMessages(em);
			}
		}
		return new APIResult(response);
	}

	/**
	 * Assigns a technician, a group or both to one request, or to each request of a bulk call.
	 * Each request is updated on its own and gets its own entries in the response, so a failure on
	 * one id does not stop the loop.
	 */
	public APIResult assignRequest(APIRequest apiReq) throws Exception {
		APIRequest apiRequest = null;
		boolean isBulk = apiReq.isBulkOperation();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("assign_request", isBulk);
		// Bulk ids come from the input id list, and the bean for id i is taken from the input bean
		// array at the same index, so the two arrays are read in parallel.
		Long[] woIds = isBulk ? apiReq.inputData.getEntityIDs() : new Long[] { apiReq.entityId };

		// The parent transient map is built once from the incoming request; a single-request call
		// passes it through unchanged.
		HashMap parentTransientMap = getTransientObject(apiReq, WOConvenienceOperations.ASSIGN);
		WorkOrderTransientObject workOrderTransientObject = (WorkOrderTransientObject) parentTransientMap
				.get("WORKORDER_TRANSIENT_OBJECT");
		HashMap transientMap = null;
		for (int i = 0; i < woIds.length; i++) {
			EntityMessages em = new EntityMessages();
			WorkOrder currentBean = null;
			// Reset on every pass so the finally block never reads the previous request's result
			// when this one fails before the update or skips it.
			apiRequest = null;
			try {
				Long woID = woIds[i];
				if (isBulk) {
					currentBean = (WorkOrder) apiReq.inputData.getBeanObjectArrayInInput()[i];
				} else {
					currentBean = (WorkOrder) apiReq.inputData.getCurrentBeanObject();
				}
				// With neither key present nothing is updated; the failure is added here and
				// apiRequest stays null, so the finally block adds nothing further.
				if (!currentBean.has("technician") && !currentBean.has("group")) {
					em.addLocalizedMesasge(MessageType.FAILED, "sdp.api.errormessage.inputdata.entitykeynotfound");
					response.addMessages(em);
				} else {
					WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
					woBean.setId(woID);
					if (currentBean.has("technician")) {
						woBean.put("technician", currentBean.get("technician"));
					}
					if (currentBean.has("group")) {
						woBean.put("group", currentBean.get("group"));
					}
					transientMap = parentTransientMap;
					// For bulk calls each update receives its own clone of the parent work order
					// transient object and a new empty workflow transient object, and the clone is
					// told to skip template mandatory checks for list view.
					if (isBulk) {
						transientMap = new HashMap();
						WorkOrderTransientObject workOrderTransientObject1 = (WorkOrderTransientObject) workOrderTransientObject
								.clone();
						transientMap.put("WORKORDER_TRANSIENT_OBJECT", workOrderTransientObject1);
						transientMap.put("WORKFLOW_TRANSIENT_OBJECT", new WorkFlowTransientObject());
						((WorkOrderTransientObject) transientMap.get("WORKORDER_TRANSIENT_OBJECT"))
								.setSkipTemplateMandatoryForListView(true);
					}
					apiRequest = SDPAPIUtil.invokeAPICall("request", woID, EntityOperation.UPDATE, woBean, null, null,
							false, apiReq.userId, true, transientMap);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				em.addFailure(ex);
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				response.addMessages(em);
			} finally {
				// Any success message from the update is reported as the local assign success
				// message; otherwise the update's messages are passed through. A failure thrown
				// before the update has already been added in the catch block.
				boolean responseAdded = false;
				if (apiRequest != null && apiRequest.er.getMessages() != null) {
					List<EntityMessages> responseMsgs = apiRequest.er.getMessages();
					for (EntityMessages msg : responseMsgs) {
						if (MessageType.SUCCESS == msg.getFinalStatus()) {
							em.addLocalizedSuccessMessage("sdp.common.assign.success");
							response.addMessages(em);
							responseAdded = true;
						}
					}
					if (!responseAdded) {
						response.addMessages(apiRequest.er.getMessages());
					}
				}
			}
		}
		return new APIResult(response);
	}

	/**
	 * Makes the calling user the technician on one or many requests, using the same per-request
	 * loop, bulk transient cloning and message handling as assignRequest, but reading no fields
	 * from the input body.
	 */
	public APIResult pickUpRequest(APIRequest apiReq) throws Exception {
		APIRequest apiRequest = null;
		boolean isBulk = apiReq.isBulkOperation();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("pickup_request", isBulk);
		Long[] woIds = isBulk ? apiReq.inputData.getEntityIDs() : new Long[] { apiReq.entityId };
		
		HashMap parentTransientMap = getTransientObject(apiReq, WOConvenienceOperations.PICKUP);
    	WorkOrderTransientObject workOrderTransientObject = (WorkOrderTransientObject) parentTransientMap.get("WORKORDER_TRANSIENT_OBJECT");
    	HashMap transientMap = null;
		for (int i = 0; i < woIds.length; i++) {	
			EntityMessages em = new EntityMessages();
			apiRequest = null;
			try {
				Long woID = woIds[i];
				WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
				woBean.setId(woID);
				// The technician is always the caller's own user id; nothing in the input can name
				// a different technician.
				woBean.setTechnicianID(apiReq.userId);
				transientMap = parentTransientMap;
				if(isBulk) {
		        	transientMap  = new HashMap();
		        	WorkOrderTransientObject workOrderTransientObject1 = (WorkOrderTransientObject) workOrderTransientObject.clone();
		        	transientMap.put("WORKORDER_TRANSIENT_OBJECT", workOrderTransientObject1);
		        	transientMap.put("WORKFLOW_TRANSIENT_OBJECT", new WorkFlowTransientObject());
		        	((WorkOrderTransientObject)transientMap.get("WORKORDER_TRANSIENT_OBJECT")).setSkipTemplateMandatoryForListView(true);
		        }
				apiRequest = SDPAPIUtil.invokeAPICall("request", woID, EntityOperation.UPDATE, woBean, null, null, false, apiReq.userId, true, transientMap);
			} catch (Exception ex) {
				ex.printStackTrace();
				em.addFailure(ex);
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				response.addMessages(em);
			} finally {
				boolean responseAdded = false;
				if (apiRequest != null && apiRequest.er.getMessages() != null) {
					List<EntityMessages> responseMsgs = apiRequest.er.getMessages();
					for (EntityMessages msg : responseMsgs) {
						if (MessageType.SUCCESS == msg.getFinalStatus()) {
							em.addLocalizedSuccessMessage("sdp.requests.viewrequest.pickupsuccessmsg");
							response.addMessages(em);
							responseAdded = true;
						}
					}
					if (!responseAdded) {
						response.addMessages(apiRequest.er.getMessages());
					}
				}
			}
		}
		return new APIResult(response);
	}

	/**
	 * Sets a request's resolution text, with optional attachments, associated solutions and
	 * propagation to linked requests, through an internal update call.
	 */
	public APIResult addResolution(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("resolution");
		try {
			Boolean validInput = true;
			Boolean add_to_linked_requests = false;
			JSONArray solutionIds = new JSONArray();
			JSONObject resolutionData = null;
			// Missing input, a resolution that is absent or not an object, and a resolution
			// without a content key all end as the same entitykeynotfound failure and skip the
			// update; content that is present but empty still passes.
			try {
				if (apiRequest.inputData == null || apiRequest.inputData.getInputJSON() == null
						|| apiRequest.inputData.getInputJSON().length() == 0) {
					throw new Exception();
				}
				JSONObject inputData = apiRequest.inputData.getInputJSON();
				if (inputData.has("resolution") && inputData.optJSONObject("resolution") != null) {
					resolutionData = inputData.optJSONObject("resolution");
					if (resolutionData != null && !resolutionData.has("content")) {
						throw new Exception();
					}
				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				e.printStackTrace();
				em.addLocalizedMesasge(MessageType.FAILED, "sdp.api.errormessage.inputdata.entitykeynotfound");
				validInput = false;
			}
			

			if (validInput) {
				JSONObject inputData = apiRequest.inputData.getInputJSON();
				JSONObject resolutionData1 = (JSONObject) inputData.get("resolution");
				Long requestId = apiRequest.entityId;
				// The current status and the already associated solutions are read first because
				// the solution id validation below needs both.
				Long statusId = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrderStates", "STATUSID", requestId, "WORKORDERID");
				DataObject associatedSolutionDO = WorkOrderAPIUtil.getInstance().getAssociatedSolutionsDO(requestId);

				WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));

				// optBoolean returns false for a value it cannot read as a boolean, so an unusable
				// flag turns propagation off rather than failing the call.
				if (resolutionData1.has("add_to_linked_requests")) {
					add_to_linked_requests = resolutionData1.optBoolean("add_to_linked_requests");
					woBean.setAddToLinkedRequests(add_to_linked_requests);
				}
				if (resolutionData1.has("associated_solution_ids")) {
					solutionIds = resolutionData1.getJSONArray("associated_solution_ids");
					WorkOrderAPIUtil.getInstance().removeDuplicatesFromArray(solutionIds);
					WorkOrderValidationUtil.getInstance().validateSolutionIds(solutionIds, associatedSolutionDO,
							statusId);
					woBean.setAssociatedSolutionIds(solutionIds);
				}
				String content = resolutionData1.optString("content");

				woBean.setId(requestId);
				woBean.setResolutionContent(content);

				if (resolutionData1.has("resolution_attachments")) {
					woBean.setResolutionAttachments(resolutionData1.optJSONArray("resolution_attachments"));
				}

				HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.RESOLUTIONS);
				// The update targets the request's own URL path; its messages decide what this
				// method returns.
				APIRequest newRequest = SDPAPIUtil.invokeUpdateAPI("request", woBean.getId(),
						"/requests/" + woBean.getId(), woBean, apiRequest.userId, apiRequest.requestPolicy.skipAuthorization,
						true, true, false, transientMap, false, false);
				// Any success message becomes the resolution success message; otherwise the
				// update's messages are returned. When the update produced no messages at all, the
				// result carries none.
				boolean isSuccess = false;
				if (newRequest.er.getMessages() != null) {
					List<EntityMessages> responseMsgs = newRequest.er.getMessages();
					for (EntityMessages msg : responseMsgs) {
						if (MessageType.SUCCESS == msg.getFinalStatus()) {
							em.addLocalizedSuccessMessage("sdp.requests.viewrequest.resolutionsuccessmsg");
							er.addMessages(em);
							isSuccess = true;
						}
					}
					if (!isSuccess) {
						er.addMessages(newRequest.er.getMessages());
					}
				}
				return new APIResult(er);
			}
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		er.addMessages(em);
		return new APIResult(er);
	}
	
	/**
	 * Reads the request through the internal GET and returns only its resolution object. When the
	 * request has no resolution, the data is an object whose resolution key is JSON null, so
	 * clients still receive an object; when the GET yields no bean, its messages are returned
	 * instead.
	 */
	public APIResult getResolution(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("resolution");
		try {
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.RESOLUTIONS);
			APIRequest newRequest = SDPAPIUtil.invokeAPICall("request", apiRequest.entityId, EntityOperation.GET, null, null, null, false, apiRequest.userId, true, transientMap);
			// Internal fields are stripped using the incoming request's entity before the bean is
			// read from the result.
			newRequest.result.removeInternalFields(apiRequest.entity);
			WorkOrder woBean = (WorkOrder) newRequest.er.getData();
			if (woBean != null) {
				JSONObject resolutionData = woBean.optJSONObject("resolution");
				if (resolutionData == null) {
					resolutionData = new JSONObject();
					resolutionData.put("resolution", JSONObject.NULL);
				}
				er.setData(resolutionData);
				er.addMessages(em);
			} else {
				er.addMessages(newRequest.er.getMessages());
			}
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return new APIResult(er);
	}
	
	/**
	 * Lists requests linked to this one with a cap of 250 passed to getLinkedRequestsArray; the
	 * cap is checked after each page, so the result can pass 250 by part of a page.
	 */
	public APIResult getAllLinkedRequests(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("link_requests");
		try {
			JSONObject[] result = getLinkedRequestsArray(apiRequest.entityId, null, 250);
			er.setData(result);
			er.addMessages(em);
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return new APIResult(er);
	}

	/**
	 * Pages through the request list API for requests whose linked_to_request points at entityId,
	 * 100 rows per page, and wraps each hit as an object with comments and linked_request keys. An
	 * optional extra rule is joined by AND under the main search rule. maxCount, when given, stops
	 * paging once the next start index passes it.
	 */
	public JSONObject[] getLinkedRequestsArray(Long entityId, JSONObject rule, Integer maxCount) throws Exception {
		logger.log(Level.FINE, "Inside getLinkedRequestsArray method");
		List<Field> partialFields = EntityFields.getPartialFields(Entity.getByName("request"));
		List<JSONObject> outputList = new ArrayList<JSONObject>();
		JSONObject listInfo;
		JSONObject searchRule;
		JSONArray fieldsReq = new JSONArray();
		boolean hasMore = false;

		// Requests the entity's partial fields plus the link target and the link comments, which
		// are needed to fill the comments key of each output entry.
		for (Field field : partialFields) {
			fieldsReq.put(field.getName());
		}
		fieldsReq.put("linked_to_request.request");
		fieldsReq.put("linked_to_request.link_comments");

		listInfo = new JSONObject();
		searchRule = new JSONObject();
		searchRule.put("field", "linked_to_request.request.id");
		searchRule.put("values", entityId);
		searchRule.put("condition", "eq");
		
		// The caller's rule object is changed in place: its logical_operator is set to and before
		// it is nested as a child of the link criterion.
		if(rule!=null) {
			JSONArray searchChildren = new JSONArray();
			rule.put("logical_operator","and");
			searchChildren.put(rule);
			searchRule.put("children", searchChildren);
		}

		listInfo.put("row_count", 100);
		listInfo.put("search_criteria", searchRule);
		listInfo.put("fields_required", fieldsReq);

		// start_index and row_count are read from each response's list_info, and the next page
		// starts at their sum. For example, with maxCount 250 and a first page reporting
		// start_index 1 and row_count 100, later pages start at 101 and 201; then 301 passes 250
		// and paging stops after three pages.
		do {
			APIRequest newRequest = SDPAPIUtil.invokeListAPICall("request", listInfo, null, null, true, true);
			// A null data array is treated as an empty page so the loop can still read list_info
			// and decide whether to continue.
			JSONObject[] result = newRequest.er.getData() != null ? (JSONObject[]) newRequest.er.getData()
					: new JSONObject[0];
			hasMore = newRequest.er.getResultJSON(EntityOperation.GET).optJSONObject("list_info")
					.optBoolean("has_more_rows");
			int startindex = newRequest.er.getResultJSON(EntityOperation.GET).optJSONObject("list_info")
					.optInt("start_index");
			int rowCount = newRequest.er.getResultJSON(EntityOperation.GET).optJSONObject("list_info")
					.optInt("row_count");

			WorkOrder woBean = null;
			for (int i = 0; i < result.length; i++) {
				woBean = (WorkOrder) result[i];
				JSONObject output = new JSONObject();
				// A missing link comment becomes JSON null, so the comments key is present on
				// every output entry.
				String linkComments = woBean.getLinkComment();
				if (linkComments != null) {
					output.put("comments", linkComments);
				} else {
					output.put("comments", JSONObject.NULL);
				}
				// linked_to_request is removed before the bean is nested, so each entry holds the
				// link data once, through its comments key.
				woBean.remove("linked_to_request");
				output.put("linked_request", woBean);
				outputList.add(output);
			}
			startindex = startindex + rowCount;
			listInfo.put("start_index", startindex);
			
			if(maxCount!=null && startindex>maxCount) {
				hasMore = false;
			}
		} while (hasMore == true);

		return outputList.toArray(new JSONObject[outputList.size()]);
	}
	
	/**
	 * Removes the links between this request and the listed ones, but only after confirming that
	 * every listed id is currently linked to it; if any is not, no link is removed.
	 */
	public APIResult unlinkRequests(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("unlink_requests");
		try {
			Boolean failed = false;
			ArrayList<Long> linkedIDs = null;
			if(apiRequest.inputData == null || apiRequest.inputData.getInputJSON() == null) {
				throw new SDPAPIException(4001);
			}
			JSONArray requestArray = apiRequest.inputData.getInputJSON().optJSONArray("link_requests");
			ArrayList<Long> requestIDs = new ArrayList<Long>();
			for(int i=0;i<requestArray.length();i++) {
				JSONObject request = requestArray.optJSONObject(i);
				JSONObject requestData = request.optJSONObject("linked_request");
				requestIDs.add(requestData.optLong("id"));
			}
			
			JSONObject searchRule = new JSONObject();
			searchRule.put("field", "id");
			searchRule.put("values", requestIDs.toArray());
			searchRule.put("condition", "is");
			
			// The link lookup reuses getLinkedRequestsArray with an id filter and the id count as
			// cap, then compares counts. A listed id that is not linked, or an id listed twice,
			// makes the counts differ and fails the whole call.
			JSONObject[]  linkedRequests = getLinkedRequestsArray(apiRequest.entityId, searchRule, requestIDs.size());
			
			if(requestIDs.size() != linkedRequests.length) {
				em.addLocalizedMesasge(MessageType.FAILED, "sdp.api.request.unlink.linknotfound");
				failed = true;
			}
			linkedIDs = requestIDs;
			if(failed == false) {
				// The removal is recorded against the logged-in user taken from APIContext, not
				// against apiRequest.userId.
				WorkOrderUtil.getInstance().removeRequestLink(apiRequest.entityId, linkedIDs, APIContext.getLoggedInUserId());
				em.addLocalizedSuccessMessage("sdp.requests.actions.linkrequest.remove.success");
			}
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while delinking the requests for workorder: {0}", apiRequest.entityId);
			ex.printStackTrace();
			em.addFailure(ex);
		} finally {
			er.addMessages(em);
		}
		return new APIResult(er);
	}

	/**
	 * Links the listed requests to this one, each with its own comment. All ids are first checked
	 * by validateLinkRequestInput, and any exception there or during linking becomes a single
	 * failure for the whole call.
	 */
	public APIResult linkRequests(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("link_requests");
		try {
			ArrayList<Long> woIDs = validateLinkRequestInput(apiRequest);
			JSONObject inputJson = apiRequest.inputData.getInputJSON();
			// Comments are keyed by the linked request id as a string, read from the same input
			// array as the ids.
			JSONObject commentsJson = getEntityCommentsJson(inputJson, WOConvenienceOperations.LINK_REQUESTS);
			Long[] woIdlist = woIDs.toArray(new Long[0]);
			WorkOrderUtil.getInstance().linkRequests(apiRequest.entityId, woIdlist, apiRequest.userId, null,
					commentsJson);
			em.addLocalizedSuccessMessage("sdp.request.listview.link");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while linking requests to workorder: {0}", apiRequest.entityId);
			ex.printStackTrace();
			em.addFailure(ex);
		} finally {
			er.addMessages(em);
		}

		return new APIResult(er);
	}

	/**
	 * Checks a link input and returns the ids of requests the list API returns for it. It refuses
	 * linking a request to itself and runs MSP-specific checks under an MSP license. It then
	 * queries the request list API for the ids and treats any id the call does not return as not
	 * permitted.
	 */
	private ArrayList<Long> validateLinkRequestInput(APIRequest apiRequest) throws Exception {
		JSONObject inputData = apiRequest.inputData.getInputJSON();
		ArrayList<Long> validData = new ArrayList<Long>();
		JSONArray requestArray = inputData.optJSONArray("link_requests");
		ArrayList<Long> requestIDs = new ArrayList<Long>();
		for (int i = 0; i < requestArray.length(); i++) {
			JSONObject request = requestArray.optJSONObject(i);
			JSONObject requestData = request.optJSONObject("linked_request");
			requestIDs.add(requestData.optLong("id"));
		}
		Long parentId = apiRequest.entityId;
		if (requestIDs.contains(parentId)) {
			throw new SDPAPIException("sdp.api.request.link.input.samerequest", 4001);
		}
		if (ServiceDeskUtil.isMSPLicense()) {
			WorkOrderUtil.getInstance().validateLinkRequestsForMSP(parentId, requestIDs);
		}
		JSONObject searchRule = new JSONObject();
		searchRule.put("field", "id");
		searchRule.put("values", requestIDs.toArray());
		searchRule.put("condition", "is");

		// row_count is set to the number of ids so one page can hold all matches, and only the id
		// field is fetched.
		JSONObject listInfo = new JSONObject();
		listInfo.put("search_criteria", searchRule);
		listInfo.put("row_count", requestIDs.size());

		JSONArray fieldsReq = new JSONArray();
		fieldsReq.put("id");
		listInfo.put("fields_required", fieldsReq);

		APIRequest newRequest = SDPAPIUtil.invokeListAPICall("request", listInfo, null, null, false, true);
		JSONObject[] result = (JSONObject[]) newRequest.er.getData();
		WorkOrder woBean = null;
		// Each returned id is moved from requestIDs into validData; ids still left in requestIDs
		// after the loop were not returned by the list call and raise the unauthorized error.
		for (int i = 0; i < result.length; i++) {
			woBean = (WorkOrder) result[i];
			validData.add(woBean.getWorkOrderID());
			requestIDs.remove(woBean.getWorkOrderID());
		}
		if (requestIDs.size() > 0) {
			throw new SDPAPIException("sdp.api.request.link.input.unauthorized", 4002);
		}
		if (validData.size() == 0) {
			throw new SDPAPIException(4001);
		}
		return validData;
	}

	/**
	 * Merges the listed child requests into this request after checking that none is the request
	 * itself and that the dependency check returns no ids. It then has validateWOMerge check the
	 * parent together with the children. Known validation messages are mapped to specific
	 * localized errors.
	 */
	public APIResult mergeRequests(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("merge_requests");
		Long woID = apiRequest.entityId;
		JSONObject inputData = apiRequest.inputData.getInputJSON();
		JSONArray requestArray = inputData.optJSONArray("merge_requests");
		ArrayList nonDependentReqIDs = new ArrayList();
		ArrayList<Long> woIDval = new ArrayList<>();

		try {
			for (int i = 0; i < requestArray.length(); i++) {
				JSONObject request = requestArray.getJSONObject(i);
				Long requestID = request.getLong("id");
				if (requestID.equals(woID)) {
					throw new SDPAPIException("sdp.api.request.merge.input.samerequest", 4001);
				}
				woIDval.add(requestID);
			}

			Long[] woIDList = woIDval.toArray(new Long[woIDval.size()]);
			// Any id returned by this dependency check aborts the merge with the dependent request
			// error; only an empty list lets it continue.
			nonDependentReqIDs = RequestDependencyUtil.getInstance().nonDependentReqIDs(woID, woIDList);
			
			if (!nonDependentReqIDs.isEmpty()) {
				
				throw new SDPAPIException("sdp.api.request.merge.input.dependentrequest", 4001);
			}

			// woIDList was copied into an array before the parent id is added here, so the merge
			// call below still receives only the child ids, while the validation sees parent plus
			// children. Building woIDList after this line would pass the parent as its own child.
			woIDval.add(woID);
			JSONObject validateJSON = WorkOrderUtil.getInstance().validateWOMerge(apiRequest, woIDval, true);
			// validateJSON carries status and message strings; the trash and cross-account cases
			// are also logged as warnings, and the cross-account case is only checked under an MSP
			// license.
			if ("failure".equals(validateJSON.get("status").toString())) {
				if ("service template error".equals(validateJSON.get("message").toString())) {
					throw new SDPAPIException("sdp.api.request.merge.input.diffservicetemplates", 4001);
				} else if ("invalid request".equals(validateJSON.get("message").toString())) {
					throw new SDPAPIException("sdp.request.invalidrequestid.error", 4001);
				} else if ("unauthorised access".equalsIgnoreCase(validateJSON.get("message").toString())) {
					throw new SDPAPIException("api.validation.request.association.unauthorised", 4001);
				} else if ("trash request".equalsIgnoreCase(validateJSON.get("message").toString())) {
					logger.log(Level.WARNING, "User cannot perform this operation on trash request(s).");
					throw new SDPAPIException("api.validation.trash.invalid.operation", 4002);
				} else if (ServiceDeskUtil.isMSPLicense() && ("Cannot merge across accounts").equalsIgnoreCase(validateJSON.get("message").toString())) {
					logger.log(Level.WARNING, "Cannot merge across accounts");
					throw new SDPAPIException("msp.request.merge.across.accounts", 4002);
				}
			}

			// Only the child ids in woIDList are merged into woID, after all checks above have
			// passed.
			WorkOrderUtil.getInstance().mergeConversationToRequest(woID, woIDList, apiRequest.userId);
			em.addLocalizedSuccessMessage("sdp.request.listview.merge");
		} catch (Exception ex) {
			// The raw input array is logged with the parent id so the failing merge can be traced.
			logger.log(Level.SEVERE, "Exception while merging request {0} with {1}",
					new Object[] { apiRequest.entityId, requestArray });
			ex.printStackTrace();
			em.addFailure(ex);
		} finally {
			er.addMessages(em);
		}

		return new APIResult(er);
	}

	/**
	 * Turns an operation's input array into a map from entity id to comment, with both the array
	 * key and the nested object key supplied by the operation enum. For an entry holding {id: 42}
	 * under the nested key and comments "dup", the map gains "42": "dup". A missing comments key
	 * gives an empty string, and empty entries are skipped. getJSONArray and getJSONObject throw
	 * when their key is absent, which fails the caller.
	 */
	public JSONObject getEntityCommentsJson(JSONObject inputData, WOConvenienceOperations convenienceOp)
			throws Exception {

		JSONObject entityCommentJson = new JSONObject();
		JSONObject entityObj = new JSONObject();
		JSONArray entityArray = inputData.getJSONArray(convenienceOp.getURLString());

		for (int i = 0; i < entityArray.length(); i++) {
			entityObj = entityArray.getJSONObject(i);

			if (entityObj == null || entityObj.length() <= 0) {
				continue;
			}

			JSONObject entityData = entityObj.getJSONObject(convenienceOp.getJSONKeyString());

			if (entityData != null) {
				entityCommentJson.put(entityData.optString("id"), entityObj.optString("comments"));
			}
		}

		return entityCommentJson;
	}
	
	/**
	 * Moves each request in entityData to trash: deletes its technician timer entries, trashes the
	 * request, then trashes its reminders. Failures are kept per request: the message object
	 * already recorded for that id is reused, or a new one is made. It is always written back to
	 * entitymesages, so every id ends with an entry. A null map does nothing.
	 */
	public void moveToTrash(Map<Long, Pair<EntityBeanObject, DataObject>> entityData, Map<Long, EntityMessages> entitymesages) {
		if(entityData != null) {
			Set woIDs=entityData.keySet();
			Iterator itr=woIDs.iterator();
			while(itr.hasNext()){
				Long woId=(Long)itr.next();
				EntityMessages em;
				em = entitymesages.get(woId) == null ? new EntityMessages() : entitymesages.get(woId);
				try {
					// If one step throws, the later steps for that request are skipped, but the
					// loop continues with the next id.
					TechnicianTimerUtil.getInstance().deleteTimerEntriesForRequest(woId);
					WorkOrderUtil.getInstance().deleteToTrash(woId);
					ReminderAPIUtil.getInstance().trashOrRecoverRemindersAssociatedToModule("request", woId, true);
				} catch (Exception ex) {
					ex.printStackTrace();
					em.addLocalizedMesasge(MessageType.FAILED, "sdp.requests.viewrequest.deletetotrashfailuremsg");
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}finally{
					entitymesages.put(woId,em);
				}
			}
		}
	}
	
	/**
	 * Restores each request in entityData from trash. Timer entries are deleted here too, then the
	 * request and its reminders are restored, with the same per-id message handling as
	 * moveToTrash.
	 */
	public void restoreFromTrash(Map<Long, Pair<EntityBeanObject, DataObject>> entityData, Map<Long, EntityMessages> entitymesages) {
		if(entityData != null) {
			Set woIDs=entityData.keySet();
			Iterator itr=woIDs.iterator();
			while(itr.hasNext()){
				Long woId=(Long)itr.next();
				EntityMessages em;
				em = entitymesages.get(woId) == null ? new EntityMessages() : entitymesages.get(woId);
				try {
					TechnicianTimerUtil.getInstance().deleteTimerEntriesForRequest(woId);
					WorkOrderUtil.getInstance().restoreWorkorder(woId);
					ReminderAPIUtil.getInstance().trashOrRecoverRemindersAssociatedToModule("request", woId, false);
				} catch (Exception ex) {
					ex.printStackTrace();
					em.addLocalizedMesasge(MessageType.FAILED, "sdp.requests.viewrequest.restorefailuremsg");
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}finally{
					entitymesages.put(woId,em);
				}
			}
		}
	}
	
	/**
	 * Reports which fields, tasks, checklists and dependencies must be filled before a request can
	 * move to a target status. It works for an existing request, or for a new one described by
	 * template_id when no id is given. Global close mandatory fields are the rules when the life
	 * cycle has no instance data; otherwise the target transition's during fields are.
	 */
	public APIResult getStatusMandatoryFieldsForRequest(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(WOConvenienceOperations.STATUS_MANDATORY_FIELDS.getJSONKeyString());
		try {
			WorkOrder woBean = null;
			APIRequest newRequest = null;
			// For an existing request the bean is fetched through the internal GET; if that
			// returns no bean, its messages are returned at once.
			if (apiRequest.entityId != null) {
				HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.STATUS_MANDATORY_FIELDS);
				newRequest = SDPAPIUtil.invokeAPICall("request", apiRequest.entityId, EntityOperation.GET, null, null, null, false, apiRequest.userId, true, transientMap);
				woBean = (WorkOrder) newRequest.er.getData();
				if (woBean == null) {
					er.addMessages(newRequest.er.getMessages());
					return new APIResult(er);
				}
			}
			// Without a request, the current status defaults to the life cycle start node's
			// entity, which only matters for the transition lookup further down.
			Long woStatusId = LifeCycleUtil.getStartNode().getLong("entity_id");
			if(woBean != null) {
				if(woBean.getIsTrashed()) {
		    		logger.log(Level.SEVERE, "Trashed request is being accessed.");
		    		throw new SDPAPIException(4002);
		    	}
				woStatusId = woBean.getStatusID();
			}
			InputData inputData = apiRequest.inputData;
			Long forStatusID = null;
		    Long templateID = null;
		    JSONObject forStatusBean = null;
		    // optLong is called only after has(), so a present but non-numeric value becomes 0
		    // rather than leaving the id null.
		    if (inputData != null) {
		      JSONObject inputJSON = inputData.getInputJSON();
		      if (inputJSON != null) {
		        if (inputJSON.has("status_id")) {
		        	forStatusID = inputJSON.optLong("status_id");
		        }
		        if (inputJSON.has("template_id")) {
			      	templateID = inputJSON.optLong("template_id");
			    }
		      }
		    }
			if (forStatusID != null) {
				// The target status is fetched with authorization skipped; a failed fetch is
				// reported as an invalid status_id.
				APIRequest forStatusAPIRequest = SDPAPIUtil.invokeAPICall("status", forStatusID, EntityOperation.GET, null, null, null, true, apiRequest.userId, true, null);
				if (forStatusAPIRequest != null) {
					if (!SDPAPIUtil.isAPICallSuccessfull(forStatusAPIRequest)) {
						throw new SDPAPIException(4001, "status_id");
					}
					forStatusBean = (JSONObject) forStatusAPIRequest.er.getData();
				}
			}
			JSONObject statusMandatoryFields = new JSONObject();
			JSONArray fieldsNotFilled = new JSONArray();
			JSONArray mandatoryTaskIds = new JSONArray();
			JSONArray mandatoryChecklistIds = new JSONArray();
			JSONArray depends_on_requests = new JSONArray();
			JSONArray mandatoryFields = new JSONArray();
			JSONArray optionalFields = new JSONArray();
			// An existing request's own template wins over any template_id in the input; for a new
			// request template_id is required and must name an existing template.
			if(woBean != null) {
				templateID = woBean.getTemplateID();
			} else {
				if(templateID == null) {
		    		throw new SDPAPIException(4012, "template_id");
				}
			    if (WOTemplateUtil.getInstance().getTemplateName(templateID) == null) {
			    	throw new SDPAPIException(4001, "template_id");
			    }
			}
			// The template's edit-mode field set filters named fields: a configured mandatory or
			// optional field not on this template is left out.
			JSONObject templateJSON = WOTemplateUtil.getInstance().getTemplateFieldsJSON(templateID, HdServiceDeskUtil.getInstance().getUserIdFromAPIContext(), "edit");
			// For a new request the life cycle is the one configured on the chosen template.
			Long lifeCycleID = woBean != null ? woBean.getLifeCycleID() : LifeCycleUtil.getInstance("request").getLifeCycleForTemplate(templateID);
			LifeCycleInstanceData rlcData = RequestLifeCycleUtil.getInstance().getLifeCycleInstanceData(lifeCycleID);
			if (rlcData == null) {
				logger.log(Level.INFO, "Status change mandatory fields begins.");
				// Close mandatory fields apply when no target status was given, or when the target
				// is neither in progress nor the status whose internal name is Cancelled. A target
				// with in_progress true skips this block and returns empty lists.
				if ((forStatusBean == null) || (!forStatusBean.getBoolean("in_progress") && !"Cancelled".equals(forStatusBean.getString("internal_name")))) {
					ArrayList closeMandatoryFields = WorkOrderAPIUtil.getInstance().getCloseMandatoryFields();
				    if ((closeMandatoryFields != null) && (closeMandatoryFields.size() > 0)) {
				    	for (int i = 0; i < closeMandatoryFields.size(); i++) {
				    		String mandField = (String)closeMandatoryFields.get(i);
				    		// These five keys name request sections rather than template fields,
				    		// so they are kept without a template check. Other names lose a
				    		// leading udf_fields prefix and are kept only if the template has
				    		// them; udf_fields.abc becomes abc. replaceFirst takes a regex, so its
				    		// dot matches any character.
				    		if ((mandField.equalsIgnoreCase("resolution")) || (mandField.equalsIgnoreCase("tasks")) || (mandField.equalsIgnoreCase("worklog")) || (mandField.equalsIgnoreCase("depends_on_requests")) || (mandField.equalsIgnoreCase("checklists"))) {
				    			mandatoryFields.put(mandField);
				    		} else {
				    			if (mandField.startsWith("udf_fields")) {
				    				mandField = mandField.replaceFirst("udf_fields.", "");
				    			}
				    			if (templateJSON.has(mandField)) {
				    				mandatoryFields.put(mandField);
				    			}
				    		}
				    	}
				    }
					if (woBean != null) {
						ArrayList fieldsToBeFilled = new ArrayList();
						// checkClosability fills fieldsToBeFilled with what is still missing on
						// this request; tasks and checklists are expanded into the mandatory ids
						// held on the transient object of the earlier GET call.
						WorkOrderValidationUtil.getInstance().checkClosability(woBean, fieldsToBeFilled, EventType.UPDATE);
						for (int i = 0; i < fieldsToBeFilled.size(); i++) {
							if (fieldsToBeFilled.get(i).equals("tasks")) {
								// newRequest is set here because woBean is only non-null after
								// that GET call ran.
								WorkOrderTransientObject woTransObject = WorkOrderAPIUtil
										.getInstance().getWOTransientObjFromAPIRequest(newRequest);
								ArrayList taskIds = woTransObject.getMandatoryTaskIds();
								mandatoryTaskIds = WorkOrderAPIUtil.getInstance().getJSONArrayFromList(taskIds);
								fieldsNotFilled.put("tasks");
							} else if (fieldsToBeFilled.get(i).equals("checklists")) {
								WorkOrderTransientObject woTransObject = WorkOrderAPIUtil
										.getInstance().getWOTransientObjFromAPIRequest(newRequest);
								ArrayList checklistIds = woTransObject.getMandatoryChecklistIds();
								mandatoryChecklistIds = WorkOrderAPIUtil.getInstance().getJSONArrayFromList(checklistIds);
								fieldsNotFilled.put("checklists");
							} else {
								fieldsNotFilled.put(fieldsToBeFilled.get(i));
							}
						}
						// When the CloseDependentRequests setting is true, depends_on_requests is
						// listed as mandatory. It is also listed as to be filled when the request
						// has dependencies that are not all closed. The depends_on_requests array
						// passed to the check is what appears in the response.
						String closeDependentRequests = GlobalConfigUtil.getInstance().getGlobalConfigValue("CloseDependentRequests", "RequestFeatures");
						if("true".equalsIgnoreCase(closeDependentRequests)) {
							Boolean hasDepedencyRequests = woBean.getHasDependency();
							if(hasDepedencyRequests) {
								ArrayList<Long> dependsOnRequests = RequestDependencyUtil.getInstance().getDependsOnRequestIds(apiRequest.entityId);
								Boolean isDependencyRequestsClosed = WorkOrderAPIUtil.getInstance().checkDependencyRequestStatus(dependsOnRequests, depends_on_requests);
								if(!isDependencyRequestsClosed) {
									fieldsNotFilled.put("depends_on_requests");
								}
							}
							mandatoryFields.put("depends_on_requests");
						}
					}
				}
			} else {
				// With life cycle data the target status is required, because the rules come from
				// a specific transition.
				if(forStatusID == null) {
					throw new SDPAPIException(4012, "status_id");
				}
				logger.log(Level.INFO, "Status change mandatory fields begins for request which has RLC configured.");
				Long transitionID = null;
				// When the target equals the current status, the request's current transition is
				// used; otherwise the transition joining the two nodes. With no matching
				// transition the status_id is reported invalid.
				if(woBean != null && woStatusId.equals(forStatusID)) {
					transitionID = woBean.getCurrentTransitionID();
				} else {
					transitionID = rlcData.getTransitionIDForNodePair(woStatusId, forStatusID);
				}
				if(transitionID == null) {
					throw new SDPAPIException(4001, "status_id");
				}
				TransitionBean transitionBean = rlcData.getTransitionBeanFromMap(transitionID);
				if((transitionBean.getDuringMandatoryFields() != null) && (transitionBean.getDuringMandatoryFields().length()> 0)) {
					JSONArray mandatoryFieldsInTransition = transitionBean.getDuringMandatoryFields();
					if((mandatoryFieldsInTransition != null) && (mandatoryFieldsInTransition.length() > 0)) {
						for (int i = 0; i < mandatoryFieldsInTransition.length(); i++) {
				    		String mandField = mandatoryFieldsInTransition.get(i).toString();
				    		// The transition list also keeps note_comments without a template
				    		// check, six section keys in all; other names are filtered as in the
				    		// close branch.
				    		if ((mandField.equalsIgnoreCase("resolution")) || (mandField.equalsIgnoreCase("tasks")) || (mandField.equalsIgnoreCase("checklists")) || (mandField.equalsIgnoreCase("note_comments")) || (mandField.equalsIgnoreCase("worklog")) || (mandField.equalsIgnoreCase("depends_on_requests"))) {
				    			mandatoryFields.put(mandField);
				    		} else {
				    			if (mandField.startsWith("udf_fields")) {
				    				mandField = mandField.replaceFirst("udf_fields.", "");
				    			}
				    			if (templateJSON.has(mandField)) {
				    				mandatoryFields.put(mandField);
				    			}
				    		}
				    	}
					}
					// For an existing request the executor tests the transition's during
					// conditions, and each result it returns replaces the matching empty default.
					if (woBean != null) {
						RequestLifeCycleExecutor rlcExecutor = (RequestLifeCycleExecutor) RequestLifeCycleUtil.getInstance()
								.testLifeCycleDuringMandatoryConditions(woBean, woStatusId, forStatusID);
						if(rlcExecutor.getFailedMandatoryFields() != null) {
							fieldsNotFilled = new JSONArray(rlcExecutor.getFailedMandatoryFields());
						}
						if(rlcExecutor.getOpenTasksList() != null) {
							mandatoryTaskIds = new JSONArray(rlcExecutor.getOpenTasksList());
						}
						if(rlcExecutor.getOpenChecklistsList() != null) {
							mandatoryChecklistIds = new JSONArray(rlcExecutor.getOpenChecklistsList());
						}
						if(rlcExecutor.getIsDependencyReqClosedFailure()) {
							depends_on_requests = rlcExecutor.getDependsOnRequests();
						}
					}

				}
				// Optional fields get the same prefix stripping and template filter but no
				// section-key exceptions; this is the only path that fills optional_fields.
				if((transitionBean.getDuringOptionalFields() != null) && (transitionBean.getDuringOptionalFields().length() > 0)) {
					JSONArray optionalFieldsInTransition = transitionBean.getDuringOptionalFields();
					if((optionalFieldsInTransition != null) && (optionalFieldsInTransition.length() > 0)) {
						for (int i = 0; i < optionalFieldsInTransition.length(); i++) {
				    		String optionalField = optionalFieldsInTransition.get(i).toString();
				    		if (optionalField.startsWith("udf_fields")) {
				    			optionalField = optionalField.replaceFirst("udf_fields.", "");
				    		}
				    		if (templateJSON.has(optionalField)) {
			    				optionalFields.put(optionalField);
			    			}
				    	}
					}
				}
			}
			logger.log(Level.INFO, "Status change mandatory fields fetched");
			// Under MSP or SCP, site is added as mandatory for a new request or for one that has
			// no site yet.
			if(ServiceDeskUtil.isMSPOrSCP() && (woBean == null || woBean.getSiteID() == null)) {
				mandatoryFields.put("site");
			}
			// All six keys are always present in the data, with empty arrays where nothing
			// applies.
			statusMandatoryFields.put("to_be_filled", fieldsNotFilled);
		    statusMandatoryFields.put("tasks", mandatoryTaskIds);
		    statusMandatoryFields.put("checklists", mandatoryChecklistIds);
		    statusMandatoryFields.put("depends_on_requests", depends_on_requests);
		    statusMandatoryFields.put("fields", mandatoryFields);
		    statusMandatoryFields.put("optional_fields", optionalFields);
			er.setData(statusMandatoryFields);
			
			logger.log(Level.INFO, "Mandatory FIelds : {0}", statusMandatoryFields);
		} catch (SDPAPIException sdpAPIEx) {
			 // API exceptions are reported without a severe log entry; other exceptions are logged
			 // as well.
			 em.addFailure(sdpAPIEx);
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			er.addMessages(em);
		}
		return new APIResult(er);
	}
	
	/**
	 * Lists the transitions a user can take from a request's current status, each marked with
	 * whether its before conditions and role criteria pass. Targets must be among the statuses
	 * allowed for the request and cannot be the life cycle start or end node. They are then
	 * grouped as pending, pending with stop clock, and the rest.
	 */
	public APIResult getTransitions(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("transitions");
		try {
			if (apiRequest.entityId == null) {
				throw new SDPAPIException(4007);
			}
			WorkOrderTransientObject woTransObj = WorkOrderAPIUtil.getInstance().getWOTransientObjFromAPIRequest(apiRequest);
			// The old bean already on the transient object is used when present; otherwise the
			// request is fetched with authorization skipped.
			WorkOrder woBean = woTransObj.getOldWOBean();
			if(woBean == null) {
				APIRequest newRequest = SDPAPIUtil.invokeAPICall("request", apiRequest.entityId, EntityOperation.GET, null, null, null, true, apiRequest.userId, true, null);
				woBean = (WorkOrder) newRequest.er.getData();
				// A failed fetch adds its messages here and then falls into the error thrown just
				// below.
				if (woBean == null) {				
					er.addMessages(newRequest.er.getMessages());
				}
			}
			if(woBean == null || woBean.getIsTrashed() || (woBean.getLifeCycleID() == null)) {
				throw new SDPAPIException(4007);
			}
			ServiceDeskUtil sUtil = ServiceDeskUtil.getInstance();
			Long statusId = woBean.getStatusID();
			// A technician with ReOpeningRequest but without EditClosedRequest gets an empty list
			// for a closed request; reopenRequest tests these same roles.
			if(sUtil.isTechnicianCheck(apiRequest.userId) && sUtil.isUserContainsRole("ReOpeningRequest", apiRequest.userId) && !sUtil.isUserContainsRole("EditClosedRequest", apiRequest.userId) && statusId.equals(HdServiceDeskUtil.getInstance().getStatusID("Closed"))) {
				er.setData(new JSONObject[0]);
				return new APIResult(er);
			}
			LifeCycleInstanceData lifeCycleInstanceData = RequestLifeCycleUtil.getInstance().getLifeCycleInstanceData(woBean.getLifeCycleID());
			Long currentStatusID = woBean.getStatusID();
			ArrayList<TransitionBean> transitionArr = lifeCycleInstanceData.getOutgoingTransitions(currentStatusID);
			HashMap<Long, JSONObject> nextTransitionsMap = new HashMap<Long, JSONObject>();
			LinkedHashMap pendingMap = new LinkedHashMap();
			LinkedHashMap pendingStopClockMap = new LinkedHashMap();
			LinkedHashMap completedMap = new LinkedHashMap();
			// The transient object for the allowed-values lookup skips life cycle criteria; the
			// statuses it returns form the set each transition target must belong to.
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.GET_TRANSITIONS);
			((WorkOrderTransientObject)transientMap.get("WORKORDER_TRANSIENT_OBJECT")).setSkipLifeCycleCriteria(Boolean.TRUE);
			NavigationInfo navInfo = SDPAPIUtil.getNavigationInfo("/" + Entity.getByName("request").getPluralName() + "/" + apiRequest.entityId + "/" + "status");
			HashSet<Long> statusAllowedValuesSet = new HashSet<Long>();
			JSONArray statusesArr = WorkOrderAPIUtil.getInstance().getStatusAllowedValues(navInfo, transientMap, null);
			for(int i=0;i<statusesArr.length();i++) {
				JSONObject statusJSON = statusesArr.getJSONObject(i);
				statusAllowedValuesSet.add(statusJSON.getLong("id"));
			}
			for(int i=0;i<transitionArr.size();i++) {
				JSONObject nextTransition = new JSONObject();
				TransitionBean transition = transitionArr.get(i);
				Long nextStatusID = lifeCycleInstanceData.getNodeEntityID(transition.getTargetNodeID());
				if(!statusAllowedValuesSet.contains(nextStatusID) || nextStatusID.equals(LifeCycleUtil.getEndNode().getLong("entity_id")) || nextStatusID.equals(LifeCycleUtil.getStartNode().getLong("entity_id"))) {
					continue;
				}
				nextTransition.put("id", transition.getId());
				nextTransition.put("name", transition.getName());
				nextTransition.put("source_node", transition.getSourceNode());
				nextTransition.put("target_node", transition.getTargetNode());
				if(transition.getHelpText() != null) {
					nextTransition.put("help_text", transition.getHelpText());
				} else {
					nextTransition.put("help_text", JSONObject.NULL);
				}
				// Before conditions are tested for each target; pre_rule_satisfied needs both the
				// condition and role checks to pass, yet a transition that fails them is still
				// listed.
				LifeCycleExecutor rlcExecutor = RequestLifeCycleUtil.getInstance().testLifeCycleBeforeConditions(woBean, currentStatusID, nextStatusID);
			    nextTransition.put("pre_rule_satisfied", rlcExecutor.getIsBeforeConditionsSatisfied().booleanValue() && rlcExecutor.getIsBeforeRoleCriteriaSatisfied().booleanValue());
				// All maps are keyed by target status, so when two transitions lead to the same
				// status only the later one is kept.
				nextTransitionsMap.put(nextStatusID, nextTransition);
				Boolean isNextStatusPending = HdServiceDeskUtil.getInstance().getIsPending(nextStatusID);
				Boolean isNextStatusPendingStopClock = HdServiceDeskUtil.getInstance().getStatusStopClock(nextStatusID);
				if(isNextStatusPending) {
					if(isNextStatusPendingStopClock) {
						pendingStopClockMap.put(nextStatusID, transition.getName());
					} else {
						pendingMap.put(nextStatusID, transition.getName());
					}
				} else {
					completedMap.put(nextStatusID, transition.getName());
				}
			}
			ArrayList<JSONObject> nextTransitions = new ArrayList<JSONObject>();
			// The groups are appended in a fixed order: pending without stop clock, then pending
			// with stop clock, then non-pending. Within each group the order is the one
			// getSortedHash gives for its map of transition names.
			Iterator<Long> pendingIter = HdServiceDeskUtil.getInstance().getSortedHash(pendingMap).keySet().iterator();
			while (pendingIter.hasNext()) {
				nextTransitions.add(nextTransitionsMap.get(pendingIter.next()));
			}
			Iterator<Long> pendingStopClockIter = HdServiceDeskUtil.getInstance().getSortedHash(pendingStopClockMap).keySet().iterator();
			while (pendingStopClockIter.hasNext()) {
				nextTransitions.add(nextTransitionsMap.get(pendingStopClockIter.next()));
			}
			Iterator<Long> completedIter = HdServiceDeskUtil.getInstance().getSortedHash(completedMap).keySet().iterator();
			while (completedIter.hasNext()) {
				nextTransitions.add(nextTransitionsMap.get(completedIter.next()));
			}
			er.setData(nextTransitions.toArray(new JSONObject[0]));	
		} catch (SDPAPIException sdpAPIEx) {
			 em.addFailure(sdpAPIEx);
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			er.addMessages(em);
		}
		return new APIResult(er);
	}
	
	/**
	 * Associates existing request tags, given by id or by name, with one request or with each id
	 * in the ids parameter. Every tag must be found among request-module tags or nothing is
	 * associated; the response data is the matched tags.
	 */
	public APIResult addRequestTag(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("tags");
		try {
			JSONObject inputData = apiRequest.inputData.getInputJSON();
			ArrayList<Long> entityIds = new ArrayList<>();
			// ids is a comma-separated parameter and only its first value is read, so ids=1,2,3
			// targets three requests.
			if (apiRequest.inputData.getParams().containsKey("ids")) {
				String[] ids = ((String[]) apiRequest.inputData.getParams().get("ids"))[0].split(",");
				for (int i = 0; i < ids.length; i++) {
					entityIds.add(new Long(ids[i]));
				}
			} else {
				entityIds.add(apiRequest.entityId);
			}

			JSONArray inputTags = inputData.getJSONArray("tags");
			int noOfTags = inputTags.length();
			// Both limits come from global config. The tag count is checked before the request
			// count, and exceeding either fails with a localized message naming the limit.
			int tagLimitCount = Integer
					.parseInt((String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue("Request_Tags", "TagLimit"));
			int reqLimitCount = Integer.parseInt((String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue("Request_Tags", "ReqLimit"));
			SDResourceBundle bnd = new SDResourceBundle(apiRequest.userId);
			if (noOfTags > tagLimitCount) {
				throw new SDPAPIException(bnd.getString("sdp.tag.limit.exceeded", new Object[] {tagLimitCount}), 4018);
			}else if(entityIds.size() > reqLimitCount) {
				throw new SDPAPIException(bnd.getString("sdp.tag.request.limit.exceeded", new Object[] {reqLimitCount}), 4018);
			}

			ArrayList<Long> tagIds = new ArrayList<>();
			ArrayList<String> tagNames = new ArrayList<>();
			for (int i = 0; i < noOfTags; i++) {
				JSONObject tagObj = inputTags.optJSONObject(i);
				// Tags without an id are matched by lowercase name, so Urgent and urgent refer to
				// the same tag.
				if (tagObj.has("id")) {
					tagIds.add(tagObj.getLong("id"));
				} else {
					tagNames.add(tagObj.get("name").toString().toLowerCase());
				}
			}
			JSONArray fieldsReq = new JSONArray();
			fieldsReq.put("id");
			fieldsReq.put("name");
			JSONObject listInfo = new JSONObject();
			JSONArray searchCriteria = new JSONArray();
			// The search is id in tagIds OR name in tagNames, joined by AND with module equal to
			// the request entity; the name child is only added when names were given.
			JSONObject searchRule = new JSONObject();
			searchRule.put("field", "id");
			searchRule.put("values", tagIds);
			searchRule.put("condition", "eq");
			
			if(!tagNames.isEmpty()) {
				JSONArray searchChildren = new JSONArray();
				JSONObject rule = new JSONObject();
				rule.put("field", "name");
				rule.put("values", tagNames);
				rule.put("condition", "is");
				rule.put("logical_operator","or");
				searchChildren.put(rule);
				searchRule.put("children", searchChildren);
			} 
			searchCriteria.put(searchRule);
			JSONObject moduleRule = new JSONObject();
			moduleRule.put("field", "module");
			moduleRule.put("value", CustomModuleUtil.getEntityID("request"));
			moduleRule.put("condition", "eq");
			moduleRule.put("logical_operator","and");
			searchCriteria.put(moduleRule);
			listInfo.put("row_count", 100);
			listInfo.put("search_criteria", searchCriteria);
			listInfo.put("fields_required", fieldsReq);
			APIRequest newRequest = SDPAPIUtil.invokeListAPICall("tag", listInfo, null, null, false, true);
			JSONObject[] allTags = (JSONObject[]) newRequest.er.getData();
			// Every input tag must match exactly one found tag. For example, naming one tag both
			// by id and by name gives two inputs but one row, so the call fails as not found.
			if (allTags.length != noOfTags) {
				throw new SDPAPIException("sdp.tag.notfound", 4002);
			}
			HashMap<Long, String> tagMap = new HashMap<>();			
			for (JSONObject tagObj : allTags) {
				Long id = tagObj.getLong("id");
				String name = tagObj.get("name").toString();
				// A row matching neither an input id nor name also fails. Matched ids and names
				// are removed, and the map keeps each tag once with its stored name.
				if (!tagIds.contains(id) && !tagNames.contains(name.toLowerCase())) {
					throw new SDPAPIException("sdp.tag.notfound", 4002);
				}
				tagIds.remove(id);
				tagNames.remove(name.toLowerCase());
				tagMap.put(id, name);
			}
			logger.log(Level.INFO,"Going to Associate tags to request");
			CommonUtil.getInstance().associateTags(apiRequest.entity.getName(), entityIds,tagMap, apiRequest.userId);
			logger.log(Level.INFO,"Associated tags to request");
			em.addLocalizedSuccessMessage("sdp.tag.associated.success");
			response.setData(allTags);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception while adding request tags");
			em.addFailure(ex);
		} finally {
			response.addMessages(em);
		}
		return new APIResult(response);
	}
	
	/**
	 * Moves a request along a life cycle transition whose id is the convenience operation
	 * parameter. It sets the status to the transition's target node and runs an internal update
	 * with the input fields merged in.
	 */
	public APIResult executeTransition(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("request");
		try {
			Long woID = apiRequest.entityId;
			WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
			// All input fields are merged into the update, unlike close and cancel, which copy
			// chosen keys only; the id is set after the merge so the path id wins.
			woBean.merge(apiRequest.inputData.getCurrentBeanObject());
			woBean.setId(woID);
			Long transitionId = null;
			if(apiRequest.convenienceOperationParam == null) {
				throw new SDPAPIException(4007);
			}
			// A non-numeric parameter is reported with the same error as a missing one.
			try {
				transitionId = new Long(apiRequest.convenienceOperationParam);
			} catch(Exception e) {
				throw new SDPAPIException(4007);
			}
			// The transition must exist in the request's own life cycle instance; a request
			// without one, or an id from another life cycle, gets the same error.
			LifeCycleInstanceData rlcData = RequestLifeCycleUtil.getInstance().getLifeCycleInstanceData(RequestLifeCycleUtil.getInstance().getLifeCycleID(woID));
			if (rlcData == null) {
				throw new SDPAPIException(4007);
			}
			TransitionBean transitionBean = rlcData.getTransitionBeanFromMap(transitionId);
			if(transitionBean == null) {
				throw new SDPAPIException(4007);
			}
			Long statusID = rlcData.getNodeEntityID(transitionBean.getTargetNodeID());
			woBean.setStatusID(statusID);
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.EXECUTE_TRANSITION);
			apiRequest = SDPAPIUtil.invokeAPICall("request", woID, EntityOperation.UPDATE, woBean, null, null, false, apiRequest.userId, true, transientMap);
			// The updated request returned by the update call becomes the response data.
			response.setData((JSONObject) apiRequest.er.getData());
		} catch (SDPAPIException sdpAPIEx) {
			em.addFailure(sdpAPIEx);
			logger.log(Level.SEVERE, "Exception while executing status transition", sdpAPIEx);
			response.addMessages(em);
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			response.addMessages(em);
		} finally {
			// Any success message from the update adds em, which carries no message on the success
			// path; otherwise the update's messages are returned. When the update never ran, the
			// incoming request's messages are the ones checked.
			boolean responseAdded = false;
			if (apiRequest.er.getMessages() != null) {
				List<EntityMessages> responseMsgs = apiRequest.er.getMessages();
				for (EntityMessages msg : responseMsgs) {
					if (MessageType.SUCCESS == msg.getFinalStatus()) {
						response.addMessages(em);
						responseAdded = true;
					}
				}
				if (!responseAdded) {
					response.addMessages(apiRequest.er.getMessages());
				}
			}
		}
		return new APIResult(response);
	}

	/**
	 * Returns the statuses connected to a given status in the request's life cycle, delegating to
	 * getConnectedNodes with optional paging read from nodes_list_info.
	 */
	public APIResult getConnectedStatuses(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		Entity statusEntity = Entity.getByName("status");
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse(statusEntity.getPluralName());
		try {
			Long woID = apiRequest.entityId;
			if(woID == null) {
				throw new SDPAPIException(4007);
			}
			Long statusID = null;
			JSONObject listInfo = null;
			InputData inputData = apiRequest.inputData;
			if (inputData != null) {
				JSONObject inputJSON = inputData.getInputJSON();
				if (inputJSON != null) {
					// optLong gives 0 when status_id is missing from a present input, while no
					// input at all leaves statusID null.
					statusID = inputJSON.optLong("status_id");
					listInfo = inputJSON.optJSONObject("nodes_list_info");
				}
			}
			Long lifeCycleID = RequestLifeCycleUtil.getInstance().getLifeCycleID(woID);
			// On success this result is returned directly; the finally block still runs but only
			// changes response, which is returned only after an exception.
			return RequestLifeCycleUtil.getInstance().getConnectedNodes(lifeCycleID, statusID, listInfo);
		} catch (SDPAPIException sdpAPIEx) {
			em.addFailure(sdpAPIEx);
			response.addMessages(em);
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			response.addMessages(em);
		} finally {
			boolean responseAdded = false;
			if (apiRequest.er.getMessages() != null) {
				List<EntityMessages> responseMsgs = apiRequest.er.getMessages();
				for (EntityMessages msg : responseMsgs) {
					if (MessageType.SUCCESS == msg.getFinalStatus()) {
						response.addMessages(em);
						responseAdded = true;
					}
				}
				if (!responseAdded) {
					response.addMessages(apiRequest.er.getMessages());
				}
			}
		}
		return new APIResult(response);
	}
	
	/**
	 * Combines the request's SLA escalations and OLA violation details into one object with the
	 * keys sla_escalations and ola_violation_details.
	 */
	public APIResult getSLAEscalations(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("request");
		try {
			JSONArray slaEscalations = WorkOrderAPIUtil.getInstance().getRequestSLAEscalations(apiRequest.entityId);
			JSONArray olaDetails = WorkOrderAPIUtil.getInstance().getRequestOLADetails(apiRequest.entityId);
			JSONObject slaEscJSON = new JSONObject();
			slaEscJSON.put("sla_escalations", slaEscalations);
			slaEscJSON.put("ola_violation_details", olaDetails);
			er.setData(slaEscJSON);
			er.addMessages(em);
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			ex.printStackTrace();
		}
		return new APIResult(er);
	}
	
	/**
	 * Lists a resource question's options as allowed values. The parameter is comma separated: the
	 * first part is the question id and the third, if present, an option id for
	 * getQuestionOptions; the second part is not read. For 12,5,34 the question is 12 and the
	 * option 34, while 12,5 leaves the option null.
	 */
	public APIResult getQuestionAllowedValues(APIRequest apiRequest) throws Exception {
		String operationParam = apiRequest.convenienceOperationParam;
		String[] paramArray = operationParam.split(",");
		Long questionId = Long.valueOf(paramArray[0]);
		Long optionId = null;
		if(paramArray.length>2) {
			optionId= Long.valueOf(paramArray[2]);
		}
		// Without list info in the input a default ListInfo is used, and the same object is handed
		// to AllowedValues for the response.
		ListInfo listInfo = apiRequest.inputData.getListInfo();
		if (listInfo == null) {
			listInfo = new ListInfo();
		}
		
		JSONArray options = ResourceQuestionUtil.getInstance().getQuestionOptions(questionId, listInfo, optionId);

		AllowedValues allowedValuesList = new AllowedValues("options", listInfo);
		// Each option is copied key by key into a map, the form AllowedValues accepts.
		for (int i = 0; i < options.length(); i++) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			JSONObject tempObj = options.optJSONObject(i);
			Iterator iterator = tempObj.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				tempMap.put(key, tempObj.opt(key));
			}
			allowedValuesList.add(tempMap);
		}
		allowedValuesList.addMessages(new EntityMessages());
		return new APIResult(allowedValuesList);
	}
	
	/**
	 * Returns the combined new request form data; the fetched success message is added only when
	 * the data includes a template, but the data is returned either way.
	 */
	public APIResult getNewFormCombinedResponse(APIRequest apiRequest) throws Exception {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("newform");
		try {
			JSONObject detailsJson = WorkOrderAPIUtil.getInstance().getRequestNewFormJSON(apiRequest);
			if(detailsJson.has("template")){
				er.setData(detailsJson);
				em.addLocalizedSuccessMessage("sdp.admin.api.operation.fetched");
			} else {
				er.setData(detailsJson);
			}
		} catch (Exception ex) {
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			ex.printStackTrace();
		}
		er.addMessages(em);
		return new APIResult(er);
	}
	/**
	 * Moves one or more requests, each checked for authorization and moved in its own transaction.
	 * The number of ids must not exceed the Move_Max_Limit setting; above it no request is moved
	 * and a single failure is returned. For example, with a limit of 50, a call with 51 ids moves
	 * nothing.
	 */
	public APIResult moveRequests(APIRequest apiRequest) throws Exception {
		APIResult result = null;
		Long[] woIds = null;
		EntityMessages messages = null;
		// Bulk ids come from the input id list, or, when that is absent, from the ids of the input
		// beans.
		if (apiRequest.isBulkOperation()) {
			if (apiRequest.inputData.getEntityIDs() != null) {
				woIds = apiRequest.inputData.getEntityIDs();
			} else {
				EntityBeanObject[] inputObj = apiRequest.inputData.getBeanObjectArrayInInput();
				woIds = new Long[apiRequest.inputData.getBeanObjectArrayInInput().length];
				for (int i = 0; i < inputObj.length; i++) {
					woIds[i] = inputObj[i].getId();
				}
			}
		} else {
			woIds = new Long[] { apiRequest.inputData.getEntityId() };
		}
		String max_count_allowed_for_move = (String)ServiceDeskUtil.getInstance().getGlobalConfigParamValue("Request_Move", "Move_Max_Limit");
		Integer max_count = Integer.parseInt(max_count_allowed_for_move);
		if(max_count >= woIds.length) {
			
			for (int i = 0; i < woIds.length; i++) {
				Long woId = woIds[i];
				messages = new EntityMessages(woId);
				// apiRequest.entityId is overwritten with each id so authorization and
				// WorkOrderMoveUtil act on the current request; after the loop it holds the last
				// id.
				apiRequest.entityId = woId;
				
				try {								
					// Authorization is checked per request through a new WorkOrderHandler using
					// the custom operation's auth info.
					AuthInfo info = APIFrameworkUtil.getAuthInfoForCustomOperation(apiRequest.entity, apiRequest.operation, apiRequest.navigationInfo, apiRequest.convenienceOperationName, false);
					WorkOrderHandler wo=new WorkOrderHandler(Entity.getByName("request"));
					if(!wo.isAuthorized(info, null, null, apiRequest)){
						throw new SDPAPIException(4002);
					}

					// output is filled inside the transaction: an id there means the move produced
					// a new ticket id, reported with the old one. When the move returns null,
					// output stays empty and the request is reported as failed.
					final JSONObject output = new JSONObject();
					final APIRequest apiRequestFinal = apiRequest;
					SDTxHandler.runInTransaction(new SDTxHandler.Transaction() {
						public void execute() throws Exception {
							Long movedTicketId = WorkOrderMoveUtil.getInstance().moveRequests(apiRequestFinal);
							if(movedTicketId!=null) {
								output.put("id", movedTicketId);
								output.put("old_id", apiRequestFinal.entityId);
							}
						}
					});
					if(output.has("id")) {
						messages.addLocalizedSuccessMessage("request.moved.success");
						// Data is set on the shared response for each success, so after a bulk
						// call it holds the last successful move.
						apiRequest.er.setData(output);
					} else {
						messages.addLocalizedMesasge(MessageType.FAILED, "common.operation.failed");
					}
				}
				catch(SDPAPIException sdpapiex){
					sdpapiex.printStackTrace();
					
					// Known error codes become per-request failure messages and the loop
					// continues; the unauthorized text is localized when the bundle loads, and the
					// fixed text is kept otherwise.
					if(sdpapiex.getErrorCode() == 4002){
						String unAuthMsg = "User does not have this permission";
						try {
							SDResourceBundle bnd = new SDResourceBundle(apiRequest.userId);
							unAuthMsg = bnd.getString("sdp.api.unauthorized");
						}
						catch(Exception e) {
							
						}
						messages.addMessageObj(new Message(MessageType.FAILED, 4002, unAuthMsg));
					}
					
					else if(sdpapiex.getErrorCode() == 4001){
						if(sdpapiex.getInputField() != null){
							messages.addMessageObj(new Message(4001,sdpapiex.getInputField()));
						} else if(sdpapiex.getLocalizedMessage() != null) {
							messages.addMessageObj(new Message(MessageType.FAILED, 4001, sdpapiex.getLocalizedMessage()));
						}
					}
					else if(sdpapiex.getErrorCode() == APICodes.CodeEnum.PARENT_NOT_PENDING.getCode()){
						messages.addMessageObj(new Message(MessageType.FAILED, APICodes.CodeEnum.PARENT_NOT_PENDING.getCode(), sdpapiex.getLocalizedMessage()));
					}
					
					else if(sdpapiex.getErrorCode() == APICodes.CodeEnum.MOVE_REQUEST_CONFIGURATION_NOT_ENABLED.getCode()){
						messages.addMessageObj(new Message(MessageType.FAILED, APICodes.CodeEnum.MOVE_REQUEST_CONFIGURATION_NOT_ENABLED.getCode(), sdpapiex.getLocalizedMessage()));
					}
					
					else if(sdpapiex.getErrorCode() == APICodes.CodeEnum.MAX_LENGTH_EXCEEDED.getCode()){
						messages.addMessageObj(new Message(MessageType.FAILED, APICodes.CodeEnum.MAX_LENGTH_EXCEEDED.getCode(), sdpapiex.getLocalizedMessage()));
					}
					
					else{
						// Any other API error code is rethrown and ends the whole call, though the
						// finally block still records this request's messages first.
						throw sdpapiex;
					}
					
				} 
				catch (Exception ex) {
					ex.printStackTrace();
					messages.addFailure(ex);
				}
				finally {
					apiRequest.er.addMessages(messages);
				}
			}
		}else { 
			messages = new EntityMessages();
			WorkOrderAPIUtil.getInstance().logWarningMessage(this, "Maximum allowed values for the ids exceeded");
			messages.addMessageObj(new Message(MessageType.FAILED, APICodes.CodeEnum.MAX_LENGTH_EXCEEDED.getCode(),
							"Maximum allowed values for the ids exceeded"));
			apiRequest.er.addMessages(messages);
		}
		
		return new APIResult(apiRequest.er);
	}
	
	/**
	 * Cancels a request by setting the Cancelled status through an internal update, copying only
	 * status_change_comments and update_reason from the input. If that status is not configured,
	 * the call fails before any update.
	 */
	public APIResult cancelRequest(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("cancel_request");
		try {
			Long woId = apiRequest.entityId;
			Long cancelStatusId = HdServiceDeskUtil.getInstance().getStatusID("Cancelled");
			if(cancelStatusId == null) {
				throw new SDPAPIException("Operation not allowed. Cancel status is not configured.", 4001);
			}
			String userType = ServiceDeskUtil.getInstance().getUserType(apiRequest.userId);
			WorkOrder currentBean = (WorkOrder) apiRequest.inputData.getCurrentBeanObject();
			WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
			woBean.setId(woId);
			woBean.setStatusID(cancelStatusId);
			if (currentBean.has("status_change_comments")) {
				woBean.put("status_change_comments", currentBean.get("status_change_comments"));
			}
			if (currentBean.has("update_reason")) {
				woBean.put("update_reason", currentBean.get("update_reason"));
			}
			// Requesters are refused when their input carries keys outside the allowed cancel
			// list, as in closeRequest.
			if ("Requester".equalsIgnoreCase(userType)) {
				ArrayList<String> permissibleKeys = WorkOrderAPIUtil.getAllowedKeysForRequesterCancel();
				if (WorkOrderAuthorizationUtil.getInstance().checkForExtraKeys(currentBean, permissibleKeys)) {
					throw new SDPAPIException("api.extrakey.message", 4001);
				}
			}
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.CANCEL);
			apiRequest = SDPAPIUtil.invokeAPICall("request", woId, EntityOperation.UPDATE, woBean, null, null, false, apiRequest.userId, true, transientMap);
			em.addLocalizedSuccessMessage("sdp.request.cancel.sucess");
			// When page notifications are enabled, the current user is sent a cancel-request page
			// message for this request through the websocket servlet after the update returns.
			if (NotificationConfig.getInstance().isPageNotificationsEnabled()) {
				com.calvodex.servicedesk.notification.realtimenotification.websocket.Message messageObj = new com.calvodex.servicedesk.notification.realtimenotification.websocket.Message(
						ServiceDeskUtil.getInstance().getUserName(), 5000L,
						ServiceDeskUtil.getInstance().getUserId().toString(), "request", "cancel-request",
						woId.toString());
				NotificationServlet.sendUserPageMessage(ServiceDeskUtil.getInstance().getUserId().toString(),
						messageObj, "request", woId.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			// If the update returned any non-success message, those messages replace the local
			// ones, including the success message added after the call.
			boolean hasFailure = false;
			if (apiRequest.er.getMessages() != null) {
				List<EntityMessages> msgs = apiRequest.er.getMessages();
				for (EntityMessages msg : msgs) {
					if (MessageType.SUCCESS != msg.getFinalStatus()) {
						hasFailure = true;
					}
				}
				if (hasFailure) {
					response.addMessages(apiRequest.er.getMessages());
				} else {
					response.addMessages(em);
				}
			} else {
				response.addMessages(em);
			}
		}
		return new APIResult(response);
	}
	
	/**
	 * Marks a request as having a cancellation request, copying an optional reason_for_cancel and
	 * update_reason, without changing its status.
	 */
	public APIResult requestForCancellation(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("request_for_cancel");
		try {
			Long woId = apiRequest.entityId;		
			String userType = ServiceDeskUtil.getInstance().getUserType(apiRequest.userId);
			WorkOrder currentBean = (WorkOrder) apiRequest.inputData.getCurrentBeanObject();
			WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
			woBean.setId(woId);
			woBean.setIsCancelRequested(true);
			
			if (currentBean.has("reason_for_cancel")) {
				woBean.put("reason_for_cancel", currentBean.get("reason_for_cancel"));
			}
			if (currentBean.has("update_reason")) {
				woBean.put("update_reason", currentBean.get("update_reason"));
			}
			if ("Requester".equalsIgnoreCase(userType)) {
				ArrayList<String> permissibleKeys = WorkOrderAPIUtil.getAllowedKeysForRequesterRequestingCancel();
				if (WorkOrderAuthorizationUtil.getInstance().checkForExtraKeys(currentBean, permissibleKeys)) {
					throw new SDPAPIException("api.extrakey.message", 4001);
				}
			}
			// Template mandatory field checks are turned off for this update so setting the flag
			// does not depend on the template's mandatory fields being filled.
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.REQUEST_FOR_CANCEL);
			((WorkOrderTransientObject)transientMap.get("WORKORDER_TRANSIENT_OBJECT")).setSkipTemplateMandatoryFieldsCheck(true);
			apiRequest = SDPAPIUtil.invokeAPICall("request", woId, EntityOperation.UPDATE, woBean, null, null, false, apiRequest.userId, true, transientMap);
			em.addLocalizedSuccessMessage("sdp.request.requesting.cancel.sucess");
			if (NotificationConfig.getInstance().isPageNotificationsEnabled()) {
				com.calvodex.servicedesk.notification.realtimenotification.websocket.Message messageObj = new com.calvodex.servicedesk.notification.realtimenotification.websocket.Message(
						ServiceDeskUtil.getInstance().getUserName(), 5000L,
						ServiceDeskUtil.getInstance().getUserId().toString(), "request", "requesting-cancel",
						woId.toString());
				NotificationServlet.sendUserPageMessage(ServiceDeskUtil.getInstance().getUserId().toString(),
						messageObj, "request", woId.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			boolean hasFailure = false;
			if (apiRequest.er.getMessages() != null) {
				List<EntityMessages> msgs = apiRequest.er.getMessages();
				for (EntityMessages msg : msgs) {
					if (MessageType.SUCCESS != msg.getFinalStatus()) {
						hasFailure = true;
					}
				}
				if (hasFailure) {
					response.addMessages(apiRequest.er.getMessages());
				} else {
					response.addMessages(em);
				}
			} else {
				response.addMessages(em);
			}
		}
		return new APIResult(response);
	}

	/**
	 * Clears the cancellation-requested flag; requesters are checked against the same allowed key
	 * list used when requesting a cancel.
	 */
	public APIResult revokeCancelRequested(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("revoke_cancel_requested");
		try {
			Long woId = apiRequest.entityId;		
			WorkOrder currentBean = (WorkOrder) apiRequest.inputData.getCurrentBeanObject();
			WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
			woBean.setId(woId);
			woBean.setIsCancelRequested(false);
					
			if (currentBean.has("update_reason")) {
				woBean.put("update_reason", currentBean.get("update_reason"));
			}
			
			if ("Requester".equalsIgnoreCase(ServiceDeskUtil.getInstance().getUserType(apiRequest.userId))) {
				ArrayList<String> permissibleKeys = WorkOrderAPIUtil.getAllowedKeysForRequesterRequestingCancel();
				if (WorkOrderAuthorizationUtil.getInstance().checkForExtraKeys(currentBean, permissibleKeys)) {
					throw new SDPAPIException("api.extrakey.message", 4001);
				}
			}
			HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.REVOKE_CANCEL_REQUESTED);
			((WorkOrderTransientObject)transientMap.get("WORKORDER_TRANSIENT_OBJECT")).setSkipTemplateMandatoryFieldsCheck(true);
			apiRequest = SDPAPIUtil.invokeAPICall("request", woId, EntityOperation.UPDATE, woBean, null, null, false, apiRequest.userId, true, transientMap);
			em.addLocalizedSuccessMessage("sdp.request.revoke.cancel.sucess");
			if (NotificationConfig.getInstance().isPageNotificationsEnabled()) {
				com.calvodex.servicedesk.notification.realtimenotification.websocket.Message messageObj = new com.calvodex.servicedesk.notification.realtimenotification.websocket.Message(
						ServiceDeskUtil.getInstance().getUserName(), 5000L,
						ServiceDeskUtil.getInstance().getUserId().toString(), "request", "revoke-cancel",
						woId.toString());
				NotificationServlet.sendUserPageMessage(ServiceDeskUtil.getInstance().getUserId().toString(),
						messageObj, "request", woId.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			boolean hasFailure = false;
			if (apiRequest.er.getMessages() != null) {
				List<EntityMessages> msgs = apiRequest.er.getMessages();
				for (EntityMessages msg : msgs) {
					if (MessageType.SUCCESS != msg.getFinalStatus()) {
						hasFailure = true;
					}
				}
				if (hasFailure) {
					response.addMessages(apiRequest.er.getMessages());
				} else {
					response.addMessages(em);
				}
			} else {
				response.addMessages(em);
			}
		}
		return new APIResult(response);
	}
	
	/**
	 * Reopens a closed request for technicians who have ModifyRequests and ReOpeningRequest but
	 * not EditClosedRequest. Every other caller, including one holding EditClosedRequest, and any
	 * request that cannot be loaded, falls through to the permission failure at the end.
	 */
	public APIResult reopenRequest(APIRequest apiRequest) throws Exception {
		ServiceDeskUtil sUtil = ServiceDeskUtil.getInstance();
		EntityMessages messages = new EntityMessages();
		if(sUtil.isTechnicianCheck(apiRequest.userId) && sUtil.isUserContainsRole("ModifyRequests", apiRequest.userId)
				&& sUtil.isUserContainsRole("ReOpeningRequest", apiRequest.userId)
				&& !sUtil.isUserContainsRole("EditClosedRequest", apiRequest.userId)) { 
			WorkOrder old_woBean = WorkOrderAPIUtil.getInstance().getWorkOrderBean(apiRequest.entityId);
			if (old_woBean != null) {			
				Long statusId = old_woBean.getStatusID();
				Long lifecycleId = old_woBean.getLifeCycleID();
				Long templateId = old_woBean.getTemplateID();
				if (statusId.equals(HdServiceDeskUtil.getInstance().getStatusID("Closed"))) {
					Entity entity = Entity.getByName("request");
					WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(entity);
					// Life cycle and template mandatory checks are turned off for this update, so
					// the reopen does not depend on those mandatory fields being filled.
					HashMap transientMap = getTransientObject(apiRequest, WOConvenienceOperations.REOPEN);
					WorkOrderTransientObject woTrans = (WorkOrderTransientObject) transientMap.get("WORKORDER_TRANSIENT_OBJECT");	
					woTrans.setSkipRLCMandatoryValidation(true);
					woTrans.setSkipTemplateMandatoryFieldsCheck(true);
					// With a life cycle the new status is the resume node, which must also be
					// among the valid next nodes from the closed status; otherwise a failure is
					// returned without an update. Without a life cycle the request goes to the
					// Open status.
					if (lifecycleId != null) {
						LifeCycleInstanceData rlcdata = LifeCycleUtil.getInstance("request")
								.getLifeCycleInstanceData(lifecycleId);
						Long nextResumeNode = LifeCycleUtil.getInstance("request")
								.getNextResumeNodeEntityID(rlcdata, statusId, old_woBean);
						ArrayList<Long> validStatuses = LifeCycleUtil.getInstance("request").getNextValidNodes(
								templateId, statusId, old_woBean, false);
						
						if(validStatuses == null || nextResumeNode == null|| !validStatuses.contains(nextResumeNode)) {
							WorkOrderAPIUtil.getInstance().logWarningMessage(this, "Valid Reopen Transistion not found");
							messages.addMessageObj(new Message(MessageType.FAILED, 4001,"Valid Reopen Transistion not found"));
							apiRequest.er.addMessages(messages);
							return new APIResult(apiRequest.er);
						}
						woBean.setStatusID(nextResumeNode);
					}else {
						woBean.setStatusID(HdServiceDeskUtil.getInstance().getStatusID("Open"));
					}
					// The update runs through the internal API builder with basic validation
					// skipped and not marked as coming from a client; its result is returned as
					// is.
					InternalAPICallDetail.InternalAPICallResult result = InternalAPICallDetail.InternalAPICallBuilder
							.getBuilderForUpdateAPI(entity, apiRequest.entityId, woBean)
							.setTransientObj(transientMap)
							.setUserId(apiRequest.userId)
							.setSkipBasicValidation(true)
							.setFromClient(false)
							.buildAndInvoke();

					return result.getApiResult();
				}
				else {
					WorkOrderAPIUtil.getInstance().logWarningMessage(this, "Reopen Operation can only be applied to Closed Requests");
					messages.addMessageObj(new Message(MessageType.FAILED, 4001,"Reopen Operation can only be applied to Closed Requests"));
					apiRequest.er.addMessages(messages);
					return new APIResult(apiRequest.er);
				}
			}
		}
		WorkOrderAPIUtil.getInstance().logWarningMessage(this, "User does not have this permission");
		messages.addMessageObj(new Message(MessageType.FAILED, 4002, "User does not have this permission"));
		apiRequest.er.addMessages(messages);
		return new APIResult(apiRequest.er);
	}
	
	/**
	 * Attaches the checklists listed by id in the input to the request; a false result from the
	 * copy step is reported as a failure.
	 */
	public APIResult associateChecklists(APIRequest apiRequest) {
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("associate_checklists");
		try {
			JSONObject inputJson = apiRequest.inputData.getInputJSON();
			ArrayList<Long> checklistIds = new ArrayList<>();
			JSONArray checklistObj = inputJson.getJSONArray("checklists");
			for(int i =0; i < checklistObj.length(); i++) {
				JSONObject idObj = checklistObj.getJSONObject(i);
				checklistIds.add(idObj.getLong("id"));
			}
			if(!ChecklistUtil.copyChecklistGroupDetails(apiRequest.entityId, null, ServiceDeskUtil.getInstance().getUserIdFromAPIContext(), true, checklistIds)) {
				throw new SDPAPIException(4001);
			}
			em.addLocalizedSuccessMessage("sdp.checklist.associated");
		} catch(Exception ex) {
			ex.printStackTrace();
			em.addFailure(ex);
		}finally {
			er.addMessages(em);
		}
		return new APIResult(er);
	}
	
	/**
	 * Returns one reply or notification template filled in for this request when a template id is
	 * given as the parameter, or else the whole template list filled in for it. The operation name
	 * chooses between reply templates and notification templates.
	 */
	public APIResult getReplyOrNotificationContent(APIRequest apiRequest) throws Exception{
		String convOpName = apiRequest.convenienceOperationName;
		Long replyOrNotifyTemplateID = apiRequest.convenienceOperationParam != null ? Long.valueOf(apiRequest.convenienceOperationParam) : null;
		
		WorkOrder woBean = WorkOrderAPIUtil.getInstance().getWorkOrderBean(apiRequest.entityId);
		
    	JSONObject inputData = apiRequest.inputData != null ? apiRequest.inputData.getInputJSON() : null;
    	String templateType = null;
    	
    	// optString returns an empty string rather than null for a missing key, so whenever an
    	// input JSON exists templateType is set here, possibly to an empty string. The lookup by
    	// template id then runs only without an input JSON, and an empty value becomes forward.
    	if(!JSONObject.NULL.equals(inputData)){
    		JSONObject templateObj = inputData.optJSONObject("notification_template");
    		if(!JSONObject.NULL.equals(templateObj) && templateObj.optString("type") != null){
    			templateType = templateObj.optString("type");
    		}else if(inputData.optString("for") != null){
    			templateType = inputData.optString("for");
    		}
    	}
    	if(replyOrNotifyTemplateID != null && templateType == null) {
    		templateType = NotificationFactory.getInstance().getNotificationConfigEntry(replyOrNotifyTemplateID,"NOTIFICATIONTYPE");
    	}
    	templateType = (templateType == null || "".equals(templateType.trim())) ? "forward" : templateType;
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse entityResponse = new EntityOrRelationshipResponse(convOpName);
		
		// Only notification_templates selects notification templates; any other operation name is
		// treated as reply templates.
		String opName = "notification_templates".equalsIgnoreCase(convOpName) ? "notification_template" : "reply_template";
		
		if(replyOrNotifyTemplateID != null) {
			JSONObject replyOrNotifyTemplateJson = RequestNotificationAPIUtil.getInstance().getReplyOrNotificationContent(opName, woBean, replyOrNotifyTemplateID, templateType);
			String description = replyOrNotifyTemplateJson.optString("description");
			// optString never returns null, so the replacements always run, on an empty string
			// when there is no description.
			if(description != null) {
				description = RequestNotificationAPIUtil.getInstance().replaceConversationDetails(description, null, replyOrNotifyTemplateJson, woBean, templateType, false);
				replyOrNotifyTemplateJson.put("description", description);
				WorkOrderAPIUtil.getInstance().replaceAdditionalDollarVariables(null, replyOrNotifyTemplateJson, apiRequest.entityId, woBean, MDHThreadLocal.getHelpdesk(), apiRequest.userId, null, opName, false);
 			}
			entityResponse.setData(replyOrNotifyTemplateJson);	
		}else {
			APIRequest replyOrNotifyTemplateRequest = null;
	    	if("reply_template".equals(opName)) {
	    		replyOrNotifyTemplateRequest = NotificationV3APIUtil.getInstance().invokeReplyOrNotificationTemplateAPI(opName, null, null, null);
	    	}else {	    	
		    	// Listing notification templates needs module and type inside the
		    	// notification_template object; if either is missing, the error names both.
		    	JSONObject input_data = apiRequest.inputData.getInputJSON() != null ? apiRequest.inputData.getInputJSON().optJSONObject(opName) : null;	    	
	
				if(input_data == null || input_data.has("module") == false || input_data.has("type") == false) {
					throw new SDPAPIException(4012, Arrays.asList("module","type"));
				}
		    	replyOrNotifyTemplateRequest = NotificationV3APIUtil.getInstance().invokeReplyOrNotificationTemplateAPI(opName, null, input_data.optString("module"), input_data.optString("type"));
	    	}
	    	// When the list call fails, no data is set and the response carries only the empty
	    	// local messages.
	    	if(SDPAPIUtil.isAPICallSuccessfull(replyOrNotifyTemplateRequest)) {
	 			entityResponse.setData(addAllDetailsInNotifyBean((JSONObject[]) replyOrNotifyTemplateRequest.er.getData(), apiRequest.entityId));

	    	}
		}
		entityResponse.addMessages(em);
		return new APIResult(entityResponse);
	}
	
	/**
	 * Replaces each listed template with request-specific content. Variables in subject and
	 * content are filled from the request, and conversation details are replaced in the
	 * description. The template id is kept and additional details are appended. With no templates
	 * or no request bean, the input array is returned unchanged.
	 */
	private JSONObject[] addAllDetailsInNotifyBean(JSONObject[] notifyData, Long woID) throws Exception {		
		WorkOrder woBean = null;
		if(woID != null) {
			woBean = WorkOrderAPIUtil.getInstance().getWorkOrderBean(woID);
		}
		if (notifyData != null && notifyData.length > 0 && woBean != null) {

			JSONObject[] finalObject = new JSONObject[notifyData.length];
			for (int i = 0; i < notifyData.length; i++) {
				JSONObject replyOrNotificationContentJson = new JSONObject();
				// The list call returns template beans typed as JSONObject, and the cast exposes the
				// bean getters.
				NotificationTemplateBean notifTemplateBean = (NotificationTemplateBean) notifyData[i];
				RequestNotificationAPIUtil.getInstance().getReplacedDollarContent(notifTemplateBean.getContent(), notifTemplateBean.getSubject(), woBean, replyOrNotificationContentJson, notifTemplateBean.getModeValue());
				String description = replyOrNotificationContentJson.optString("description");
				if(description != null) {
					description = RequestNotificationAPIUtil.getInstance().replaceConversationDetails(description, null, replyOrNotificationContentJson, woBean, notifTemplateBean.getNotificationType(), false);
					replyOrNotificationContentJson.put("description", description);
				}
				replyOrNotificationContentJson.put("id", notifTemplateBean.getId());
				RequestNotificationAPIUtil.getInstance().appendAdditionalDetails(null, woBean, replyOrNotificationContentJson, notifTemplateBean.getNotificationType(), notifTemplateBean.getModeValue());
				finalObject[i] = replyOrNotificationContentJson;
			}
			return finalObject;
		}
		return notifyData;
	}
	
	/**
	 * Builds a review mail draft from localized subject and body text, with a link to this request
	 * appended after a space, newline, space separator.
	 */
	public APIResult getReviewMailContent(APIRequest apiRequest) throws Exception  {
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse("notification");
		EntityMessages em = new EntityMessages();
		Long woId = apiRequest.entityId;
		SDResourceBundle bnd = new SDResourceBundle(apiRequest.userId);
		String subject = bnd.getString("sdp.common.mail.draft.review.mail.subject");
		String description = bnd.getString("sdp.common.mail.draft.review.mail.content");
		String webURL = HdNotificationUtil.getInstance().getWebURL(null);
		String requestLink = HdNotificationUtil.getInstance().getRequestLinkForNotifcaiton(webURL, woId, MDHThreadLocal.getHelpdesk());
		description += " \n "+ requestLink;
		JSONObject reviewMailContent = new JSONObject();
		
		reviewMailContent.put("subject", subject);
		reviewMailContent.put("content", description);
		er.setData(reviewMailContent);
		er.addMessages(em);
		return new APIResult(er);
	}
	
	/*	Adds the approvals to the current approval level, or to a new level, and sends the approval notification.
	*/
	public APIResult submitForApproval(APIRequest apiRequest){
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("submit_for_approval");
		try{
			JSONObject toRet = new JSONObject();
			JSONObject inputData = apiRequest.inputData.getInputJSON();
			JSONArray approvalsToBeAdded = inputData.optJSONArray("approvals");
			JSONObject notificationInput = inputData.optJSONObject("notification");
			// Both approvals and notification are required; when both are missing, approvals is
			// the field named.
			if(approvalsToBeAdded == null || notificationInput == null){
				String invalidField = approvalsToBeAdded == null ? "approvals" : "notification";
				throw new SDPAPIException(4001, invalidField);
			}
			JSONObject notificationToBeSent = new JSONObject();
			notificationToBeSent.put("notification", notificationInput);

			Long[] approvalIds = null;
			Long requestId = apiRequest.entityId;
			RequestDetailsBean reqDetailsBean =  RequestMLAUtil.getInstance().getRequestDetailsBean(requestId);
			// Approval actions can be disabled for the request's current status, and then the call
			// is refused as unauthorized.
			if(RequestMLAUtil.getInstance().isApprovalActionsDisabled(requestId, reqDetailsBean.getStatusId())){
				throw new SDPAPIException("sdp.api.unauthorized", 4002);
			}
			Long currentLevelId = RequestMLAUtil.getInstance().getCurrentApprovalLevelId(requestId);
			String forParam = apiRequest.inputData.getContextParam();
			if("ADD_APPROVAL_LEVEL".equalsIgnoreCase(forParam)){
				if(MultiLevelApprovalUtil.approved.equals(reqDetailsBean.getRequestApprStatusId())){
					//If request has already been approved then The current level must be null so that a new approval needs to be added in user desired approver walk.
					currentLevelId = null;
				}
			}
			// Approvals go into the current level when there is one; otherwise a new level holding
			// them is created, and its id becomes the level used for the notification below.
			if(currentLevelId != null){
				HashMap addApprovalsResult = RequestMLAUtil.getInstance().addApprovals(requestId, currentLevelId, approvalsToBeAdded, false, true, false, null);
				JSONArray addedApprovals = (JSONArray) addApprovalsResult.get("approvals");
				if(addedApprovals != null){
					approvalIds = new Long[addedApprovals.length()];
					for(int index = 0; index < addedApprovals.length(); index++){
						JSONObject approvalJson = addedApprovals.getJSONObject(index);
						// Approval ids arrive as strings in the result JSON and are parsed to
						// longs; a non-numeric id throws and fails the call.
						approvalIds[index] = Long.parseLong(approvalJson.getString("id"));
					}
				}
				// Messages from the helper go onto apiRequest.er, which the finally block checks:
				// any non-success among them replaces the local result messages.
				List<EntityMessages> ems = (List<EntityMessages>) addApprovalsResult.get("message");
				if(ems != null && !ems.isEmpty()){
					apiRequest.er.addMessages(ems);
				}
			}else{
				//Add an approval level.
				JSONObject approvalLevelToBeAdded = new JSONObject();
				approvalLevelToBeAdded.put("approvals", approvalsToBeAdded);
				HashMap transientObj = new HashMap();
				transientObj.put("submit_for_approval" , Boolean.TRUE);
				HashMap addApprovalLevelResult = RequestMLAUtil.getInstance().addApprovalLevel(requestId, approvalLevelToBeAdded, false, true, false, transientObj);
				JSONObject addedApprovalLevel = (JSONObject) addApprovalLevelResult.get("approval_level");
				if(addedApprovalLevel != null){
					JSONArray addedApprovals = (JSONArray) addedApprovalLevel.opt("approvals");
					if(addedApprovals != null && !addedApprovals.isEmpty()){
						approvalIds = new Long[addedApprovals.length()];
						for(int index = 0; index < addedApprovals.length(); index++){
							JSONObject approvalJson = addedApprovals.getJSONObject(index);
							approvalIds[index] = Long.parseLong(approvalJson.getString("id"));
						}
					}
					currentLevelId = addedApprovalLevel.getLong("id");
				}
				
				List<EntityMessages> ems = (List<EntityMessages>) addApprovalLevelResult.get("message");
				if(ems != null && !ems.isEmpty()){
					apiRequest.er.addMessages(ems);
				}
			}
			
			// No data is returned unless both a level id and added approval ids exist.
			if(currentLevelId != null && approvalIds != null){
				// The notification is sent only when the request's editing status is not ACTIVE;
				// the added approvals are returned either way.
				if(WorkOrderAPIUtil.EDITOR_EDITING_STATUS.ACTIVE.val() != reqDetailsBean.getEditingStatus()){
					JSONObject sendNotificationInput = new JSONObject();
					sendNotificationInput.put("approval", notificationToBeSent);
					HashMap transientObj = new HashMap();
					transientObj.put("submit_for_approval" , Boolean.TRUE);
					
					
					APIRequest apiReq = RequestMLAUtil.getInstance().sendApprovalNotification(requestId, currentLevelId, approvalIds, sendNotificationInput, true, false, ServiceDeskUtil.getInstance().getUserIdFromAPIContext(), transientObj);
					JSONObject notificationStatus = (JSONObject) apiReq.er.getData();
					toRet.put("notification_status", notificationStatus);
				}
				JSONArray addedApprovals = (JSONArray) RequestMLAUtil.getInstance().getApprovals(requestId, currentLevelId, approvalIds);
				toRet.put("approvals", addedApprovals);
				response.setData(toRet);
			}
			
		}catch(Exception ex){
			em.addFailure(ex);
			logger.log(Level.SEVERE, "Exception during submit for Approval operation for request: {0} {1}" ,new Object[]{apiRequest.entityId, ex});
		}finally{
			boolean hasFailure = false;
			if(apiRequest.er.getMessages() != null){
				List<EntityMessages> msgs = apiRequest.er.getMessages();
				for(EntityMessages msg : msgs){
					if(MessageType.SUCCESS != msg.getFinalStatus()){
						hasFailure = true;
					}
				}
				if(hasFailure){
					response.addMessages(apiRequest.er.getMessages());
				}else{
					response.addMessages(em);
				}
			}else{
				response.addMessages(em);
			}
		}
		return new APIResult(response);
	}
	
	/**
	 * Returns the approval notification draft for the request. In the ADD_APPROVAL_LEVEL context a
	 * new level is only allowed when the current level is approved and below the maximum; with a
	 * maximum of 3 levels and the current level at 3, the call is refused.
	 */
	public APIResult getApprovalNotificationContent(APIRequest apiRequest){
		EntityMessages em = new EntityMessages();
		EntityOrRelationshipResponse response = new EntityOrRelationshipResponse("notification");
		try{
			boolean isAuthorzied = true;
			Long requestId = apiRequest.entityId;
			if("ADD_APPROVAL_LEVEL".equalsIgnoreCase(apiRequest.inputData.getContextParam())){
				Row currentLevelRow = RequestMLAUtil.getInstance().getCurrentApprovalLevelRow(requestId);
				int level = currentLevelRow.getInt("level");
				Long currentLevelStatusId = currentLevelRow.getLong("status_id");
				if(!MultiLevelApprovalUtil.approved.equals(currentLevelStatusId)
						|| level == RequestMLAValidator.getInstance().getMaxAllowedApprovalLevels(requestId)){
					isAuthorzied = false;
				}
			}
			if(!isAuthorzied || RequestMLAUtil.getInstance().isApprovalActionsDisabled(requestId, null)){
				throw new SDPAPIException("sdp.api.unauthorized", 4002);
			}
			JSONObject notificationContent = RequestMLAHandler.getInstance().getNotificationJSON(requestId, ServiceDeskUtil.getInstance().getUserIdFromAPIContext());
			response.setData(notificationContent);
		}catch(Exception ex){
			em.addFailure(ex);
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}finally{
			response.addMessages(em);
		}
		return new APIResult(response);
	}	
}
