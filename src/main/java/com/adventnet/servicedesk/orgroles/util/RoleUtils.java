package com.adventnet.servicedesk.orgroles.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Org roles: in each group (queue) a role may be held by one user (table QueueOrgRole).
 */
public class RoleUtils {

    private static RoleUtils roleUtils = null;

    public static RoleUtils getInstance() throws Exception {
        if (roleUtils == null) {
            roleUtils = new RoleUtils();
        }
        return roleUtils;
    }

    /** The user who holds the role in the group, or null when nobody does (or the group is null). */
    public Long getAssignedUserForRole(Long groupId, Long orgRoleId) throws Exception {
        Criteria cr = new Criteria(Column.getColumn("QueueOrgRole", "QUEUEID"), groupId, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(Column.getColumn("QueueOrgRole", "ORGROLEID"), orgRoleId, QueryConstants.EQUAL));
        DataObject dobj = DataAccessUtil.getInstance().get("QueueOrgRole", cr);
        return dobj.containsTable("QueueOrgRole") ? (Long) dobj.getFirstValue("QueueOrgRole", "USERID") : null;
    }
}
