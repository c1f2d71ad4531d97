package com.adventnet.servicedesk.notification.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.util.NotificationUtilInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $Placeholders of a notification template with the values of one entity, through the
 * module's NotificationUtilInterface.
 */
public class NotificationStringParser {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)");

    /** Date columns are written in this form. */
    private static final String DATE_FORMAT = "MMM d, yyyy hh:mm a";

    /** The link placeholders, bare and wrapped in anchors, that the modules registered. */
    private static final Set<String> notificationURLs = new HashSet<String>();

    public static void addNotificationURLs(HashSet notificationURLs) {
        NotificationStringParser.notificationURLs.addAll(notificationURLs);
    }

    /**
     * Returns the template with its placeholders filled. A registered link placeholder takes the link
     * util.getURL4Module builds for the recipient userID (anchors are filled before bare links). Any
     * other $Name takes the value of the Table.COLUMN util.getColumnForOption4Call gives, a time in a
     * date column written as a date. A placeholder stays as it is when util gives no column or no link,
     * or when data has no row of the column's table; a null value gives an empty string.
     */
    public static String parse(String template, DataObject data, NotificationUtilInterface util, Long userID) throws Exception {
        if (template == null) {
            return null;
        }
        String text = template;
        List<String> urls = new ArrayList<String>(notificationURLs);
        urls.sort(Comparator.comparingInt(String::length).reversed());
        for (String url : urls) {
            if (text.contains(url)) {
                Matcher m = PLACEHOLDER.matcher(url);
                m.find();
                String link = util.getURL4Module(data, m.group(1), 0L, userID);
                if (link != null && !link.isEmpty()) {
                    text = text.replace(url, url.replace(m.group(), link));
                }
            }
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = getValue(m.group(1), data, util);
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String getValue(String name, DataObject data, NotificationUtilInterface util) throws Exception {
        String column = util.getColumnForOption4Call(name);
        int dot = column.indexOf('.');
        if (dot < 0 || !data.containsTable(column.substring(0, dot))) {
            return null;
        }
        String columnName = column.substring(dot + 1);
        Object value = data.getFirstValue(column.substring(0, dot), columnName);
        if (value == null) {
            return "";
        }
        if (value instanceof Number && util.isDateColumn(columnName)) {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date(((Number) value).longValue()));
        }
        return value.toString();
    }
}
