package com.calvodex.servicedesk.utils;


public class SDTxHandler {
    public static void runInTransaction(SDTxHandler.Transaction transaction) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public static interface Transaction {
        void execute() throws Exception;
    }
}
