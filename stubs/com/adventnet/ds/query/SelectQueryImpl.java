// Stand-in for the persistence framework the code is written against: a select with joins,
// rendered to SQL with ? parameters and run over JDBC/H2 into a DataObject.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SelectQueryImpl {
    private final String tableName;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.tableName = table.tableName;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    /**
     * Runs the select. The DataObject holds, per table or alias, the distinct rows of the result;
     * a table whose selected columns are all null in a result row (an unmatched left join) adds no row.
     */
    public DataObject execute() throws Exception {
        List<Object> params = new ArrayList<>();
        List<String[]> selected = new ArrayList<>();
        String sql = render(params, selected);
        DataObject result = new DataObject();
        try (PreparedStatement ps = RelationalAPI.getInstance().prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, Row> rows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < selected.size(); i++) {
                    Object value = rs.getObject(i + 1);
                    if (value instanceof Clob) {
                        value = rs.getString(i + 1);
                    }
                    rows.computeIfAbsent(selected.get(i)[0], Row::new).set(selected.get(i)[1], value);
                    if (value != null) {
                        found.add(selected.get(i)[0]);
                    }
                }
                for (Map.Entry<String, Row> entry : rows.entrySet()) {
                    if (found.contains(entry.getKey())) {
                        result.addLoadedRow(entry.getValue());
                    }
                }
            }
        }
        return result;
    }

    /** The SQL text, with ? for each parameter. */
    @Override
    public String toString() {
        try {
            return render(new ArrayList<>(), new ArrayList<>());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String render(List<Object> params, List<String[]> selected) throws Exception {
        List<String> items = new ArrayList<>();
        for (Column column : columns) {
            List<String> names = column.columnName.equals("*") ? RelationalAPI.getInstance().getColumns(tableOf(column.tableName)) : List.of(column.columnName);
            for (String name : names) {
                selected.add(new String[]{column.tableName, name});
                items.add(column.tableName + "." + name);
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", items)).append(" FROM ").append(tableName);
        for (Join join : joins) {
            sql.append(join.joinType == Join.INNER_JOIN ? " INNER JOIN " : " LEFT JOIN ").append(join.referencedTable);
            if (!join.referencedAlias.equals(join.referencedTable)) {
                sql.append(' ').append(join.referencedAlias);
            }
            for (int i = 0; i < join.baseColumns.length; i++) {
                sql.append(i == 0 ? " ON " : " AND ").append(join.baseAlias).append('.').append(join.baseColumns[i])
                        .append(" = ").append(join.referencedAlias).append('.').append(join.referencedColumns[i]);
            }
        }
        if (criteria != null) {
            sql.append(" WHERE ");
            criteria.render(sql, params);
        }
        for (int i = 0; i < sortColumns.size(); i++) {
            SortColumn sort = sortColumns.get(i);
            sql.append(i == 0 ? " ORDER BY " : ", ").append(sort.column.tableName).append('.').append(sort.column.columnName)
                    .append(sort.ascending ? " ASC" : " DESC");
        }
        return sql.toString();
    }

    private String tableOf(String alias) {
        for (Join join : joins) {
            if (join.referencedAlias.equalsIgnoreCase(alias)) {
                return join.referencedTable;
            }
        }
        return alias;
    }
}
