/*
 * Copies checklist templates onto a request in two passes over one joined query. The first pass
 * checks that every requested id exists, and the second writes a RequestChecklist row and then its
 * items for each id. Items are ordered by ITEMORDER in the query and keep their ITEMORDER value in
 * the copy.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import java.util.ArrayList;

public class ChecklistUtil {
    /**
     * Copies each checklist (Checklist with its ChecklistItem rows) to the request as a
     * RequestChecklist with its RequestChecklistItem rows. False, copying nothing, when one of the
     * ids names no checklist.
     */
    public static boolean copyChecklistGroupDetails(Long entityId, Object arg2, Long userId, boolean flag, ArrayList<Long> checklistIds) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Checklist"));
        query.addSelectColumn(Column.getColumn("Checklist", "*"));
        query.addSelectColumn(Column.getColumn("ChecklistItem", "*"));
        // The left join keeps a checklist that has no items, so an empty checklist still passes
        // the existence check and is copied without items.
        query.addJoin(new Join("Checklist", "ChecklistItem", new String[]{"CHECKLISTID"}, new String[]{"CHECKLISTID"}, Join.LEFT_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("Checklist", "CHECKLISTID"), checklistIds, QueryConstants.IN));
        query.addSortColumn(new SortColumn(Column.getColumn("ChecklistItem", "ITEMORDER"), true));
        DataObject checklistDO = DataAccessUtil.getInstance().get(query);
        // Every id is checked before any row is written, so one missing id leaves the request
        // unchanged. For example, ids [5, 9] with only 5 present return false without copying 5.
        for (Long checklistId : checklistIds) {
            if (checklistDO.getRow("Checklist", new Criteria(Column.getColumn("Checklist", "CHECKLISTID"), checklistId, QueryConstants.EQUAL)) == null) {
                return false;
            }
        }
        for (Long checklistId : checklistIds) {
            Criteria criteria = new Criteria(Column.getColumn("Checklist", "CHECKLISTID"), checklistId, QueryConstants.EQUAL);
            DataObject copyDO = DataAccessUtil.getInstance().constructDataObject();
            Row requestChecklist = new Row("RequestChecklist");
            requestChecklist.set("WORKORDERID", entityId);
            requestChecklist.set("CHECKLISTID", checklistId);
            requestChecklist.set("NAME", checklistDO.getRow("Checklist", criteria).get("NAME"));
            requestChecklist.set("ADDEDBY", userId);
            copyDO.addRow(requestChecklist);
            // The items below read REQUESTCHECKLISTID from this row after this add, and this
            // method never sets it, so the add must come before them.
            ResourcesUtil.getInstance().add(copyDO);
            Criteria itemCriteria = new Criteria(Column.getColumn("ChecklistItem", "CHECKLISTID"), checklistId, QueryConstants.EQUAL);
            // The rows of all checklists come back together, so each item is matched against this
            // checklist's id before it is copied.
            for (Row item : checklistDO.getRows("ChecklistItem")) {
                if (itemCriteria.matches(item)) {
                    Row requestItem = new Row("RequestChecklistItem");
                    requestItem.set("REQUESTCHECKLISTID", requestChecklist.get("REQUESTCHECKLISTID"));
                    requestItem.set("NAME", item.get("NAME"));
                    requestItem.set("ITEMORDER", item.get("ITEMORDER"));
                    copyDO.addRow(requestItem);
                }
            }
            ResourcesUtil.getInstance().add(copyDO);
        }
        return true;
    }
}
