package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class CustomModuleUtil {
    /**
     * The id of the module (ModuleDefinition) with the given name, e.g. "request"; null when there is none.
     */
    public static Long getEntityID(String moduleName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ModuleDefinition", "MODULENAME"), moduleName, QueryConstants.EQUAL);
        return (Long) DataAccessUtil.getInstance().get("ModuleDefinition", criteria).getFirstValue("ModuleDefinition", "MODULEID");
    }
}
