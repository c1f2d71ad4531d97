package com.adventnet.ds.query;


public class QueryConstants {
    public static int EQUAL = 0;
}
