/*
 * Holds flags and data for a single update as plain fields with getters and setters, written and
 * read by whatever carries the object through the update. No value here is checked or derived,
 * except in isSkipTemplateMandatoryCheck, which combines two flags.
 */
package com.calvodex.servicedesk.workorder.util;

import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.utils.workorder.WOConvenienceOperations;
import java.util.ArrayList;

/**
 * State of one request update that is not part of the request: the operation it serves, the checks
 * it skips, and what the request handler found when it read the request.
 */
public class WorkOrderTransientObject implements Cloneable {
    private WOConvenienceOperations currentConvenienceOperation;
    private boolean skipTemplateMandatoryForListView;
    private boolean skipTemplateMandatoryFieldsCheck;
    /**
     * Starts as FALSE rather than null, but the setter accepts any Boolean, including null.
     */
    private Boolean skipLifeCycleCriteria = Boolean.FALSE;
    private boolean skipRLCMandatoryValidation;
    /**
     * Both id lists start empty rather than null. The getters return the list itself, so a caller
     * who changes it changes this object's state.
     */
    private ArrayList mandatoryTaskIds = new ArrayList();
    private ArrayList mandatoryChecklistIds = new ArrayList();
    private WorkOrder oldWOBean;

    public void setCurrentConvenienceOperation(WOConvenienceOperations operation) {
        this.currentConvenienceOperation = operation;
    }

    /**
     * super.clone makes a shallow copy, so the clone shares the id lists and the old bean with
     * this object; adding to the list of one shows in the other.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setSkipTemplateMandatoryForListView(boolean skip) {
        this.skipTemplateMandatoryForListView = skip;
    }

    public void setSkipTemplateMandatoryFieldsCheck(boolean skip) {
        this.skipTemplateMandatoryFieldsCheck = skip;
    }

    /**
     * Whether the update leaves out the template's mandatory fields check.
     */
    public boolean isSkipTemplateMandatoryCheck() {
        // Either flag is enough: for example, the list-view skip set to true with the fields-check
        // skip false still skips the check.
        return skipTemplateMandatoryForListView || skipTemplateMandatoryFieldsCheck;
    }

    public void setSkipLifeCycleCriteria(Boolean skip) {
        this.skipLifeCycleCriteria = skip;
    }

    public Boolean getSkipLifeCycleCriteria() {
        return skipLifeCycleCriteria;
    }

    public void setSkipRLCMandatoryValidation(boolean skip) {
        this.skipRLCMandatoryValidation = skip;
    }

    public boolean isSkipRLCMandatoryValidation() {
        return skipRLCMandatoryValidation;
    }

    public ArrayList getMandatoryTaskIds() {
        return mandatoryTaskIds;
    }

    /**
     * Replaces the list with the one passed in, which is kept as is and not copied.
     */
    public void setMandatoryTaskIds(ArrayList mandatoryTaskIds) {
        this.mandatoryTaskIds = mandatoryTaskIds;
    }

    public ArrayList getMandatoryChecklistIds() {
        return mandatoryChecklistIds;
    }

    public void setMandatoryChecklistIds(ArrayList mandatoryChecklistIds) {
        this.mandatoryChecklistIds = mandatoryChecklistIds;
    }

    public WorkOrder getOldWOBean() {
        return oldWOBean;
    }

    /**
     * Keeps a reference to the bean as given.
     */
    public void setOldWOBean(WorkOrder oldWOBean) {
        this.oldWOBean = oldWOBean;
    }
}
