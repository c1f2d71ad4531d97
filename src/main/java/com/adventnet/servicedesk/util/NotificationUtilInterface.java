package com.adventnet.servicedesk.util;

import com.adventnet.persistence.DataObject;

/**
 * What NotificationStringParser asks of a module's notification helper to fill in a template.
 */
public interface NotificationUtilInterface {

    /** The Table.COLUMN a placeholder name (without "$") reads; unknown names come back unchanged. */
    String getColumnForOption4Call(String optionType);

    /** Whether the values of this column are times to be written as dates. */
    boolean isDateColumn(String columnName);

    /** The link for a link placeholder name (without "$"), or an empty string when there is none. */
    String getURL4Module(DataObject dObject, String linkType, long key, Long userID) throws Exception;
}
