package com.adventnet.ds.query;


public class Criteria {
    public Criteria(Column column, Object value, int comparator) {
    }
    public Criteria and(Criteria criteria) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
