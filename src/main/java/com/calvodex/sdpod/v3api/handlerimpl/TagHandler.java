/*
 * Lists tags: TagDefinition rows in TAGID order become {id, name, module} objects, search_criteria
 * filters them, module is dropped, and ListInfo.page returns one page with its list_info.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * The tag list: the tags (TagDefinition) that meet the list_info's search_criteria on id, name and
 * module, one page of {id, name}.
 */
public class TagHandler {
    public void list(APIRequest apiRequest) throws Exception {
        JSONObject listInfo = apiRequest.inputData.getInputJSON().optJSONObject("list_info");
        // An absent list_info or search_criteria gives null, which matches every tag.
        Object searchCriteria = listInfo == null ? null : listInfo.opt("search_criteria");
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("TagDefinition"));
        query.addSelectColumn(Column.getColumn("TagDefinition", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("TagDefinition", "TAGID"), true));
        List<JSONObject> tags = new ArrayList<JSONObject>();
        for (Row row : DataAccessUtil.getInstance().get(query).getRows("TagDefinition")) {
            JSONObject tag = new JSONObject();
            tag.put("id", row.get("TAGID"));
            tag.put("name", row.get("NAME"));
            tag.put("module", row.get("MODULEID"));
            if (ListInfo.matches(tag, searchCriteria)) {
                // module is removed only after the match, so criteria may filter on it while the
                // response shows only id and name.
                tag.remove("module");
                tags.add(tag);
            }
        }
        JSONObject outListInfo = new JSONObject();
        // Paging runs after filtering, so start_index counts matching tags; e.g. start_index 3
        // with row_count 2 gives the third and fourth match.
        apiRequest.er.setData(ListInfo.page(tags, listInfo, outListInfo));
        apiRequest.er.setListInfo(outListInfo);
    }
}
