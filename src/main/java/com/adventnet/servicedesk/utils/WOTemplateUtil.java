package com.adventnet.servicedesk.utils;

import org.json.JSONObject;

public class WOTemplateUtil {
    public static WOTemplateUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getColumnNameForColumnAliasId(Long columnAliasId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getParentService(Long templateId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getTemplateName(Long templateId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONObject getTemplateFieldsJSON(Long templateId, Long userId, String mode) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
