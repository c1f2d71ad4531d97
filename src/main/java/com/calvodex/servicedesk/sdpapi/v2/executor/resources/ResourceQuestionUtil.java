package com.calvodex.servicedesk.sdpapi.v2.executor.resources;

import com.calvodex.sdpod.v3api.ListInfo;
import org.json.JSONArray;

public class ResourceQuestionUtil {
    public static ResourceQuestionUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public JSONArray getQuestionOptions(Long questionId, ListInfo listInfo, Long optionId) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
