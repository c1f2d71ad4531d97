package com.adventnet.persistence;


public class Row {
    public Row(String tableName) throws Exception {
    }
    public void set(String columnName, Object value) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object get(String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public int getInt(String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getLong(String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
