// Stand-in for the persistence framework the code is written against: a column of a table or
// alias ("*" = all its columns), rendered to SQL over JDBC/H2.
package com.adventnet.ds.query;


public class Column {
    final String tableName;
    final String columnName;

    public static Column getColumn(String tableName, String columnName) {
        return new Column(tableName, columnName);
    }

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }
}
