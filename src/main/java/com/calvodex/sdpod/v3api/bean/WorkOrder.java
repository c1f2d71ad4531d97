/*
 * A request held as a JSON object: setters put plain values under API keys, reference fields as
 * {"id": n} objects that getIdOf reads back, and the resolution setters fill one shared nested
 * "resolution" object. Boolean getters use optBoolean, so they give false rather than null when a
 * key is missing.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request as the API shows it.
 */
public class WorkOrder extends EntityBeanObject {
    public void setId(Long id) throws Exception {
        put("id", id);
    }

    public void setStatusID(Long statusId) throws Exception {
        // Stored as {"id": statusId} so that getStatusID, through getIdOf, reads the same id back.
        put("status", new JSONObject().put("id", statusId));
    }

    public void setIsFCR(Boolean isFCR) throws Exception {
        put("is_fcr", isFCR);
    }

    public Boolean getIsFCR() throws Exception {
        // optBoolean yields false when is_fcr is absent or not a boolean, so this never returns
        // null.
        return optBoolean("is_fcr");
    }

    public void setTechnicianID(Long technicianId) throws Exception {
        put("technician", new JSONObject().put("id", technicianId));
    }

    public void setAddToLinkedRequests(Boolean addToLinkedRequests) throws Exception {
        getResolution().put("add_to_linked_requests", addToLinkedRequests);
    }

    public void setAssociatedSolutionIds(JSONArray solutionIds) throws Exception {
        getResolution().put("associated_solution_ids", solutionIds);
    }

    public void setResolutionContent(String content) throws Exception {
        getResolution().put("content", content);
    }

    public void setResolutionAttachments(JSONArray attachments) throws Exception {
        getResolution().put("resolution_attachments", attachments);
    }

    private JSONObject getResolution() {
        // Creates the nested object on first use, so the four resolution setters add keys to one
        // object instead of replacing each other's.
        if (optJSONObject("resolution") == null) {
            put("resolution", new JSONObject());
        }
        return getJSONObject("resolution");
    }

    /**
     * The comments of the link that brought this request into a list of linked requests.
     */
    public String getLinkComment() throws Exception {
        JSONObject link = optJSONObject("linked_to_request");
        // link_comments may hold JSON null, as the request list puts it when a link has no
        // comments; that case returns null, where getString would throw.
        return link == null || link.isNull("link_comments") ? null : link.getString("link_comments");
    }

    public Long getWorkOrderID() throws Exception {
        return getId();
    }

    public Boolean getIsTrashed() throws Exception {
        return optBoolean("is_trashed");
    }

    public Long getStatusID() throws Exception {
        return getIdOf("status");
    }

    public Long getTemplateID() throws Exception {
        return getIdOf("template");
    }

    public Long getLifeCycleID() throws Exception {
        return getIdOf("lifecycle");
    }

    public Boolean getHasDependency() throws Exception {
        return optBoolean("has_dependency");
    }

    public Long getCurrentTransitionID() throws Exception {
        return getIdOf("current_transition");
    }

    public Long getSiteID() throws Exception {
        return getIdOf("site");
    }

    public void setIsCancelRequested(Boolean isCancelRequested) throws Exception {
        put("is_cancel_requested", isCancelRequested);
    }
}
