package com.calvodex.sdpod.v3api.workflow.action;

import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.entity.Entity;
import java.util.*;

public class InternalAPICallDetail {
    public static class InternalAPICallBuilder {
        public static InternalAPICallDetail.InternalAPICallBuilder getBuilderForUpdateAPI(Entity entity, Long entityId, WorkOrder bean) throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
        public InternalAPICallDetail.InternalAPICallBuilder setTransientObj(HashMap transientObj) throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
        public InternalAPICallDetail.InternalAPICallBuilder setUserId(Long userId) throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
        public InternalAPICallDetail.InternalAPICallBuilder setSkipBasicValidation(boolean skipBasicValidation) throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
        public InternalAPICallDetail.InternalAPICallBuilder setFromClient(boolean fromClient) throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
        public InternalAPICallDetail.InternalAPICallResult buildAndInvoke() throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
    }
    public static class InternalAPICallResult {
        public APIResult getApiResult() throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
    }
}
