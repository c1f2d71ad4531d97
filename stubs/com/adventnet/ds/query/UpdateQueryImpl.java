// Stand-in for the persistence framework the code is written against: one UPDATE statement,
// rendered to SQL with ? parameters and run over JDBC/H2.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateColumn(String columnName, Object value) {
        values.put(columnName, value);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /** Runs UPDATE table SET column = ?, ... WHERE criteria. */
    public void execute() throws Exception {
        List<Object> params = new ArrayList<>(values.values());
        StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ").append(String.join(" = ?, ", values.keySet())).append(" = ?");
        if (criteria != null) {
            sql.append(" WHERE ");
            criteria.render(sql, params);
        }
        try (PreparedStatement ps = RelationalAPI.getInstance().prepare(sql.toString(), params)) {
            ps.executeUpdate();
        }
    }
}
