package com.adventnet.ds.query;


public class UpdateQueryImpl implements UpdateQuery {
    public UpdateQueryImpl(String tableName) throws Exception {
    }
    public void setUpdateColumn(String columnName, Object value) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setCriteria(Criteria criteria) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
