package com.calvodex.servicedesk.release.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Helpers of the release module.
 */
public class ReleaseUtil {

    private static final ReleaseUtil releaseUtil = new ReleaseUtil();

    public static ReleaseUtil getInstance() {
        return releaseUtil;
    }

    /**
     * The placeholders, with labels, of a release notification; the body also offers the description
     * and the release link, and an approval mail the approval link.
     */
    public Map getReleaseVariables(ResourceBundle bundle, String notifType, boolean forSubject) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("$ReleaseID", bundle.getString("sdp.release.releaseid"));
        map.put("$Title", bundle.getString("sdp.itil.common.title"));
        map.put("$Status", bundle.getString("sdp.requests.common.status"));
        map.put("$Priority", bundle.getString("sdp.requests.common.priority"));
        if (!forSubject) {
            map.put("$Description", bundle.getString("sdp.common.description"));
            map.put("$ReleaseLink", bundle.getString("sdp.release.link"));
            if ("Approval_Release".equals(notifType)) {
                map.put("$ApprovalLink", bundle.getString("sdp.admin.notification.approvallink"));
            }
        }
        return map;
    }
}
