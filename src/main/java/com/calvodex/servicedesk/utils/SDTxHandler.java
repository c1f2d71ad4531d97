package com.calvodex.servicedesk.utils;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;

public class SDTxHandler {
    /** Runs execute() in one transaction: commits, or rolls back and rethrows its exception as it is. */
    public static void runInTransaction(SDTxHandler.Transaction transaction) throws Exception {
        Connection connection = RelationalAPI.getInstance().getConnection();
        connection.setAutoCommit(false);
        try {
            transaction.execute();
            connection.commit();
        } catch (Throwable t) {
            connection.rollback();
            throw t;
        } finally {
            connection.setAutoCommit(true);
        }
    }
    public static interface Transaction {
        void execute() throws Exception;
    }
}
