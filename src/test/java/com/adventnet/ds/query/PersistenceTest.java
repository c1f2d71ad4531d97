package com.adventnet.ds.query;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.servicedesk.utils.SDTxHandler;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.TestDatabase;

class PersistenceTest {
    @BeforeAll
    static void setUp() {
        TestDatabase.fresh();
    }

    private static Criteria woId(Object id) {
        return new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), id, QueryConstants.EQUAL);
    }

    private static Object title(Long id) throws Exception {
        return WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "TITLE", id, "WORKORDERID");
    }

    @Test
    void aliasedJoinsGiveOneRowPerTableAndSkipUnmatchedLeftJoins() throws Exception {
        TestDatabase.exec("INSERT INTO WorkOrder (WORKORDERID, TITLE, REQUESTERID) VALUES (10, 'Printer', 1)");
        TestDatabase.exec("INSERT INTO WorkOrderStates (WORKORDERID, STATUSID, OWNERID) VALUES (10, 1, 2)");
        TestDatabase.exec("INSERT INTO WorkOrderToAsset (WORKORDERID, ASSETID) VALUES (10, 100), (10, 101)");
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("WorkOrder"));
        String[] wo = {"WORKORDERID"};
        sq.addJoin(new Join("WorkOrder", "WorkOrderStates", wo, wo, Join.INNER_JOIN));
        sq.addJoin(new Join("WorkOrder", "SDUser", new String[]{"REQUESTERID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("SDUser", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrderStates", "SDUser", new String[]{"OWNERID"}, new String[]{"USERID"}, "WorkOrderStates", "SDOwner", Join.LEFT_JOIN));
        sq.addJoin(new Join("SDUser", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, "SDOwner", "AaaOwner", Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder", "RequestResolution", wo, new String[]{"REQUESTID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("WorkOrder", "WorkOrderToAsset", wo, wo, Join.LEFT_JOIN));
        sq.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        sq.addSelectColumn(Column.getColumn("AaaUser", "*"));
        sq.addSelectColumn(Column.getColumn("AaaOwner", "FIRST_NAME"));
        sq.addSelectColumn(Column.getColumn("RequestResolution", "*"));
        sq.addSelectColumn(Column.getColumn("WorkOrderToAsset", "*"));
        sq.addSortColumn(new SortColumn(Column.getColumn("WorkOrderToAsset", "ASSETID"), false));
        sq.setCriteria(woId(10L));

        assertTrue(RelationalAPI.getInstance().getSelectSQL(sq).contains("LEFT JOIN AaaUser AaaOwner ON SDOwner.USERID = AaaOwner.USER_ID"));
        DataObject dobj = DataAccessUtil.getInstance().get(sq);
        assertEquals(1, dobj.getRows("WorkOrder").size());
        assertEquals(10L, dobj.getFirstValue("WorkOrder", "WORKORDERID"));
        assertEquals("System", dobj.getFirstValue("AaaUser", "FIRST_NAME"));
        assertEquals("administrator", dobj.getFirstValue("aaaowner", "first_name"));
        assertFalse(dobj.containsTable("RequestResolution"));
        List<Row> assets = dobj.getRows("WorkOrderToAsset");
        assertEquals(List.of(101L, 100L), List.of(assets.get(0).get("ASSETID"), assets.get(1).get("ASSETID")));
    }

    @Test
    void addUpdateAndDeleteByPrimaryKey() throws Exception {
        DataObject added = DataAccessUtil.getInstance().constructDataObject();
        Row row = new Row("WorkOrder");
        row.set("TITLE", "New");
        added.addRow(row);
        ResourcesUtil.getInstance().add(added);
        Long id = row.getLong("WORKORDERID");
        assertNotNull(id);

        DataObject dobj = DataAccessUtil.getInstance().get("WorkOrder", woId(id));
        Row loaded = dobj.getRow("WorkOrder", woId(id).and(new Criteria(Column.getColumn("WorkOrder", "TITLE"), new String[]{"Old", "New"}, QueryConstants.IN)));
        loaded.set("TITLE", "Changed");
        dobj.updateRow(loaded);
        ResourcesUtil.getInstance().update(dobj);
        assertEquals("Changed", title(id));

        dobj.deleteRows("WorkOrder", woId(id));
        ResourcesUtil.getInstance().update(dobj);
        assertNull(title(id));
    }

    @Test
    void updateQuerySetsTheColumnOnMatchingRows() throws Exception {
        TestDatabase.exec("INSERT INTO WorkOrder (WORKORDERID, TITLE) VALUES (?, ?), (?, ?)", 20L, "a", 21L, "b");
        UpdateQuery uq = new UpdateQueryImpl("WorkOrder");
        uq.setUpdateColumn("TITLE", "c");
        uq.setCriteria(woId(20L));
        ResourcesUtil.getInstance().getPersistenceLite().update(uq);
        assertEquals("c", title(20L));
        assertEquals("b", title(21L));
    }

    @Test
    void failedTransactionRollsBackAndRethrowsTheSameException() throws Exception {
        Exception failure = new IllegalStateException("stop");
        Exception thrown = assertThrows(Exception.class, () -> SDTxHandler.runInTransaction(() -> {
            TestDatabase.exec("INSERT INTO WorkOrder (WORKORDERID, TITLE) VALUES (30, 'tx')");
            throw failure;
        }));
        assertSame(failure, thrown);
        assertNull(title(30L));
    }
}
