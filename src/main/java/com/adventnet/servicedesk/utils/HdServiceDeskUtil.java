package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;
import java.util.*;

public class HdServiceDeskUtil {
    public static HdServiceDeskUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Vector getNotifyUsers(Long escalateToId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject getSLAEscalationDO() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getScheme() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getSDWebUrl() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isHtmlEnabledForNotification() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Vector getUserDefinedFields(String tableName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getUserID(String userName, boolean flag) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getUserName(Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getStatusID(String statusName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getUserIdFromAPIContext() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean getIsPending(Long statusId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Boolean getStatusStopClock(Long statusId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Map getSortedHash(LinkedHashMap hash) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
