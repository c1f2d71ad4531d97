/*
 * Clears the timer rows a request has in TechnicianTimer, through one shared instance that
 * getInstance creates on first use while holding the class lock. The delete fetches the matching
 * rows, marks them deleted in the fetched data object and then persists that object.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

public class TechnicianTimerUtil {
    private static TechnicianTimerUtil technicianTimerUtil = null;

    public static synchronized TechnicianTimerUtil getInstance() throws Exception {
        if (technicianTimerUtil == null) {
            technicianTimerUtil = new TechnicianTimerUtil();
        }
        return technicianTimerUtil;
    }

    /**
     * Removes the running timers (TechnicianTimer) of every technician on the request.
     */
    public void deleteTimerEntriesForRequest(Long woId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("TechnicianTimer", "WORKORDERID"), woId, QueryConstants.EQUAL);
        DataObject timerDO = DataAccessUtil.getInstance().get("TechnicianTimer", criteria);
        // Deleting with the same criteria as the fetch covers every fetched row; this only changes
        // the data object, and the update call after it writes the removal back.
        timerDO.deleteRows("TechnicianTimer", criteria);
        ResourcesUtil.getInstance().update(timerDO);
    }
}
