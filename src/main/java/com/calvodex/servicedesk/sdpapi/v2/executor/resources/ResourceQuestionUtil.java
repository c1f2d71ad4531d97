/*
 * Lists the options of a resource question one page at a time. All matching ResourceQuestionOption
 * rows are read sorted by OPTIONID, turned into {id, name} objects, and then cut down in memory by
 * ListInfo.page using the start index and row count of the given listInfo.
 */
package com.calvodex.servicedesk.sdpapi.v2.executor.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.ListInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceQuestionUtil {
    private static ResourceQuestionUtil resourceQuestionUtil = null;

    public static synchronized ResourceQuestionUtil getInstance() throws Exception {
        if (resourceQuestionUtil == null) {
            resourceQuestionUtil = new ResourceQuestionUtil();
        }
        return resourceQuestionUtil;
    }

    /**
     * One page (listInfo) of the question's options as {id, name}. With an option id, only the
     * options shown under that option of the parent question (PARENTOPTIONID).
     */
    public JSONArray getQuestionOptions(Long questionId, ListInfo listInfo, Long optionId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ResourceQuestionOption", "QUESTIONID"), questionId, QueryConstants.EQUAL);
        if (optionId != null) {
            // A null optionId returns the question's options under every parent option.
            criteria = criteria.and(new Criteria(Column.getColumn("ResourceQuestionOption", "PARENTOPTIONID"), optionId, QueryConstants.EQUAL));
        }
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ResourceQuestionOption"));
        query.addSelectColumn(Column.getColumn("ResourceQuestionOption", "*"));
        query.setCriteria(criteria);
        // The fixed OPTIONID order lets consecutive pages neither overlap nor skip options.
        query.addSortColumn(new SortColumn(Column.getColumn("ResourceQuestionOption", "OPTIONID"), true));
        List<JSONObject> options = new ArrayList<JSONObject>();
        // Every matching row is loaded before paging, so even a small page reads the whole option
        // list.
        for (Row row : DataAccessUtil.getInstance().get(query).getRows("ResourceQuestionOption")) {
            options.add(new JSONObject().put("id", row.get("OPTIONID")).put("name", row.get("NAME")));
        }
        // Only start index and row count are passed to ListInfo.page; the list info it fills in
        // goes into a throwaway JSONObject and is discarded.
        JSONObject page = new JSONObject().put("start_index", listInfo.getStartIndex()).put("row_count", listInfo.getRowCount());
        // When the question has no options, the result is an empty array.
        return new JSONArray(ListInfo.page(options, page, new JSONObject()));
    }
}
