package com.calvodex.mdh;

/**
 * Settings that differ between help desks of one installation. This installation keeps every help
 * desk's rows in the same tables, so a table's name is the name the code gives it.
 */
public class MDHSettings {
    private static MDHSettings instance = new MDHSettings();

    public static MDHSettings getInstance() {
        return instance;
    }

    public String getDynamicTableName(String tableName) {
        return tableName;
    }
}
