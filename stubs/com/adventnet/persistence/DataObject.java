// Stand-in for the persistence framework the code is written against: the rows of several
// tables (table names matched case-insensitively), read by a select and written back over JDBC/H2.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.*;

public class DataObject {
    private final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Row> added = new ArrayList<>();
    private final List<Row> updated = new ArrayList<>();
    private final List<Row> deleted = new ArrayList<>();

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public boolean containsTable(String tableName) {
        return !getRows(tableName).isEmpty();
    }

    public List<Row> getRows(String tableName) {
        return new ArrayList<>(tables.getOrDefault(tableName, List.of()));
    }

    /** First row of the table matching the criteria, or null. */
    public Row getRow(String tableName, Criteria criteria) {
        for (Row row : getRows(tableName)) {
            if (criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public Row getFirstRow(String tableName) {
        List<Row> rows = getRows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of the listed tables that carry every column value set in searchRow. */
    public DataObject getDataObject(ArrayList tableNames, Row searchRow) {
        DataObject result = new DataObject();
        for (Object tableName : tableNames) {
            for (Row row : getRows((String) tableName)) {
                if (matches(row, searchRow)) {
                    result.addLoadedRow(row);
                }
            }
        }
        return result;
    }

    public Object getValue(String tableName, String columnName, Row searchRow) {
        for (Row row : getRows(tableName)) {
            if (matches(row, searchRow)) {
                return row.get(columnName);
            }
        }
        return null;
    }

    /** Marks a row of this DataObject to be updated (by primary key) by save(). */
    public void updateRow(Row row) {
        if (!added.contains(row) && !updated.contains(row)) {
            updated.add(row);
        }
    }

    /** Adds a row to be inserted by save(). */
    public void addRow(Row row) {
        tables.computeIfAbsent(row.tableName, k -> new ArrayList<>()).add(row);
        added.add(row);
    }

    /** Removes the matching rows; save() deletes them (by primary key). */
    public void deleteRows(String tableName, Criteria criteria) {
        for (Row row : getRows(tableName)) {
            if (criteria.matches(row)) {
                tables.get(tableName).remove(row);
                updated.remove(row);
                if (!added.remove(row)) {
                    deleted.add(row);
                }
            }
        }
    }

    /** Adds a row read from the database, unless an equal row of that table is already here. */
    public void addLoadedRow(Row row) {
        List<Row> rows = tables.computeIfAbsent(row.tableName, k -> new ArrayList<>());
        for (Row other : rows) {
            if (other.values.equals(row.values)) {
                return;
            }
        }
        rows.add(row);
    }

    /** Writes the deleted, updated and added rows; generated ids are set on the added rows. */
    public void save() throws Exception {
        RelationalAPI api = RelationalAPI.getInstance();
        for (Row row : deleted) {
            List<Object> params = new ArrayList<>();
            String where = keyClause(row, params);
            try (PreparedStatement ps = api.prepare("DELETE FROM " + row.tableName + " WHERE " + where, params)) {
                ps.executeUpdate();
            }
        }
        for (Row row : updated) {
            Set<String> key = api.getPrimaryKey(row.tableName);
            List<String> set = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, Object> entry : row.values.entrySet()) {
                if (!key.contains(entry.getKey())) {
                    set.add(entry.getKey() + " = ?");
                    params.add(entry.getValue());
                }
            }
            String where = keyClause(row, params);
            try (PreparedStatement ps = api.prepare("UPDATE " + row.tableName + " SET " + String.join(", ", set) + " WHERE " + where, params)) {
                ps.executeUpdate();
            }
        }
        for (Row row : added) {
            String marks = String.join(", ", Collections.nCopies(row.values.size(), "?"));
            String sql = "INSERT INTO " + row.tableName + " (" + String.join(", ", row.values.keySet()) + ") VALUES (" + marks + ")";
            try (PreparedStatement ps = api.prepare(sql, new ArrayList<>(row.values.values()))) {
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        for (int i = 1; i <= keys.getMetaData().getColumnCount(); i++) {
                            row.set(keys.getMetaData().getColumnName(i), keys.getObject(i));
                        }
                    }
                }
            }
        }
        deleted.clear();
        updated.clear();
        added.clear();
    }

    @Override
    public String toString() {
        return tables.toString();
    }

    private String keyClause(Row row, List<Object> params) throws Exception {
        List<String> terms = new ArrayList<>();
        for (String column : RelationalAPI.getInstance().getPrimaryKey(row.tableName)) {
            terms.add(column + " = ?");
            params.add(row.get(column));
        }
        return String.join(" AND ", terms);
    }

    private static boolean matches(Row row, Row searchRow) {
        for (Map.Entry<String, Object> entry : searchRow.values.entrySet()) {
            if (!Objects.equals(Objects.toString(entry.getValue(), null), Objects.toString(row.get(entry.getKey()), null))) {
                return false;
            }
        }
        return true;
    }
}
