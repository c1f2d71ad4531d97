/*
 * Tests a work order bean's keys against a list of allowed keys, through one instance created when
 * the class loads.
 */
package com.calvodex.servicedesk.workorder.util;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import java.util.ArrayList;

public class WorkOrderAuthorizationUtil {
    private static WorkOrderAuthorizationUtil instance = new WorkOrderAuthorizationUtil();

    public static WorkOrderAuthorizationUtil getInstance() {
        return instance;
    }

    /**
     * Whether the bean has a key outside the permitted ones.
     */
    public boolean checkForExtraKeys(WorkOrder bean, ArrayList<String> permissibleKeys) throws Exception {
        for (String key : bean.keySet()) {
            // Returns at the first key not in the list. An empty bean gives false, and an empty
            // list with any key present gives true.
            if (!permissibleKeys.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
