package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One transition of a life cycle (a LifeCycleTransition row). The nodes are JSON objects
 * {"id": node id, "entity_id": status id, "name": status name}.
 */
public class TransitionBean {

    private Long id;
    private String name;
    private JSONObject sourceNode;
    private JSONObject targetNode;
    private String helpText;
    private Object beforeConditions;
    private JSONArray roleCriteria;
    private JSONArray duringMandatoryFields;
    private JSONArray duringOptionalFields;

    public TransitionBean(Long id, String name, JSONObject sourceNode, JSONObject targetNode, String helpText, Object beforeConditions,
            JSONArray roleCriteria, JSONArray duringMandatoryFields, JSONArray duringOptionalFields) {
        this.id = id;
        this.name = name;
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.helpText = helpText;
        this.beforeConditions = beforeConditions;
        this.roleCriteria = roleCriteria;
        this.duringMandatoryFields = duringMandatoryFields;
        this.duringOptionalFields = duringOptionalFields;
    }

    public JSONArray getDuringMandatoryFields() throws Exception {
        return duringMandatoryFields;
    }

    public JSONArray getDuringOptionalFields() throws Exception {
        return duringOptionalFields;
    }

    public Long getSourceNodeID() throws Exception {
        return sourceNode.getLong("id");
    }

    public Long getTargetNodeID() throws Exception {
        return targetNode.getLong("id");
    }

    public Long getId() throws Exception {
        return id;
    }

    public String getName() throws Exception {
        return name;
    }

    public Object getSourceNode() throws Exception {
        return sourceNode;
    }

    public Object getTargetNode() throws Exception {
        return targetNode;
    }

    public String getHelpText() throws Exception {
        return helpText;
    }

    /** A search_criteria (JSONObject or JSONArray) the request must match, or null. */
    public Object getBeforeConditions() throws Exception {
        return beforeConditions;
    }

    /** Role names the user must all hold, or null. */
    public JSONArray getRoleCriteria() throws Exception {
        return roleCriteria;
    }
}
