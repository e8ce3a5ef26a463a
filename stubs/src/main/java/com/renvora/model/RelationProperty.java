/*
 * Stand-in for the collection engine's model: one identifier of the object that a relation points
 * at. The engine itself is not part of this project.
 */
package com.renvora.model;

public class RelationProperty {

    private final String name;
    private final String value;

    public RelationProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
