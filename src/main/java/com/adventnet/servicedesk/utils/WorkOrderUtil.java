package com.adventnet.servicedesk.utils;

import com.calvodex.sdpod.v3api.APIRequest;
import java.util.*;
import org.json.JSONObject;

public class WorkOrderUtil {
    public static WorkOrderUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object getRequestValue(String tableName, String columnName, Long criteriaValue, String criteriaColumnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getIncidentUDFTableName(String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void removeRequestLink(Long woId, ArrayList<Long> linkedWoIds, Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void linkRequests(Long woId, Long[] linkWoIds, Long userId, Object arg4, JSONObject commentsJson) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void validateLinkRequestsForMSP(Long parentWoId, ArrayList<Long> linkWoIds) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONObject validateWOMerge(APIRequest apiRequest, ArrayList woIds, boolean flag) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void mergeConversationToRequest(Long woId, Long[] childWoIds, Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void deleteToTrash(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void restoreWorkorder(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
