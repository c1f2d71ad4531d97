package com.adventnet.ds.query;


public class SortColumn {
    public SortColumn(Column column, boolean ascending) {
    }
}
