package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.DataObject;

public class DataAccessUtil {
    public static DataAccessUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject get(String tableName, Criteria criteria) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject get(SelectQueryImpl query) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject constructDataObject() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
