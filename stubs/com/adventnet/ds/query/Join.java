// Stand-in for the persistence framework the code is written against: a join of a select,
// rendered to SQL over JDBC/H2.
package com.adventnet.ds.query;


public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;
    final String baseAlias;
    final String referencedTable;
    final String referencedAlias;
    final String[] baseColumns;
    final String[] referencedColumns;
    final int joinType;

    public Join(String baseTableName, String referencedTableName, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
        this(baseTableName, referencedTableName, baseTableColumns, referencedTableColumns, baseTableName, referencedTableName, joinType);
    }

    /** Joins from baseTableAlias to referencedTableName, which the query then calls referencedTableAlias. */
    public Join(String baseTableName, String referencedTableName, String[] baseTableColumns, String[] referencedTableColumns, String baseTableAlias, String referencedTableAlias, int joinType) {
        this.baseAlias = baseTableAlias;
        this.referencedTable = referencedTableName;
        this.referencedAlias = referencedTableAlias;
        this.baseColumns = baseTableColumns;
        this.referencedColumns = referencedTableColumns;
        this.joinType = joinType;
    }
}
