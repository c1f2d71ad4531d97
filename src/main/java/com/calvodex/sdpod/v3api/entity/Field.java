/*
 * Holds a field name fixed at construction.
 */
package com.calvodex.sdpod.v3api.entity;

public class Field {
    private String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
