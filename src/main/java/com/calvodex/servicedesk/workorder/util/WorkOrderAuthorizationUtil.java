package com.calvodex.servicedesk.workorder.util;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import java.util.*;

public class WorkOrderAuthorizationUtil {
    public static WorkOrderAuthorizationUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean checkForExtraKeys(WorkOrder bean, ArrayList<String> permissibleKeys) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
