/*
 * Gathers the values of one column from the rows of a table that match a criteria, reading through
 * DataAccessUtil.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import java.util.*;

public class DBUtilities {
    private static final DBUtilities instance = new DBUtilities();

    public static DBUtilities getInstance() {
        return instance;
    }

    /** The non-null values of the column in the table's rows that match the criteria. */
    public Vector getResultVector(String tableName, Criteria criteria, String columnName) throws Exception {
        Vector result = new Vector();
        for (Row row : DataAccessUtil.getInstance().get(tableName, criteria).getRows(tableName)) {
            // Null values are skipped, so three matching rows with one null value give a Vector of
            // two.
            if (row.get(columnName) != null) {
                result.add(row.get(columnName));
            }
        }
        return result;
    }
}
