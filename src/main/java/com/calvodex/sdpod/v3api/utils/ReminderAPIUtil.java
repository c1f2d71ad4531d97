/*
 * Sets or clears the trashed flag of all reminders attached to one entity of a module with a
 * single update query. getInstance creates its one instance lazily under a lock.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.servicedesk.utils.ResourcesUtil;

public class ReminderAPIUtil {
    private static ReminderAPIUtil reminderAPIUtil = null;

    public static synchronized ReminderAPIUtil getInstance() throws Exception {
        if (reminderAPIUtil == null) {
            reminderAPIUtil = new ReminderAPIUtil();
        }
        return reminderAPIUtil;
    }

    /**
     * Marks the reminders of the module's entity trashed (trash true) or recovers them (false).
     */
    public void trashOrRecoverRemindersAssociatedToModule(String module, Long entityId, boolean trash) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("Reminder");
        updateQuery.setUpdateColumn("IS_TRASHED", trash);
        // Both module and entity id must match, so reminders with the same id in another module
        // are left alone. With no match, the update changes nothing.
        updateQuery.setCriteria(new Criteria(Column.getColumn("Reminder", "MODULE"), module, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Reminder", "ENTITYID"), entityId, QueryConstants.EQUAL)));
        ResourcesUtil.getInstance().getPersistenceLite().update(updateQuery);
    }
}
