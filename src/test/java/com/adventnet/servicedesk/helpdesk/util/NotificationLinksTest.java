/*
 * Builds links and column names for notifications from a request's notification data and checks
 * them against a fresh database holding one request. The close-link test turns RequiresLogin off
 * inside try/finally so the setting is back on for the other tests.
 */
package com.adventnet.servicedesk.helpdesk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

/** HdNotificationUtil's links, columns and date columns. */
class NotificationLinksTest {
    static long rita, tom, wo;
    static HdNotificationUtil util;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        rita = Api.addUser("rita", false);
        tom = Api.addUser("tom", true);
        wo = Api.addRequest("printer jam", 1, rita);
        util = HdNotificationUtil.getInstance();
    }

    /**
     * Fetches the Request notification data for the id and asks for a link of the given type for
     * the recipient, with 0 as the third argument; the web address prefix is removed so that only
     * path and parameters are compared.
     */
    String link(long id, String type, Long recipient) throws Exception {
        DataObject data = DataAccessUtil.getInstance().get(util.getQuery4Notification("Request", id));
        return util.getURL4Module(data, type, 0L, recipient).replace(util.getWebURL(), "");
    }

    @Test
    void requestLinkAndCloseLinkPreferringLoginThenKeyThenEncryptedId() throws Exception {
        long keyed = Api.addRequest("close me", 1, rita);
        TestDatabase.exec("UPDATE WorkOrder SET CLOSEAUTHKEY = 777, OBOID = ? WHERE WORKORDERID = ?", tom, keyed);
        assertEquals("/WorkOrder.do?woMode=viewWO&woID=" + wo + "&PORTALID=1", link(wo, "RequestLink", null));
        // A link type that does not belong to request data yields an empty string rather than an
        // error.
        assertEquals("", link(wo, "ProblemLink", null));
        try {
            // While login is required, the close link carries only the request id, even though a
            // key exists.
            assertEquals("/workorder/CloseRequest.jsp?woID=" + keyed + "&PORTALID=1", link(keyed, "RequestCloseLink", tom));
            TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = 'false' WHERE PARAMETER = 'RequiresLogin'");
            // Without login the key is used, and oboID is added only when the recipient is the
            // request's on-behalf-of user; the next line shows another recipient getting none.
            assertEquals("/workorder/CloseWorkOrder.jsp?woID=" + keyed + "&KEY=777&oboID=" + tom + "&PORTALID=1", link(keyed, "RequestCloseLink", tom));
            assertEquals("/workorder/CloseWorkOrder.jsp?woID=" + keyed + "&KEY=777&PORTALID=1", link(keyed, "RequestCloseLink", rita));

            // A request without a close key gets a dcID link; asking again returns the same link
            // and leaves ENCRYPTEDURLID unchanged, so the id is made once and reused.
            String made = link(wo, "RequestCloseLink", null);
            assertTrue(made.matches("/workorder/CloseWorkOrder\\.jsp\\?dcID=[\\w-]+&PORTALID=1"), made);
            Object urlId = WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "ENCRYPTEDURLID", wo, "WORKORDERID");
            assertEquals(made, link(wo, "RequestCloseLink", null));
            assertEquals(urlId, WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "ENCRYPTEDURLID", wo, "WORKORDERID"));
        } finally {
            TestDatabase.exec("UPDATE GlobalConfig SET PARAMVALUE = 'true' WHERE PARAMETER = 'RequiresLogin'");
        }
    }

    @Test
    void columnsOfPlaceholdersAndCustomFields() throws Exception {
        assertEquals("AaaUser_alias.FIRST_NAME", util.getColumnForOption4Call("AppliedBy"));
        // Names without a mapping, ResolvedDate among them, come back unchanged.
        assertEquals("Nope", util.getColumnForOption4Call("Nope"));
        assertEquals("ResolvedDate", util.getColumnForOption4Call("ResolvedDate"));
        // A custom field maps to its table column only once a ColumnAlias row exists; alias id
        // 1001 also resolves the udf_sline_1001 form, while 1002 has no row.
        TestDatabase.exec("INSERT INTO ColumnAlias (COLUMNALIASID, TABLENAME, COLUMNNAME) VALUES (1001, 'WorkOrder_Fields', 'UDF_CHAR1')");
        assertEquals("WorkOrder_Fields.UDF_CHAR1", util.getColumnForOption4Call("UDF_CHAR1"));
        assertEquals("UDF_CHAR9", util.getColumnForOption4Call("UDF_CHAR9"));
        assertEquals("WorkOrder_Fields.UDF_CHAR1", util.getColumnForOption4Call("udf_sline_1001"));
        assertEquals("udf_sline_1002", util.getColumnForOption4Call("udf_sline_1002"));
    }

    @Test
    void dateColumns() {
        assertTrue(util.isDateColumn("LASTUPDATEDTIME"));
        assertTrue(util.isDateColumn("FR_DUETIME"));
        // RESOLVEDTIME ends in TIME like LASTUPDATEDTIME yet is not a date column, so the check is
        // not a suffix rule; the lower-case name is rejected too.
        assertFalse(util.isDateColumn("RESOLVEDTIME"));
        assertFalse(util.isDateColumn("createddate"));
    }
}
