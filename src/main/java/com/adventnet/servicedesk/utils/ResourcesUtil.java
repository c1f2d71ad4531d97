package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;
import java.util.*;
import javax.servlet.http.HttpServletRequest;

public class ResourcesUtil {
    private static final ResourcesUtil instance = new ResourcesUtil();
    private final PersistenceLite persistenceLite = new PersistenceLite();

    public static ResourcesUtil getInstance() {
        return instance;
    }
    /**
     * The resource bundle (messages.properties); one language, whatever the request.
     */
    public ResourceBundle getResourceBundle(HttpServletRequest request) throws Exception {
        return ResourceBundle.getBundle("messages");
    }
    /** Inserts the added rows, updates the updated ones and deletes the deleted ones. */
    public DataObject update(DataObject dataObject) throws Exception {
        dataObject.save();
        return dataObject;
    }
    /** Inserts the added rows; generated ids are set on them. */
    public void add(DataObject dataObject) throws Exception {
        dataObject.save();
    }
    public PersistenceLite getPersistenceLite() {
        return persistenceLite;
    }
}
