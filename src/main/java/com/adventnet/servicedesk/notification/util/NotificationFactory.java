package com.adventnet.servicedesk.notification.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Reads the notification templates (table NotificationContent).
 */
public class NotificationFactory {

    private static NotificationFactory notificationFactory = null;

    public static NotificationFactory getInstance() throws Exception {
        if (notificationFactory == null) {
            notificationFactory = new NotificationFactory();
        }
        return notificationFactory;
    }

    /**
     * The value of one column of a template as text, or null when the template does not exist or the
     * value is null.
     */
    public String getNotificationConfigEntry(Long notificationConfigId, String columnName) throws Exception {
        DataObject dobj = DataAccessUtil.getInstance().get("NotificationContent", new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONCONTENTID"), notificationConfigId, QueryConstants.EQUAL));
        Object value = dobj.containsTable("NotificationContent") ? dobj.getFirstValue("NotificationContent", columnName) : null;
        return value == null ? null : value.toString();
    }
}
