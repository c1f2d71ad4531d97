/*
 * Runs reads: the table-and-criteria form builds a query selecting every column and passes it to
 * the query form, which executes it. constructDataObject hands out an empty DataObject for rows to
 * be added and saved.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

public class DataAccessUtil {
    private static final DataAccessUtil instance = new DataAccessUtil();

    public static DataAccessUtil getInstance() {
        return instance;
    }

    /** All columns of the table's rows that match the criteria. */
    public DataObject get(String tableName, Criteria criteria) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    public DataObject get(SelectQueryImpl query) throws Exception {
        return query.execute();
    }

    public DataObject constructDataObject() {
        return new DataObject();
    }
}
