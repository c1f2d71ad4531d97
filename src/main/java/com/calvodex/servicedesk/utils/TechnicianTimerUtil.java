package com.calvodex.servicedesk.utils;


public class TechnicianTimerUtil {
    public static TechnicianTimerUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public void deleteTimerEntriesForRequest(Long woId) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
