/*
 * Reads the placeholder lists offered for notification templates, the placeholders built from
 * change roles, and the enable switch of a notification. Body and subject lists are compared where
 * they differ. Custom-field aliases and change roles inserted by the test show up as placeholders
 * named after them. The status test reads the stored switch straight from the table, to tell an
 * in-memory change from a committed one.
 */
package com.adventnet.servicedesk.helpdesk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.helpdesk.CommonListForm;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.TestDatabase;

/** HdNotificationUtil's placeholder lists, change role placeholders and notification switches. */
class NotificationOptionsTest {
    static HdNotificationUtil util;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        util = HdNotificationUtil.getInstance();
    }

    /**
     * getOptionsForType4Call returns CommonListForm entries; forSubject true selects the subject
     * list and false the body list, and only the ids are compared.
     */
    List<String> ids(String type, boolean forSubject) {
        return ((List<?>) util.getOptionsForType4Call(null, type, forSubject)).stream().map(o -> ((CommonListForm) o).getId()).collect(Collectors.toList());
    }

    void has(String type, String... placeholders) {
        // The type doubles as the failure message, so a failing family is named in the report.
        assertTrue(ids(type, false).containsAll(List.of(placeholders)), type);
    }

    @Test
    void placeholdersOfEveryFamily() throws Exception {
        // The aliases Root site and Seats and the active role Implementer become $Root site,
        // $Seats and $Implementer in the problem, room and change lists.
        TestDatabase.exec("INSERT INTO ColumnAlias (TABLENAME, COLUMNNAME, ALIASNAME) VALUES ('Problem_Fields', 'UDF_CHAR1', 'Root site'), ('space_room_Fields', 'UDF_CHAR1', 'Seats')");
        TestDatabase.exec("INSERT INTO Change_Roles (NAME, ISACTIVE) VALUES ('Implementer', TRUE)");
        assertTrue(ids("Notify_Requester_NewRequest", true).contains("$Title"));
        has("Approval_Request", "<a href='$ApprovalLink'>$ApprovalLink</a>");
        has("ProblemCreated", "$ProblemID", "$Root site", "<a href='$ProblemLink'>$ProblemLink</a>");
        has("PR_NOT_GNRL", "$EmailSignature");
        // The e-mail signature is offered for the body but not for the subject.
        assertFalse(ids("PR_NOT_GNRL", true).contains("$EmailSignature"));
        for (String space : new String[]{"Campus_Edit", "Structure_Edit", "Floor_Edit"}) {
            // Each of these space types offers exactly three placeholders.
            assertEquals(3, ids(space, false).size(), space);
        }
        // Exact order: the custom field alias comes first, then the two fixed entries.
        assertEquals(List.of("$Seats", "${Description}", "${name}"), ids("Room_Edit", true));
        has("ChangeCreated", "$ChangeID", "$Implementer", "<a href='$ChangeLink'>$ChangeLink</a>");
        assertFalse(ids("Notify_Project_onChange_Deletion", false).contains("<a href='$ChangeLink'>$ChangeLink</a>"));
        has("Notify_Release", "$ReleaseLink");
        has("Task_Assign", "$TaskDescription");
        assertFalse(ids("Task_Assign", true).contains("$TaskDescription"));
        has("Notify_ProjectAssign", "$ProjectCode");
        has("Notify_MileStoneAssign", "$MileStoneID");
        has("task-comment-mention", "$CommentId");
        has("Announcement_Notify", "$AnnouncementTitle");
        has("Notify_ApproveSolution", "$SolutionId", "$EmailSignature");
        has("ApplyLeaveNotification_E-mail", "$AppliedBy");
        has("CancelLeaveNotification_E-mail", "$CancelledBy");
        has(SDUtil.emailBusinessRuleStr + "4", "$BusinessRuleName");
        assertFalse(ids(SDUtil.smsBusinessRuleStr + "4", false).contains("$CIName"));
        // A known type with no placeholders and an unknown type both give an empty list, not null.
        assertEquals(List.of(), ids("notifyTimesheetSubmitToApprover", false));
        assertEquals(List.of(), ids("Nope", false));
    }

    @Test
    void activeChangeRolesBecomePlaceholders() throws Exception {
        TestDatabase.exec("INSERT INTO Change_Roles (NAME, ISACTIVE) VALUES ('R&D lead', TRUE), ('Retired', FALSE)");
        Map<String, String> roles = util.getActiveChangeRolesVariables();
        // The key is $ plus the HTML-escaped name, so & becomes &amp;, while the value keeps the
        // raw name; the inactive role gets no entry.
        assertEquals("R&D lead", roles.get("$R&amp;D lead"));
        assertFalse(roles.containsKey("$Retired"));
    }

    static Object enabled() throws Exception {
        return DataAccessUtil.getInstance().get("NotificationContent", new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONTYPE"), "Notify_Requester_Closed", QueryConstants.EQUAL)).getFirstValue("NotificationContent", "ISENABLED");
    }

    @Test
    void notificationStatusIsSavedOnlyWithCommit() throws Exception {
        TestDatabase.exec("INSERT INTO NotificationContent (NOTIFICATIONTYPE, ISENABLED) VALUES ('Notify_Requester_Closed', TRUE)");
        // A null status with commit requested returns null.
        assertNull(util.updateNotificationStatus("Notify_Requester_Closed", null, true, null));
        // Without commit, the returned object holds the new value but the table still reads true,
        // as enabled() shows next.
        DataObject kept = util.updateNotificationStatus("Notify_Requester_Closed", false, false, null);
        assertEquals(false, kept.getFirstValue("NotificationContent", "ISENABLED"));
        assertEquals(true, enabled());
        util.updateNotificationStatus("Notify_Requester_Closed", false, true, null);
        assertEquals(false, enabled());
        // Passing a fetched NotificationContent object, here holding every row of the table, still
        // saves the new value when commit is true.
        util.updateNotificationStatus("Notify_Requester_Closed", true, true, DataAccessUtil.getInstance().get("NotificationContent", null));
        assertEquals(true, enabled());
    }
}
