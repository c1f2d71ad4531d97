package com.calvodex.servicedesk.utils;


public class CustomModuleUtil {
    public static Long getEntityID(String moduleName) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
