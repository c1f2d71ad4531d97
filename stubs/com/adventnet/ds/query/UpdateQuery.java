package com.adventnet.ds.query;


public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value) throws Exception;
    void setCriteria(Criteria criteria) throws Exception;
}
