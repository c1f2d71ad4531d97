package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;
import java.util.*;

public class ServiceDeskUtil {
    public static boolean IS_TIMESHEET_ENABLED;
    public static ServiceDeskUtil getInstance() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static Object getUtilClassInstance(String utilKey, Object arg) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static boolean isMSPLicense() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static boolean isMSPOrSCP() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static boolean isSCPLicense() {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public static ArrayList getAsArrayList(HashMap map) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public DataObject getUserFromLRUCache(Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isModuleEnabled(String moduleName) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isHtmlEnabledForNotification() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getUserType(Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Object getGlobalConfigParamValue(String category, String parameter) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isTechnicianCheck(Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public boolean isUserContainsRole(String roleName, Long userId) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getUserName() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getUserId() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public Long getUserIdFromAPIContext() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
