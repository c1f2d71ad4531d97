package com.calvodex.sdpod.v3api.utils;

import java.util.*;

public class SpaceUtil {
    public static Vector getSpaceUserDefinedFieldsBasedOnModule(String module) throws Exception {
        throw new UnsupportedOperationException("Notifications: every job of HdNotificationUtil, and request templates filled from it");
    }
}
