package com.calvodex.sdpod.v3api.utils;

import java.util.*;

public class ChecklistUtil {
    public static boolean copyChecklistGroupDetails(Long entityId, Object arg2, Long userId, boolean flag, ArrayList<Long> checklistIds) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
