package com.calvodex.sdpod.v3api.entity;

import java.util.*;

public class EntityFields {
    public static List<Field> getPartialFields(Entity entity) throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
