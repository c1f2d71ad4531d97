package com.adventnet.ds.query;


public class Column {
    public static Column getColumn(String tableName, String columnName) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Column(String tableName, String columnName) throws Exception {
    }
}
