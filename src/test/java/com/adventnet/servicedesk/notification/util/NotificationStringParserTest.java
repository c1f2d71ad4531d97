/*
 * Fills a notification template from one request's notification data and checks the text returned.
 * Known placeholders become column values, formatted dates and links, while those the data does
 * not cover stay as written.
 */
package com.adventnet.servicedesk.notification.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.helpdesk.util.HdNotificationUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

class NotificationStringParserTest {
    static long wo;
    static DataObject data;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        // The dollar sign in the title must come out literally, not be read as a placeholder.
        wo = Api.addRequest("costs $5", 1, Api.addUser("rita", false));
        // The creation time is built in the system default zone, so the expected formatted text
        // holds in whatever zone the tests run.
        long created = LocalDateTime.of(2024, 3, 5, 14, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        TestDatabase.exec("UPDATE WorkOrder SET CREATEDTIME = ? WHERE WORKORDERID = ?", created, wo);
        data = DataAccessUtil.getInstance().get(HdNotificationUtil.getInstance().getQuery4Notification("Request", wo));
    }

    static String parse(String template) throws Exception {
        return NotificationStringParser.parse(template, data, HdNotificationUtil.getInstance(), null);
    }

    @Test
    void fillsColumnsDatesAndLinks() throws Exception {
        String link = "http://localhost:8080/WorkOrder.do?woMode=viewWO&woID=" + wo + "&PORTALID=1";
        // $DueByDate becomes empty because no due time is set, and $RequestLink is filled both
        // inside and outside the anchor.
        assertEquals("costs $5 (Open) on Mar 5, 2024 02:30 PM, due . <a href='" + link + "'>" + link + "</a> " + link,
                parse("$Title ($Status) on $CreatedDate, due $DueByDate. <a href='$RequestLink'>$RequestLink</a> $RequestLink"));
    }

    @Test
    void leavesWhatTheDataDoesNotCover() throws Exception {
        assertEquals("$Nope $Resolution $RequestAge", parse("$Nope $Resolution $RequestAge"));
    }
}
