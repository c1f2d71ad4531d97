package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import java.util.*;
import org.json.JSONObject;

public class SDPAPIUtil {
    public static APIRequest invokeAPICall(String entityName, Long entityId, EntityOperation operation, WorkOrder bean, Object arg5, Object arg6, boolean skipAuthorization, Long userId, boolean flag, HashMap transientMap) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static APIRequest invokeListAPICall(String entityName, JSONObject listInfo, Object arg3, Object arg4, boolean flag5, boolean flag6) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static APIRequest invokeUpdateAPI(String entityName, Long entityId, String url, WorkOrder bean, Long userId, boolean skipAuthorization, boolean flag7, boolean flag8, boolean flag9, HashMap transientMap, boolean flag11, boolean flag12) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static boolean isAPICallSuccessfull(APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static NavigationInfo getNavigationInfo(String url) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
