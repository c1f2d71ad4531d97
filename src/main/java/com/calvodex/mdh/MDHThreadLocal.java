package com.calvodex.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * The portal (help desk) the current thread's call is made on.
 */
public class MDHThreadLocal {
    private static final ThreadLocal<Long> HELPDESK = new ThreadLocal<Long>();

    /**
     * The portal the call named, else the default portal.
     */
    public static Long getHelpdesk() throws Exception {
        if (HELPDESK.get() != null) {
            return HELPDESK.get();
        }
        return (Long) DataAccessUtil.getInstance().get("HelpDesk", new Criteria(Column.getColumn("HelpDesk", "IS_DEFAULT"), Boolean.TRUE, QueryConstants.EQUAL)).getFirstValue("HelpDesk", "HELPDESKID");
    }

    public static void setHelpdesk(Long helpdeskId) {
        HELPDESK.set(helpdeskId);
    }
}
