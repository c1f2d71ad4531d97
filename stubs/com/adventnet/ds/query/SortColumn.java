// Stand-in for the persistence framework the code is written against: an ORDER BY column,
// rendered to SQL over JDBC/H2.
package com.adventnet.ds.query;


public class SortColumn {
    final Column column;
    final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }
}
