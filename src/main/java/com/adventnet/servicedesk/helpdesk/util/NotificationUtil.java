/*
 * Fills a request's values into a notification's subject and body, records the mail in three
 * tables and then sends it. The Notification row is saved on its own first, so that the id
 * generated for it can key the NotificationToDesc and Notify_WorkOrder rows saved next; the mail
 * goes to MailTransport only after both saves.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.notification.util.NotificationStringParser;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.mail.MailTransport;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends notifications about requests: fills the request's values into the mail, records it, and hands
 * it to the mail transport.
 */
public class NotificationUtil {

    private static NotificationUtil notificationUtil = null;

    private static Logger logger = Logger.getLogger(NotificationUtil.class.getName());

    public static NotificationUtil getInstance() {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    /**
     * Fills the request's values into subject and description, records the mail (Notification,
     * NotificationToDesc, and Notify_WorkOrder for the request) and sends it to the addresses.
     */
    public void sendNotification(Long workOrderId, List<String> toAddresses, String subject, String description) throws Exception {
        HdNotificationUtil hdUtil = HdNotificationUtil.getInstance();
        // The request's rows, read through HdNotificationUtil's notification query, are the data
        // both texts are filled from.
        DataObject data = DataAccessUtil.getInstance().get(hdUtil.getQuery4Notification("Request", workOrderId));
        // No user id is passed, so any link placeholder is built for a null userID.
        subject = NotificationStringParser.parse(subject, data, hdUtil, null);
        description = NotificationStringParser.parse(description, data, hdUtil, null);

        DataObject notificationDO = DataAccessUtil.getInstance().constructDataObject();
        Row notification = new Row("Notification");
        notification.set("NOTIFICATIONTITLE", subject);
        // The date is the current time in epoch milliseconds.
        notification.set("NOTIFICATIONDATE", System.currentTimeMillis());
        notificationDO.addRow(notification);
        ResourcesUtil.getInstance().add(notificationDO);
        // NOTIFICATIONID is read only after the save, because ResourcesUtil.add is what sets the
        // generated id on the added row.
        Long notificationId = notification.getLong("NOTIFICATIONID");

        // Both detail rows need the notification id, so they go into a second DataObject saved
        // after the first.
        DataObject detailsDO = DataAccessUtil.getInstance().constructDataObject();
        Row desc = new Row("NotificationToDesc");
        desc.set("NOTIFICATIONID", notificationId);
        desc.set("DESCRIPTION", description);
        detailsDO.addRow(desc);
        Row notifyWO = new Row("Notify_WorkOrder");
        notifyWO.set("NOTIFICATIONID", notificationId);
        notifyWO.set("WORKORDERID", workOrderId);
        detailsDO.addRow(notifyWO);
        ResourcesUtil.getInstance().add(detailsDO);

        // Sending comes last, so a failure in either save throws before any mail goes out.
        MailTransport.send(toAddresses, subject, description);
        logger.log(Level.FINE, "Notification {0} of request {1} sent to {2}", new Object[]{notificationId, workOrderId, toAddresses});
    }
}
