package com.calvodex.sdpod.v3api.workflow.util.lifecycle;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import java.util.*;
import org.json.JSONObject;

public class LifeCycleUtil {
    public static JSONObject getStartNode() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public static JSONObject getEndNode() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public static LifeCycleUtil getInstance(String module) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getLifeCycleForTemplate(Long templateId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public LifeCycleInstanceData getLifeCycleInstanceData(Long lifeCycleId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getNextResumeNodeEntityID(LifeCycleInstanceData lifeCycleData, Long statusId, WorkOrder woBean) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public ArrayList<Long> getNextValidNodes(Long templateId, Long statusId, WorkOrder woBean, boolean flag) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
