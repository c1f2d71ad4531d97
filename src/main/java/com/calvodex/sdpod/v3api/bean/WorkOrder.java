package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;

public class WorkOrder extends EntityBeanObject {
    public void setId(Long id) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setStatusID(Long statusId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setIsFCR(Boolean isFCR) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean getIsFCR() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setTechnicianID(Long technicianId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setAddToLinkedRequests(Boolean addToLinkedRequests) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setAssociatedSolutionIds(JSONArray solutionIds) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setResolutionContent(String content) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setResolutionAttachments(JSONArray attachments) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getLinkComment() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getWorkOrderID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean getIsTrashed() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getStatusID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getTemplateID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getLifeCycleID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean getHasDependency() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getCurrentTransitionID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getSiteID() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void setIsCancelRequested(Boolean isCancelRequested) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void merge(EntityBeanObject bean) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
