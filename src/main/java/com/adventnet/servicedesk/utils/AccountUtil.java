/*
 * Looks up the managers and the point of contact of an MSP account. Managers come from one join of
 * AccountManager with AaaUser; the point of contact is a single-value lookup on AccountDefinition
 * through WorkOrderUtil.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Objects;

/**
 * Accounts of the MSP edition (AccountDefinition), with their account managers (AccountManager).
 */
public class AccountUtil {

    /** Account manager user id to first name ("" when the user has none). */
    public Hashtable getAccManagersForAccount(Long accountId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AccountManager"));
        // The inner join drops any manager row whose USERID has no AaaUser row.
        sq.addJoin(new Join("AccountManager", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        sq.setCriteria(new Criteria(Column.getColumn("AccountManager", "ACCOUNTID"), accountId, QueryConstants.EQUAL));
        DataObject dobj = DataAccessUtil.getInstance().get(sq);
        Hashtable managers = new Hashtable();
        // If the same user appears in several rows, put overwrites and the map keeps one entry.
        for (Row row : dobj.getRows("AaaUser")) {
            // Hashtable rejects null values, so a user with a null first name is stored with ""
            // instead.
            managers.put(row.getLong("USER_ID"), Objects.toString(row.get("FIRST_NAME"), ""));
        }
        return managers;
    }

    /** The account's point of contact, or null. */
    public Long getPointOfContactForAccount(Long accountId) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("AccountDefinition", "POINTOFCONTACTID", accountId, "ACCOUNTID");
    }
}
