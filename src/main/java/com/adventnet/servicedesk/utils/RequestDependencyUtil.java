package com.adventnet.servicedesk.utils;

import java.util.*;

public class RequestDependencyUtil {
    public static RequestDependencyUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public ArrayList nonDependentReqIDs(Long woId, Long[] woIds) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public ArrayList<Long> getDependsOnRequestIds(Long woId) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
