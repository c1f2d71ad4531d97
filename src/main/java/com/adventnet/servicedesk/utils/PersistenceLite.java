/*
 * Runs an update query; an UpdateQuery that is not an UpdateQueryImpl fails on the cast.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

public class PersistenceLite {
    public void update(UpdateQuery updateQuery) throws Exception {
        ((UpdateQueryImpl) updateQuery).execute();
    }
}
