/*
 * Builds an APIRequest for an internal update call and runs it. getBuilderForUpdateAPI sets the
 * entity, id, UPDATE operation, input bean and a response holder; the setters add the transient
 * map, user and validation policy; buildAndInvoke hands the request to SDPAPIUtil.invoke. The
 * result keeps the APIRequest that invoke returns and reads its response into an APIResult.
 */
package com.calvodex.sdpod.v3api.workflow.action;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import java.util.HashMap;

/**
 * An API call the program makes itself, built step by step.
 */
public class InternalAPICallDetail {
    /**
     * Each builder owns one APIRequest; setters return the builder so calls chain, and
     * buildAndInvoke comes last.
     */
    public static class InternalAPICallBuilder {
        private APIRequest apiRequest = new APIRequest();

        public static InternalAPICallDetail.InternalAPICallBuilder getBuilderForUpdateAPI(Entity entity, Long entityId, WorkOrder bean) throws Exception {
            InternalAPICallBuilder builder = new InternalAPICallBuilder();
            builder.apiRequest.entity = entity;
            builder.apiRequest.entityId = entityId;
            builder.apiRequest.operation = EntityOperation.UPDATE;
            builder.apiRequest.inputData = new InputData(bean);
            // The response holder is named after the entity and is what getApiResult later reads.
            builder.apiRequest.er = new EntityOrRelationshipResponse(entity.getName());
            return builder;
        }

        /**
         * The map itself is stored, so whatever the call puts in it is visible to the caller that
         * passed it.
         */
        public InternalAPICallDetail.InternalAPICallBuilder setTransientObj(HashMap transientObj) throws Exception {
            apiRequest.transientMap = transientObj;
            return this;
        }

        public InternalAPICallDetail.InternalAPICallBuilder setUserId(Long userId) throws Exception {
            apiRequest.userId = userId;
            return this;
        }

        public InternalAPICallDetail.InternalAPICallBuilder setSkipBasicValidation(boolean skipBasicValidation) throws Exception {
            // When true, the call's basic validation is skipped by whatever reads requestPolicy.
            apiRequest.requestPolicy.skipBasicValidation = skipBasicValidation;
            return this;
        }

        /**
         * Calls from the program and from clients take the same path here.
         */
        public InternalAPICallDetail.InternalAPICallBuilder setFromClient(boolean fromClient) throws Exception {
            return this;
        }

        public InternalAPICallDetail.InternalAPICallResult buildAndInvoke() throws Exception {
            // Whatever APIRequest invoke returns is what the result reads from.
            return new InternalAPICallResult(SDPAPIUtil.invoke(apiRequest));
        }
    }

    public static class InternalAPICallResult {
        private APIRequest apiRequest;

        InternalAPICallResult(APIRequest apiRequest) {
            this.apiRequest = apiRequest;
        }

        public APIResult getApiResult() throws Exception {
            // Builds a new APIResult on each call from the request's response holder.
            return new APIResult(apiRequest.er);
        }
    }
}
