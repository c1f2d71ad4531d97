// Stand-in for the sign-in service: an authtoken is the caller's login name (AaaLogin.NAME), and
// signing in looks it up to the user's id. No password, session or token store.
package com.calvodex.signin;

import com.adventnet.servicedesk.utils.WorkOrderUtil;

public class SignIn {
    /**
     * The id of the user the token names; null for an unknown or missing one.
     */
    public static Long getUserId(String authtoken) throws Exception {
        if (authtoken == null) {
            return null;
        }
        return (Long) WorkOrderUtil.getInstance().getRequestValue("AaaLogin", "USER_ID", authtoken, "NAME");
    }
}
