// Stand-in for the sign-in service: an authtoken is the caller's login name (AaaLogin.NAME), and
// signing in looks it up to the user's id. No password, session or token store.
package com.calvodex.signin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class SignIn {
    /**
     * The id of the user the token names; null for an unknown or missing one.
     */
    public static Long getUserId(String authtoken) throws Exception {
        if (authtoken == null) {
            return null;
        }
        DataObject loginDO = DataAccessUtil.getInstance().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), authtoken, QueryConstants.EQUAL));
        return loginDO.containsTable("AaaLogin") ? (Long) loginDO.getFirstValue("AaaLogin", "USER_ID") : null;
    }
}
