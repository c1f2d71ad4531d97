package com.adventnet.db.api;

import com.adventnet.ds.query.SelectQueryImpl;

public class RelationalAPI {
    public static RelationalAPI getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getSelectSQL(SelectQueryImpl query) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
