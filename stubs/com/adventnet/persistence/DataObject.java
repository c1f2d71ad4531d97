package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.*;

public class DataObject {
    public Object getFirstValue(String tableName, String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean containsTable(String tableName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Row getRow(String tableName, Criteria criteria) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Row getFirstRow(String tableName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject getDataObject(ArrayList tableNames, Row searchRow) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object getValue(String tableName, String columnName, Row searchRow) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void updateRow(Row row) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addRow(Row row) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
