// Stand-in for the persistence framework the code is written against: the database access point,
// one JDBC connection to H2 for the URL in db.properties (or the system property db.url).
package com.adventnet.db.api;

import com.adventnet.ds.query.SelectQueryImpl;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPI {
    private static final Logger logger = Logger.getLogger(RelationalAPI.class.getName());
    private static final RelationalAPI instance = new RelationalAPI();
    private final Properties settings = new Properties();
    private Connection connection;
    private String url;

    private RelationalAPI() {
        try (InputStream in = RelationalAPI.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("db.properties could not be read", e);
        }
    }

    public static RelationalAPI getInstance() {
        return instance;
    }

    public String getSelectSQL(SelectQueryImpl query) {
        return query.toString();
    }

    /**
     * The connection for the current URL. A changed system property db.url opens the new database,
     * and a database without tables gets schema.sql and seed.sql.
     */
    public synchronized Connection getConnection() throws Exception {
        String current = System.getProperty("db.url", settings.getProperty("db.url"));
        if (!current.equals(url)) {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection(current, settings.getProperty("db.user"), settings.getProperty("db.password"));
            url = current;
            try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
                rs.next();
                if (rs.getLong(1) == 0) {
                    runScript("/schema.sql");
                    runScript("/seed.sql");
                }
            }
        }
        return connection;
    }

    /** A statement for sql with the params bound in order; the caller runs and closes it. */
    public PreparedStatement prepare(String sql, List<?> params) throws Exception {
        logger.log(Level.FINE, "{0} {1}", new Object[]{sql, params});
        PreparedStatement ps = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /** Column names of a table (not an alias), as the database spells them. */
    public List<String> getColumns(String tableName) throws Exception {
        List<String> columns = new ArrayList<>();
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0")) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                columns.add(rs.getMetaData().getColumnName(i));
            }
        }
        return columns;
    }

    /** Primary key columns of a table, looked up case-insensitively. */
    public Set<String> getPrimaryKey(String tableName) throws Exception {
        Set<String> key = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Connection c = getConnection();
        try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, c.getSchema(), tableName.toUpperCase())) {
            while (rs.next()) {
                key.add(rs.getString("COLUMN_NAME"));
            }
        }
        return key;
    }

    private void runScript(String resource) throws Exception {
        StringBuilder text = new StringBuilder();
        try (InputStream in = RelationalAPI.class.getResourceAsStream(resource)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().startsWith("--")) {
                    text.append(line).append('\n');
                }
            }
        }
        try (Statement st = connection.createStatement()) {
            for (String sql : text.toString().split(";\\s*\n")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }
}
