package com.calvodex.sdpod.v3api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * The allowed values of a field, one map per value, answered under the given name.
 */
public class AllowedValues extends EntityOrRelationshipResponse {
    private List<JSONObject> values = new ArrayList<JSONObject>();

    public AllowedValues(String name, ListInfo listInfo) throws Exception {
        super(name);
        JSONObject info = new JSONObject();
        info.put("start_index", listInfo.getStartIndex());
        info.put("row_count", listInfo.getRowCount());
        setListInfo(info);
    }

    public void add(HashMap<String, Object> value) throws Exception {
        values.add(new JSONObject(value));
        setData(values.toArray(new JSONObject[0]));
    }
}
