package com.calvodex.sdpod.v3api.workflow.lifecycle;

import java.util.*;
import org.json.JSONArray;

public class RequestLifeCycleExecutor extends LifeCycleExecutor {
    public ArrayList getFailedMandatoryFields() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public ArrayList getOpenTasksList() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public ArrayList getOpenChecklistsList() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Boolean getIsDependencyReqClosedFailure() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public JSONArray getDependsOnRequests() throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
