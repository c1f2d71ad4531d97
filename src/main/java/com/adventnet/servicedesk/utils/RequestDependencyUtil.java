/*
 * Reads request dependencies from WorkOrderDependency, where each row says that WORKORDERID
 * depends on DEPENDS_ON_ID. One method finds which requests of a set sit on either side of any
 * dependency; the other lists what a single request depends on. The shared instance is created
 * lazily inside a synchronized getInstance.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import java.util.*;

public class RequestDependencyUtil {
    private static RequestDependencyUtil requestDependencyUtil = null;

    public static synchronized RequestDependencyUtil getInstance() throws Exception {
        if (requestDependencyUtil == null) {
            requestDependencyUtil = new RequestDependencyUtil();
        }
        return requestDependencyUtil;
    }
    /**
     * The requests of woIds that have a dependency: they depend on a request or a request depends
     * on them (WorkOrderDependency). A merge of any of them is refused.
     */
    public ArrayList nonDependentReqIDs(Long woId, Long[] woIds) throws Exception {
        // Matching both columns with IN catches rows where a request of the set is the dependent
        // one as well as rows where it is the one depended on.
        Criteria criteria = new Criteria(Column.getColumn("WorkOrderDependency", "WORKORDERID"), woIds, QueryConstants.IN)
                .or(new Criteria(Column.getColumn("WorkOrderDependency", "DEPENDS_ON_ID"), woIds, QueryConstants.IN));
        // A matching row may pair a request of the set with one outside it: with woIds {5, 6} and
        // a row saying 5 depends on 9, only 5 is added.
        List<Long> ids = Arrays.asList(woIds);
        ArrayList<Long> dependentIds = new ArrayList<Long>();
        for (Row row : DataAccessUtil.getInstance().get("WorkOrderDependency", criteria).getRows("WorkOrderDependency")) {
            for (Long id : new Long[]{row.getLong("WORKORDERID"), row.getLong("DEPENDS_ON_ID")}) {
                // The contains check keeps each id once, in the order it is first met across the
                // rows.
                if (ids.contains(id) && !dependentIds.contains(id)) {
                    dependentIds.add(id);
                }
            }
        }
        return dependentIds;
    }
    /**
     * Ids of the requests the request depends on (WorkOrderDependency.DEPENDS_ON_ID), in id order.
     */
    public ArrayList<Long> getDependsOnRequestIds(Long woId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WorkOrderDependency"));
        sq.addSelectColumn(Column.getColumn("WorkOrderDependency", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("WorkOrderDependency", "WORKORDERID"), woId, QueryConstants.EQUAL));
        // Sorting ascending on DEPENDS_ON_ID gives the result in id order.
        sq.addSortColumn(new SortColumn(Column.getColumn("WorkOrderDependency", "DEPENDS_ON_ID"), true));
        ArrayList<Long> dependsOnIds = new ArrayList<Long>();
        for (Row row : DataAccessUtil.getInstance().get(sq).getRows("WorkOrderDependency")) {
            dependsOnIds.add(row.getLong("DEPENDS_ON_ID"));
        }
        return dependsOnIds;
    }
}
