package com.calvodex.sdpod.v3api.workflow.lifecycle;

import com.calvodex.sdpod.v3api.bean.TransitionBean;
import java.util.*;
import org.json.JSONObject;

/**
 * A life cycle's graph as LifeCycleUtil loads it: its nodes (each naming a status) and its transitions, in id order.
 */
public class LifeCycleInstanceData {

    private LinkedHashMap<Long, JSONObject> nodes = new LinkedHashMap<Long, JSONObject>();
    private LinkedHashMap<Long, TransitionBean> transitions = new LinkedHashMap<Long, TransitionBean>();

    /** Adds a node {"id", "entity_id", "name"}. */
    public void addNode(JSONObject node) {
        nodes.put(node.getLong("id"), node);
    }

    public JSONObject getNode(Long nodeId) {
        return nodes.get(nodeId);
    }

    /** Whether a node of the life cycle names the status. */
    public boolean hasStatus(Long statusId) {
        for (JSONObject node : nodes.values()) {
            if (statusId.equals(node.getLong("entity_id"))) {
                return true;
            }
        }
        return false;
    }

    public void addTransition(TransitionBean transition) throws Exception {
        transitions.put(transition.getId(), transition);
    }

    /** The transition from the node of one status to the node of another, null when there is none. */
    public Long getTransitionIDForNodePair(Long sourceStatusId, Long targetStatusId) throws Exception {
        for (TransitionBean transition : transitions.values()) {
            if (sourceStatusId.equals(getNodeEntityID(transition.getSourceNodeID())) && targetStatusId.equals(getNodeEntityID(transition.getTargetNodeID()))) {
                return transition.getId();
            }
        }
        return null;
    }

    public TransitionBean getTransitionBeanFromMap(Long transitionId) throws Exception {
        return transitions.get(transitionId);
    }

    public Long getNodeEntityID(Long nodeId) throws Exception {
        JSONObject node = nodes.get(nodeId);
        return node == null ? null : node.getLong("entity_id");
    }

    public ArrayList<TransitionBean> getOutgoingTransitions(Long statusId) throws Exception {
        ArrayList<TransitionBean> outgoing = new ArrayList<TransitionBean>();
        for (TransitionBean transition : transitions.values()) {
            if (statusId.equals(getNodeEntityID(transition.getSourceNodeID()))) {
                outgoing.add(transition);
            }
        }
        return outgoing;
    }
}
