/*
 * Builds a new list of Field objects, one per list field name of the entity, in the entity's
 * order.
 */
package com.calvodex.sdpod.v3api.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityFields {
    /**
     * The fields a list of the entity shows.
     */
    public static List<Field> getPartialFields(Entity entity) throws Exception {
        List<Field> fields = new ArrayList<Field>();
        for (String name : entity.getPartialFieldNames()) {
            fields.add(new Field(name));
        }
        return fields;
    }
}
