/*
 * Checks the account lookups and the placeholder edits of the account helpers, using one request
 * linked to account 5, which has two managers and a point of contact.
 */
package com.adventnet.servicedesk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Api;
import testsupport.TestDatabase;

/** The code behind the licence checks, called directly: this build's licence stand-in refuses MSP and SCP. */
class MSPDeskUtilTest {
    static long ann, bob, wo;

    @BeforeAll
    static void setUp() throws Exception {
        TestDatabase.fresh();
        ann = Api.addUser("ann", true);
        bob = Api.addUser("bob", true);
        wo = Api.addRequest("printer jam", 1, ann);
        TestDatabase.exec("INSERT INTO AccountDefinition (ACCOUNTID, NAME, POINTOFCONTACTID) VALUES (5, 'Acme', ?)", bob);
        // The second user is both a manager and the point of contact.
        TestDatabase.exec("INSERT INTO AccountManager (ACCOUNTID, USERID) VALUES (5, ?), (5, ?)", ann, bob);
        TestDatabase.exec("INSERT INTO WorkOrder_Account (WORKORDERID, ACCOUNTID) VALUES (?, 5)", wo);
    }

    @Test
    void accountOfARequestWithItsManagersAndPointOfContact() throws Exception {
        Long account = MSPFactory.getMSPDeskUtil().getWOAccountId(wo);
        assertEquals(5L, account);
        // Managers come back as a map from user id to first name.
        assertEquals(Map.of(ann, "ann", bob, "bob"), MSPFactory.getAccountUtil().getAccManagersForAccount(account));
        assertEquals(bob, MSPFactory.getAccountUtil().getPointOfContactForAccount(account));
    }

    @Test
    void scpRenamesRequesterPlaceholdersAndAccountPlaceholdersAreAdded() throws Exception {
        // A mutable raw HashMap copy, since Map.of gives an immutable map.
        HashMap map = new HashMap(Map.of("$RequesterName", "Requester name", "$Title", "Title"));
        // Only the requester key is renamed, to $CustomerName, and its text is kept; other keys
        // are untouched.
        assertEquals(Map.of("$CustomerName", "Requester name", "$Title", "Title"), MSPFactory.getMSPDeskUtil().getSCPPlaceholderMap(map));
        assertEquals("Account name", MSPFactory.getMSPDeskUtil().addMSPVariables(map, ResourceBundle.getBundle("messages")).get("$AccountName"));
    }
}
