package com.adventnet.ds.query;


public class Table {
    public static Table getTable(String tableName) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
