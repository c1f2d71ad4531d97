package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import java.util.*;

public class DBUtilities {
    public static DBUtilities getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Vector getResultVector(String tableName, Criteria criteria, String columnName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
