package com.adventnet.servicedesk.utils;

import com.calvodex.sdpod.v3api.APIContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.*;

public class HdServiceDeskUtil {
    private static HdServiceDeskUtil instance = new HdServiceDeskUtil();

    public static HdServiceDeskUtil getInstance() throws Exception {
        return instance;
    }
    /**
     * The users of the escalation (EscalateToN rows with a user) as text, the form the MSP edition
     * keeps them in (with -1 for the account managers and 200 for the point of contact).
     */
    public Vector getNotifyUsers(Long escalateToId) throws Exception {
        Vector users = new Vector();
        DataObject escDO = DataAccessUtil.getInstance().get("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "ESCALATETOID"), escalateToId, QueryConstants.EQUAL));
        for (Row row : escDO.getRows("EscalateToN")) {
            if (row.get("USERID") != null) {
                users.add(row.get("USERID").toString());
            }
        }
        return users;
    }
    /**
     * Every SLAEscalation row (ESCALATETOID, ESCALATION_TYPE SLA or FR_SLA, ESCTOTICKETOWNER).
     */
    public DataObject getSLAEscalationDO() throws Exception {
        return DataAccessUtil.getInstance().get("SLAEscalation", null);
    }
    public String getScheme() throws Exception {
        return (String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue("ServerSettings", "Scheme");
    }
    public String getSDWebUrl() throws Exception {
        return (String) ServiceDeskUtil.getInstance().getGlobalConfigParamValue("ServerSettings", "WebUrl");
    }
    public boolean isHtmlEnabledForNotification() throws Exception {
        return ServiceDeskUtil.getInstance().isHtmlEnabledForNotification();
    }
    /**
     * The custom fields of a table (ColumnAlias rows), in alias id order: four parallel Vectors of
     * alias ids, column names, table names and labels (each empty when the table has none).
     */
    public Vector getUserDefinedFields(String tableName) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("ColumnAlias"));
        sq.addSelectColumn(Column.getColumn("ColumnAlias", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("ColumnAlias", "TABLENAME"), tableName, QueryConstants.EQUAL));
        sq.addSortColumn(new SortColumn(Column.getColumn("ColumnAlias", "COLUMNALIASID"), true));
        Vector fields = new Vector();
        String[] columns = {"COLUMNALIASID", "COLUMNNAME", "TABLENAME", "ALIASNAME"};
        for (String column : columns) {
            fields.add(new Vector());
        }
        for (Row row : DataAccessUtil.getInstance().get(sq).getRows("ColumnAlias")) {
            for (int i = 0; i < columns.length; i++) {
                ((Vector) fields.get(i)).add(row.get(columns[i]));
            }
        }
        return fields;
    }
    /**
     * The id of the user with this first name ("System" for the system user); the flag is not used.
     */
    public Long getUserID(String userName, boolean flag) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("AaaUser", "USER_ID", userName, "FIRST_NAME");
    }
    /**
     * The user's first name, or null.
     */
    public String getUserName(Long userId) throws Exception {
        return (String) WorkOrderUtil.getInstance().getRequestValue("AaaUser", "FIRST_NAME", userId, "USER_ID");
    }
    public Long getStatusID(String statusName) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("StatusDefinition", "STATUSID", statusName, "STATUSNAME");
    }
    public Long getUserIdFromAPIContext() throws Exception {
        return APIContext.getLoggedInUserId();
    }
    public Boolean getIsPending(Long statusId) throws Exception {
        return getStatusFlag(statusId, "ISPENDING");
    }
    public Boolean getStatusStopClock(Long statusId) throws Exception {
        return getStatusFlag(statusId, "STOPCLOCK");
    }
    /**
     * A flag column of StatusDefinition; false when the status or the value is absent.
     */
    private Boolean getStatusFlag(Long statusId, String column) throws Exception {
        DataObject statusDO = DataAccessUtil.getInstance().get("StatusDefinition", new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), statusId, QueryConstants.EQUAL));
        return statusDO.containsTable("StatusDefinition") && Boolean.TRUE.equals(statusDO.getFirstValue("StatusDefinition", column));
    }
    /**
     * The entries of the map ordered by their values' text, ignoring case.
     */
    public Map getSortedHash(LinkedHashMap hash) throws Exception {
        ArrayList<Map.Entry> entries = new ArrayList<Map.Entry>(hash.entrySet());
        entries.sort((a, b) -> String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue())));
        LinkedHashMap sorted = new LinkedHashMap();
        for (Map.Entry entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
