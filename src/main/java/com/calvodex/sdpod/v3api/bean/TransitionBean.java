package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;

public class TransitionBean {
    public JSONArray getDuringMandatoryFields() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public JSONArray getDuringOptionalFields() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getTargetNodeID() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getId() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public String getName() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Object getSourceNode() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Object getTargetNode() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public String getHelpText() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
