package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import java.util.*;
import org.json.JSONObject;

public class InputData {
    public EntityBeanObject getCurrentBeanObject() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long[] getEntityIDs() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public EntityBeanObject[] getBeanObjectArrayInInput() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public JSONObject getInputJSON() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Map getParams() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public ListInfo getListInfo() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getEntityId() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getContextParam() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
