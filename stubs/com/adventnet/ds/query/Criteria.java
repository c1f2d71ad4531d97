// Stand-in for the persistence framework the code is written against: a WHERE condition,
// rendered to SQL over JDBC/H2 or evaluated on the rows of a DataObject.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Criteria {
    private Column column;
    private Object value;
    private int comparator;
    private Criteria left;
    private Criteria right;
    private String operator;

    /** IN takes an array or a Collection; EQUAL / NOT_EQUAL with null mean IS NULL / IS NOT NULL. */
    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria criteria) {
        return new Criteria(this, "AND", criteria);
    }

    public Criteria or(Criteria criteria) {
        return new Criteria(this, "OR", criteria);
    }

    void render(StringBuilder sql, List<Object> params) {
        if (operator != null) {
            sql.append('(');
            left.render(sql, params);
            sql.append(' ').append(operator).append(' ');
            right.render(sql, params);
            sql.append(')');
            return;
        }
        sql.append(column.tableName).append('.').append(column.columnName);
        if (comparator == QueryConstants.IN) {
            List<Object> values = values();
            sql.append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
            params.addAll(values);
        } else if (value == null) {
            sql.append(comparator == QueryConstants.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(comparator == QueryConstants.EQUAL ? " = ?" : " <> ?");
            params.add(value);
        }
    }

    /** Evaluates the criteria on one row; values compare by their text, so 5L matches 5 and "5". */
    public boolean matches(Row row) {
        if (operator != null) {
            return operator.equals("AND") ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object actual = row.get(column.columnName);
        if (comparator == QueryConstants.IN) {
            return values().stream().anyMatch(v -> same(v, actual));
        }
        return same(value, actual) == (comparator == QueryConstants.EQUAL);
    }

    private List<Object> values() {
        return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : Arrays.asList((Object[]) value);
    }

    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : a.toString().equals(b.toString());
    }
}
