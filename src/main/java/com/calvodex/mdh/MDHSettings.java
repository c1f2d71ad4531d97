package com.calvodex.mdh;


public class MDHSettings {
    public static MDHSettings getInstance() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getDynamicTableName(String tableName) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
