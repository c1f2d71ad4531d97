package com.calvodex.servicedesk.common.util;

import java.util.*;

public class CommonUtil {
    public static CommonUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public void associateTags(String entityName, ArrayList<Long> entityIds, HashMap<Long,String> tagMap, Long userId) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
