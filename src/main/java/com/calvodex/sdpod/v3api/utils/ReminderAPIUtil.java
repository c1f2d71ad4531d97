package com.calvodex.sdpod.v3api.utils;


public class ReminderAPIUtil {
    public static ReminderAPIUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public void trashOrRecoverRemindersAssociatedToModule(String module, Long entityId, boolean trash) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
