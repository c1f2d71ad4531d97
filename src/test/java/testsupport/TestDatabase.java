package testsupport;

import com.adventnet.db.api.RelationalAPI;
import java.sql.PreparedStatement;
import java.util.Arrays;

public class TestDatabase {
    /** Points db.url at an in-memory database named after the calling class; the next access builds schema and seed there. */
    public static void fresh() {
        String name = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
        System.setProperty("db.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    }

    /** Runs one statement with the params bound in order. */
    public static void exec(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = RelationalAPI.getInstance().prepare(sql, Arrays.asList(params))) {
            ps.execute();
        }
    }
}
