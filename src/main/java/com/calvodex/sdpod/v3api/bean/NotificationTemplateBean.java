package com.calvodex.sdpod.v3api.bean;

import com.adventnet.persistence.Row;

/**
 * A notification or reply template (a NotificationContent row) as the API shows it: id, subject,
 * content, module, type, and mode (SMS for the types that end in "_SMS", else E-Mail).
 */
public class NotificationTemplateBean extends EntityBeanObject {

    public NotificationTemplateBean(Row row) throws Exception {
        String type = (String) row.get("NOTIFICATIONTYPE");
        put("id", row.getLong("NOTIFICATIONCONTENTID"));
        put("subject", row.get("SUBJECT"));
        put("content", row.get("CONTENT"));
        put("module", row.get("MODULE"));
        put("type", type);
        put("mode", type != null && type.endsWith("_SMS") ? "SMS" : "E-Mail");
    }

    public String getContent() throws Exception {
        return optString("content", null);
    }

    public String getSubject() throws Exception {
        return optString("subject", null);
    }

    public String getModeValue() throws Exception {
        return optString("mode", null);
    }

    public String getNotificationType() throws Exception {
        return optString("type", null);
    }
}
