package com.adventnet.ds.query;


public class SelectQueryImpl {
    public SelectQueryImpl(Table table) {
    }
    public void setCriteria(Criteria criteria) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addSelectColumn(Column column) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addJoin(Join join) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void addSortColumn(SortColumn sortColumn) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
