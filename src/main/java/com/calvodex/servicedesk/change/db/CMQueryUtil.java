/*
 * Runs database lookups for the change module through DataAccessUtil from a single shared instance
 * that holds no other state.
 */
package com.calvodex.servicedesk.change.db;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries of the change module.
 */
public class CMQueryUtil {

    private static CMQueryUtil cmQueryUtil = null;

    public static CMQueryUtil getInstance() throws Exception {
        if (cmQueryUtil == null) {
            cmQueryUtil = new CMQueryUtil();
        }
        return cmQueryUtil;
    }

    /** Role id to name of every active change role (table Change_Roles), in id order. */
    public Map getActiveChange_RolesMap(Object arg) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Change_Roles"));
        sq.addSelectColumn(Column.getColumn("Change_Roles", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("Change_Roles", "ISACTIVE"), Boolean.TRUE, QueryConstants.EQUAL));
        sq.addSortColumn(new SortColumn(Column.getColumn("Change_Roles", "ROLEID"), true));
        DataObject dobj = DataAccessUtil.getInstance().get(sq);
        // A LinkedHashMap keeps the ascending ROLEID order of the query, which a plain HashMap
        // would lose; the method's argument is not read.
        Map<Long, String> roles = new LinkedHashMap<Long, String>();
        for (Row row : dobj.getRows("Change_Roles")) {
            roles.put(row.getLong("ROLEID"), (String) row.get("NAME"));
        }
        // Empty map when no role is active.
        return roles;
    }
}
