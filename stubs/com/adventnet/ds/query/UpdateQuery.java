// Stand-in for the persistence framework the code is written against: one UPDATE statement,
// run over JDBC/H2.
package com.adventnet.ds.query;


public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value) throws Exception;
    void setCriteria(Criteria criteria) throws Exception;
}
