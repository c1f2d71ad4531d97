// Stand-in for the persistence framework the code is written against: one row of a table (or
// alias), its column names matched case-insensitively, stored over JDBC/H2.
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

public class Row {
    final String tableName;
    final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public int getInt(String columnName) {
        return ((Number) get(columnName)).intValue();
    }

    public Long getLong(String columnName) {
        Object value = get(columnName);
        return value == null ? null : ((Number) value).longValue();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
