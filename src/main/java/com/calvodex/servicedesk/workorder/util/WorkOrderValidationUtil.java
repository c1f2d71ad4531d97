package com.calvodex.servicedesk.workorder.util;

import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.listener.EventType;
import java.util.*;
import org.json.JSONArray;

public class WorkOrderValidationUtil {
    public static WorkOrderValidationUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public void validateSolutionIds(JSONArray solutionIds, DataObject associatedSolutionsDO, Long statusId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public void checkClosability(WorkOrder woBean, ArrayList fieldsToBeFilled, EventType eventType) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
