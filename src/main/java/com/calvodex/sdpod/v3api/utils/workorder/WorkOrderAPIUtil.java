package com.calvodex.sdpod.v3api.utils.workorder;

import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderAPIUtil {
    public static WorkOrderAPIUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static ArrayList<String> getAllowedKeysForRequesterClose() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static ArrayList<String> getAllowedKeysForRequesterCancel() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static ArrayList<String> getAllowedKeysForRequesterRequestingCancel() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isRequestClosed(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public WorkOrderTransientObject getWOTransientObjFromAPIRequest(APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject getAssociatedSolutionsDO(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void removeDuplicatesFromArray(JSONArray array) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public ArrayList getCloseMandatoryFields() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONArray getJSONArrayFromList(ArrayList list) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean checkDependencyRequestStatus(ArrayList<Long> dependsOnRequestIds, JSONArray dependsOnRequests) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONArray getStatusAllowedValues(NavigationInfo navigationInfo, HashMap transientMap, Object arg3) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONArray getRequestSLAEscalations(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONArray getRequestOLADetails(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONObject getRequestNewFormJSON(APIRequest apiRequest) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void logWarningMessage(Object caller, String message) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public WorkOrder getWorkOrderBean(Long woId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void replaceAdditionalDollarVariables(Object arg1, JSONObject contentJson, Long woId, WorkOrder woBean, Long helpdeskId, Long userId, Object arg7, String opName, boolean flag) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static enum EDITOR_EDITING_STATUS {
        ACTIVE;
        public int val() throws Exception {
            throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
        }
    }
}
