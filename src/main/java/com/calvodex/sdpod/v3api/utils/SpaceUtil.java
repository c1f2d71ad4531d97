package com.calvodex.sdpod.v3api.utils;

import com.adventnet.servicedesk.utils.HdServiceDeskUtil;

import java.util.Vector;

/**
 * Helpers of the space module (campus, structure, floor, room).
 */
public class SpaceUtil {

    /**
     * The custom fields of a space module ("space_campus", ...), kept in the table named after the
     * module with "_Fields": index 0 the labels, index 1 the column names.
     */
    public static Vector getSpaceUserDefinedFieldsBasedOnModule(String module) throws Exception {
        Vector fields = HdServiceDeskUtil.getInstance().getUserDefinedFields(module + "_Fields");
        Vector result = new Vector();
        result.add(fields.get(3));
        result.add(fields.get(1));
        return result;
    }
}
