package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.UpdateQuery;

public class PersistenceLite {
    public void update(UpdateQuery updateQuery) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
