package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;
import java.util.*;
import javax.servlet.http.HttpServletRequest;

public class ResourcesUtil {
    public static ResourcesUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public ResourceBundle getResourceBundle(HttpServletRequest request) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject update(DataObject dataObject) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public void add(DataObject dataObject) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public PersistenceLite getPersistenceLite() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
