// Stand-in for the persistence framework the code is written against: comparators of Criteria,
// rendered to SQL over JDBC/H2.
package com.adventnet.ds.query;


public class QueryConstants {
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int IN = 8;
}
