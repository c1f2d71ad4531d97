package com.calvodex.servicedesk.workorder.util;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.utils.workorder.WOConvenienceOperations;
import java.util.*;

public class WorkOrderTransientObject implements Cloneable {
    public void setCurrentConvenienceOperation(WOConvenienceOperations operation) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    public void setSkipTemplateMandatoryForListView(boolean skip) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setSkipTemplateMandatoryFieldsCheck(boolean skip) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setSkipLifeCycleCriteria(Boolean skip) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setSkipRLCMandatoryValidation(boolean skip) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public ArrayList getMandatoryTaskIds() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public ArrayList getMandatoryChecklistIds() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public WorkOrder getOldWOBean() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
