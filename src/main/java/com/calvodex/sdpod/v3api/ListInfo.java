package com.calvodex.sdpod.v3api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging of a list (start_index from 1, row_count) and the search_criteria rules a list call
 * filters its rows with.
 */
public class ListInfo {
    private int startIndex = 1;
    private int rowCount = 100;

    public ListInfo() throws Exception {
    }

    public ListInfo(JSONObject listInfo) {
        startIndex = listInfo.optInt("start_index", 1);
        rowCount = listInfo.optInt("row_count", 100);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * The page that listInfo asks for; outListInfo gets has_more_rows, start_index and row_count.
     */
    public static JSONObject[] page(List<JSONObject> rows, JSONObject listInfo, JSONObject outListInfo) {
        ListInfo info = listInfo == null ? new ListInfo(new JSONObject()) : new ListInfo(listInfo);
        int from = Math.max(info.startIndex - 1, 0);
        int to = Math.min(from + info.rowCount, rows.size());
        List<JSONObject> page = from < to ? rows.subList(from, to) : new ArrayList<JSONObject>();
        outListInfo.put("has_more_rows", to < rows.size());
        outListInfo.put("start_index", info.startIndex);
        outListInfo.put("row_count", page.size());
        return page.toArray(new JSONObject[0]);
    }

    /**
     * Whether a row meets the search criteria: one rule {field, condition, value|values, children}
     * or an array of rules joined by each later rule's logical_operator ("and" unless "or"). A
     * rule's children join the rule itself the same way. Fields are dotted paths into the row;
     * the conditions (eq, is) ask for any of the values.
     */
    public static boolean matches(JSONObject row, Object searchCriteria) {
        if (searchCriteria == null) {
            return true;
        }
        JSONArray rules = searchCriteria instanceof JSONArray ? (JSONArray) searchCriteria : new JSONArray().put(searchCriteria);
        boolean result = true;
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            boolean ruleResult = matchesRule(row, rule);
            if (rule.has("children")) {
                JSONArray children = rule.getJSONArray("children");
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.getJSONObject(j);
                    ruleResult = join(ruleResult, matches(row, child), child);
                }
            }
            result = i == 0 ? ruleResult : join(result, ruleResult, rule);
        }
        return result;
    }

    private static boolean join(boolean left, boolean right, JSONObject rule) {
        return "or".equalsIgnoreCase(rule.optString("logical_operator")) ? left || right : left && right;
    }

    private static boolean matchesRule(JSONObject row, JSONObject rule) {
        Object value = row;
        for (String part : rule.getString("field").split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
        }
        if (value instanceof JSONObject && ((JSONObject) value).has("id")) {
            value = ((JSONObject) value).get("id");
        }
        Object given = rule.has("values") ? rule.get("values") : rule.opt("value");
        JSONArray values = given instanceof JSONArray ? (JSONArray) given
                : given != null && given.getClass().isArray() ? new JSONArray(given) : new JSONArray().put(given);
        boolean found = false;
        for (int i = 0; i < values.length() && value != null; i++) {
            found |= String.valueOf(values.get(i)).equalsIgnoreCase(String.valueOf(value));
        }
        return found;
    }
}
