package com.adventnet.ds.query;


public class Join {
    public static int LEFT_JOIN = 0;
    public static int INNER_JOIN = 0;
    public Join(String baseTableName, String referencedTableName, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
    }
    public Join(String baseTableName, String referencedTableName, String[] baseTableColumns, String[] referencedTableColumns, String baseTableAlias, String referencedTableAlias, int joinType) {
    }
}
