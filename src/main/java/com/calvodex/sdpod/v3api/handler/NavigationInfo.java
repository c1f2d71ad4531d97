package com.calvodex.sdpod.v3api.handler;

/**
 * The parts of an API path such as /requests/12/status.
 */
public class NavigationInfo {
    private String[] parts;

    public NavigationInfo(String url) {
        parts = url.replaceAll("^/+", "").split("/");
    }

    public Long getEntityId() {
        return parts.length > 1 && parts[1].matches("\\d+") ? Long.valueOf(parts[1]) : null;
    }
}
