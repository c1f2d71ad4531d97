package com.calvodex.sdpod.v3api.workflow.lifecycle;

import com.calvodex.sdpod.v3api.bean.TransitionBean;
import java.util.*;

public class LifeCycleInstanceData {
    public Long getTransitionIDForNodePair(Long sourceStatusId, Long targetStatusId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public TransitionBean getTransitionBeanFromMap(Long transitionId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public Long getNodeEntityID(Long nodeId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
    public ArrayList<TransitionBean> getOutgoingTransitions(Long statusId) throws Exception {
        throw new UnsupportedOperationException("Request life cycles: mandatory fields, transitions, connected statuses, reopen");
    }
}
