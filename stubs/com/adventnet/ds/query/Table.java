// Stand-in for the persistence framework the code is written against: a table of a query,
// rendered to SQL over JDBC/H2.
package com.adventnet.ds.query;


public class Table {
    final String tableName;

    private Table(String tableName) {
        this.tableName = tableName;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }
}
