/*
 * Links tags to requests in one batch. All existing RequestToTag rows of the given requests are
 * read at once, rows for the missing request-tag pairs are added to that same data object, and the
 * object is written with a single ResourcesUtil.add call.
 */
package com.calvodex.servicedesk.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonUtil {
    private static CommonUtil commonUtil = null;

    public static synchronized CommonUtil getInstance() throws Exception {
        if (commonUtil == null) {
            commonUtil = new CommonUtil();
        }
        return commonUtil;
    }

    /**
     * Adds each tag of tagMap (id -> name) to each request of entityIds (RequestToTag); a tag the
     * request already has stays as it is.
     */
    public void associateTags(String entityName, ArrayList<Long> entityIds, HashMap<Long, String> tagMap, Long userId) throws Exception {
        Column woColumn = Column.getColumn("RequestToTag", "WORKORDERID");
        Column tagColumn = Column.getColumn("RequestToTag", "TAGID");
        // One IN query loads the existing links of every given request, so the pair checks below
        // run in memory instead of querying once per pair; entityName is not read.
        DataObject tagDO = DataAccessUtil.getInstance().get("RequestToTag", new Criteria(woColumn, entityIds, QueryConstants.IN));
        for (Long entityId : entityIds) {
            for (Long tagId : tagMap.keySet()) {
                Criteria criteria = new Criteria(woColumn, entityId, QueryConstants.EQUAL).and(new Criteria(tagColumn, tagId, QueryConstants.EQUAL));
                // With 2 requests and 3 tags this checks 6 pairs; only pairs with no row get a new
                // one, with the user as ADDEDBY.
                if (tagDO.getRow("RequestToTag", criteria) == null) {
                    Row row = new Row("RequestToTag");
                    row.set("WORKORDERID", entityId);
                    row.set("TAGID", tagId);
                    row.set("ADDEDBY", userId);
                    tagDO.addRow(row);
                }
            }
        }
        // The write happens once, after every pair is checked.
        ResourcesUtil.getInstance().add(tagDO);
    }
}
