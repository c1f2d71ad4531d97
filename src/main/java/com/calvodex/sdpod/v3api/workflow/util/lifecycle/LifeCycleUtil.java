package com.calvodex.sdpod.v3api.workflow.util.lifecycle;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.bean.TransitionBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.workflow.lifecycle.LifeCycleInstanceData;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Life cycles stored in LifeCycle, LifeCycleNode and LifeCycleTransition (schema.sql, "Request life cycles").
 */
public class LifeCycleUtil {

    private static LifeCycleUtil lifeCycleUtil = null;

    /**
     * Requests are the only module with life cycles, so every module shares one instance.
     */
    public static synchronized LifeCycleUtil getInstance(String module) throws Exception {
        if (lifeCycleUtil == null) {
            lifeCycleUtil = new LifeCycleUtil();
        }
        return lifeCycleUtil;
    }

    /**
     * Every life cycle starts at the node naming the Open status: a new request is Open, and no transition of
     * the list leads back to it (reopening does).
     */
    public static JSONObject getStartNode() throws Exception {
        return statusNode("Open");
    }

    /**
     * Every life cycle ends at the node naming the Closed status: closing has its own operation, and a closed
     * request leaves it only by reopening.
     */
    public static JSONObject getEndNode() throws Exception {
        return statusNode("Closed");
    }

    private static JSONObject statusNode(String statusName) throws Exception {
        return new JSONObject().put("entity_id", HdServiceDeskUtil.getInstance().getStatusID(statusName)).put("name", statusName);
    }

    public Long getLifeCycleForTemplate(Long templateId) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrderTemplate", "LIFECYCLEID", templateId, "TEMPLATEID");
    }

    /**
     * The graph of a life cycle; null when the id is null or names no life cycle.
     */
    public LifeCycleInstanceData getLifeCycleInstanceData(Long lifeCycleId) throws Exception {
        if (lifeCycleId == null) {
            return null;
        }
        SelectQueryImpl nodeQuery = new SelectQueryImpl(Table.getTable("LifeCycle"));
        nodeQuery.addSelectColumn(Column.getColumn("LifeCycle", "*"));
        nodeQuery.addSelectColumn(Column.getColumn("LifeCycleNode", "*"));
        nodeQuery.addSelectColumn(Column.getColumn("StatusDefinition", "*"));
        nodeQuery.addJoin(new Join("LifeCycle", "LifeCycleNode", new String[] {"LIFECYCLEID"}, new String[] {"LIFECYCLEID"}, Join.LEFT_JOIN));
        nodeQuery.addJoin(new Join("LifeCycleNode", "StatusDefinition", new String[] {"STATUSID"}, new String[] {"STATUSID"}, Join.LEFT_JOIN));
        nodeQuery.setCriteria(new Criteria(Column.getColumn("LifeCycle", "LIFECYCLEID"), lifeCycleId, QueryConstants.EQUAL));
        DataObject nodeDO = DataAccessUtil.getInstance().get(nodeQuery);
        if (!nodeDO.containsTable("LifeCycle")) {
            return null;
        }
        LifeCycleInstanceData data = new LifeCycleInstanceData();
        for (Row node : nodeDO.getRows("LifeCycleNode")) {
            Row status = nodeDO.getRow("StatusDefinition", new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), node.get("STATUSID"), QueryConstants.EQUAL));
            data.addNode(new JSONObject().put("id", node.getLong("NODEID")).put("entity_id", node.getLong("STATUSID")).put("name", status.get("STATUSNAME")));
        }
        SelectQueryImpl transitionQuery = new SelectQueryImpl(Table.getTable("LifeCycleTransition"));
        transitionQuery.addSelectColumn(Column.getColumn("LifeCycleTransition", "*"));
        transitionQuery.setCriteria(new Criteria(Column.getColumn("LifeCycleTransition", "LIFECYCLEID"), lifeCycleId, QueryConstants.EQUAL));
        transitionQuery.addSortColumn(new SortColumn(Column.getColumn("LifeCycleTransition", "TRANSITIONID"), true));
        DataObject transitionDO = DataAccessUtil.getInstance().get(transitionQuery);
        for (Row row : transitionDO.getRows("LifeCycleTransition")) {
            data.addTransition(new TransitionBean(row.getLong("TRANSITIONID"), (String) row.get("NAME"), data.getNode(row.getLong("SOURCENODEID")),
                    data.getNode(row.getLong("TARGETNODEID")), (String) row.get("HELPTEXT"), parse(row, "BEFORE_CONDITIONS"), (JSONArray) parse(row, "ROLE_CRITERIA"),
                    (JSONArray) parse(row, "DURING_MANDATORY_FIELDS"), (JSONArray) parse(row, "DURING_OPTIONAL_FIELDS")));
        }
        return data;
    }

    private Object parse(Row row, String column) throws Exception {
        String value = (String) row.get(column);
        return value == null || value.isEmpty() ? null : new JSONTokener(value).nextValue();
    }

    /**
     * The status a closed request resumes at: the status its current transition came from when the life cycle
     * leads back there from its status, else the target of the first transition leaving its status; null when
     * none leaves it.
     */
    public Long getNextResumeNodeEntityID(LifeCycleInstanceData lifeCycleData, Long statusId, WorkOrder woBean) throws Exception {
        TransitionBean current = woBean.getCurrentTransitionID() == null ? null : lifeCycleData.getTransitionBeanFromMap(woBean.getCurrentTransitionID());
        if (current != null && statusId.equals(lifeCycleData.getNodeEntityID(current.getTargetNodeID()))) {
            Long previousStatusId = lifeCycleData.getNodeEntityID(current.getSourceNodeID());
            if (lifeCycleData.getTransitionIDForNodePair(statusId, previousStatusId) != null) {
                return previousStatusId;
            }
        }
        ArrayList<TransitionBean> outgoing = lifeCycleData.getOutgoingTransitions(statusId);
        return outgoing.isEmpty() ? null : lifeCycleData.getNodeEntityID(outgoing.get(0).getTargetNodeID());
    }

    /**
     * The statuses the life cycle of the template leads to from the given status; null when the template has no
     * life cycle. The only caller (reopen) passes the request and false, and the answer depends on neither.
     */
    public ArrayList<Long> getNextValidNodes(Long templateId, Long statusId, WorkOrder woBean, boolean flag) throws Exception {
        LifeCycleInstanceData data = getLifeCycleInstanceData(getLifeCycleForTemplate(templateId));
        if (data == null) {
            return null;
        }
        ArrayList<Long> nodes = new ArrayList<Long>();
        for (TransitionBean transition : data.getOutgoingTransitions(statusId)) {
            nodes.add(data.getNodeEntityID(transition.getTargetNodeID()));
        }
        return nodes;
    }
}
