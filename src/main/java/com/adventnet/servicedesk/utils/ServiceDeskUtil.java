package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.sdpod.v3api.APIContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.helpdesk.CommonListForm;
import java.util.*;

/**
 * Users, roles, settings and the licensed edition. This build has no licence: the edition checks
 * answer false, as a refusing licence server does, and nothing changes that.
 */
public class ServiceDeskUtil {
    private static ServiceDeskUtil instance = new ServiceDeskUtil();

    public static boolean IS_TIMESHEET_ENABLED;
    public static ServiceDeskUtil getInstance() throws Exception {
        return instance;
    }
    /**
     * A new instance of the class registered under the key (setting UtilClasses / key), or null when
     * none is registered.
     */
    public static Object getUtilClassInstance(String utilKey, Object arg) throws Exception {
        String className = GlobalConfigUtil.getInstance().getGlobalConfigValue(utilKey, "UtilClasses");
        return className == null ? null : Class.forName(className).getDeclaredConstructor().newInstance();
    }
    public static boolean isMSPLicense() throws Exception {
        return false;
    }
    public static boolean isMSPOrSCP() {
        return false;
    }
    public static boolean isSCPLicense() {
        return false;
    }
    /**
     * The map's entries as CommonListForm (id = key, name = value), in key order.
     */
    public static ArrayList getAsArrayList(HashMap map) throws Exception {
        ArrayList list = new ArrayList();
        for (Object entry : new TreeMap(map).entrySet()) {
            CommonListForm clf = new CommonListForm();
            clf.setId((String) ((Map.Entry) entry).getKey());
            clf.setName((String) ((Map.Entry) entry).getValue());
            list.add(clf);
        }
        return list;
    }
    /**
     * The user's AaaUser, SDUser, AaaUserContactInfo and AaaContactInfo rows. They are read on every
     * call: each test database reuses the same user ids, so a cache would hand out another one's rows.
     */
    public DataObject getUserFromLRUCache(Long userId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaUser"));
        sq.addJoin(new Join("AaaUser", "SDUser", new String[]{"USER_ID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));
        sq.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.LEFT_JOIN));
        for (String table : new String[]{"AaaUser", "SDUser", "AaaUserContactInfo", "AaaContactInfo"}) {
            sq.addSelectColumn(Column.getColumn(table, "*"));
        }
        sq.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL));
        return DataAccessUtil.getInstance().get(sq);
    }
    /**
     * Whether the module is switched on (setting Modules / module name is "true").
     */
    public boolean isModuleEnabled(String moduleName) throws Exception {
        return "true".equalsIgnoreCase(GlobalConfigUtil.getInstance().getGlobalConfigValue(moduleName, "Modules"));
    }
    /**
     * Whether notifications are sent as HTML (setting Notification / HtmlNotification is "true").
     */
    public boolean isHtmlEnabledForNotification() throws Exception {
        return "true".equalsIgnoreCase(GlobalConfigUtil.getInstance().getGlobalConfigValue("HtmlNotification", "Notification"));
    }
    public String getUserType(Long userId) throws Exception {
        return isTechnicianCheck(userId) ? "Technician" : "Requester";
    }
    public Object getGlobalConfigParamValue(String category, String parameter) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), category, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL));
        DataObject configDO = DataAccessUtil.getInstance().get("GlobalConfig", criteria);
        return configDO.containsTable("GlobalConfig") ? configDO.getFirstValue("GlobalConfig", "PARAMVALUE") : null;
    }
    public boolean isTechnicianCheck(Long userId) throws Exception {
        return DataAccessUtil.getInstance().get("HelpDeskCrew", new Criteria(Column.getColumn("HelpDeskCrew", "TECHNICIANID"), userId, QueryConstants.EQUAL)).containsTable("HelpDeskCrew");
    }
    public boolean isUserContainsRole(String roleName, Long userId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
        sq.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "USER_ID"), userId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, QueryConstants.EQUAL)));
        return DataAccessUtil.getInstance().get(sq).containsTable("AaaAuthorizedRole");
    }
    public String getUserName() throws Exception {
        return HdServiceDeskUtil.getInstance().getUserName(getUserId());
    }
    public Long getUserId() throws Exception {
        return APIContext.getLoggedInUserId();
    }
    public Long getUserIdFromAPIContext() throws Exception {
        return APIContext.getLoggedInUserId();
    }
}
