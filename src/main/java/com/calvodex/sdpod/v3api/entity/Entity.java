/*
 * Describes API entities by name: "request" has a fixed definition, and any other name gets a new
 * Entity built on each call with a derived plural.
 */
package com.calvodex.sdpod.v3api.entity;

import java.util.Arrays;
import java.util.List;

/**
 * An API entity: its name, plural name, the fields a list call asks for, and the fields it keeps
 * to itself.
 */
public class Entity {
    /**
     * The one shared instance, with five list fields and current_transition as its only internal
     * field.
     */
    private static final Entity REQUEST = new Entity("request", "requests", Arrays.asList("id", "subject", "status", "technician", "group"), Arrays.asList("current_transition"));

    private String name;
    private String pluralName;
    private List<String> partialFields;
    private List<String> internalFields;

    private Entity(String name, String pluralName, List<String> partialFields, List<String> internalFields) {
        this.name = name;
        this.pluralName = pluralName;
        this.partialFields = partialFields;
        this.internalFields = internalFields;
    }

    public static Entity getByName(String name) {
        if (REQUEST.name.equals(name)) {
            return REQUEST;
        }
        // The plural adds "es" after a final s, else "s": "status" gives "statuses", "tag" gives
        // "tags"; such entities list only id.
        return new Entity(name, name.endsWith("s") ? name + "es" : name + "s", Arrays.asList("id"), Arrays.<String>asList());
    }

    public String getPluralName() {
        return pluralName;
    }

    public String getName() {
        return name;
    }

    List<String> getPartialFieldNames() {
        return partialFields;
    }

    public List<String> getInternalFields() {
        return internalFields;
    }
}
