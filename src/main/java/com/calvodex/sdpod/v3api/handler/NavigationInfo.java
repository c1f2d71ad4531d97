package com.calvodex.sdpod.v3api.handler;

/**
 * The parts of an API path such as /requests/12/status: entity, entity id and sub-entity.
 */
public class NavigationInfo {
    private String[] parts;

    public NavigationInfo(String url) {
        parts = url.replaceAll("^/+", "").split("/");
    }

    public String getEntityPluralName() {
        return parts[0];
    }

    public Long getEntityId() {
        return parts.length > 1 && parts[1].matches("\\d+") ? Long.valueOf(parts[1]) : null;
    }

    public String getSubEntity() {
        return parts.length > 2 ? parts[2] : null;
    }
}
