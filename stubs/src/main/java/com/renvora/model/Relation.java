/*
 * Stand-in for the collection engine's model: a relation from one object to another, which names
 * the other by its type and identifiers. The engine itself is not part of this project.
 */
package com.renvora.model;

import java.util.Map;

public class Relation {

    private final String relationType;
    private final String objectType;
    private final Map<String, RelationProperty> identifiers;

    public Relation(String relationType, String objectType, Map<String, RelationProperty> identifiers) {
        this.relationType = relationType;
        this.objectType = objectType;
        this.identifiers = identifiers;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getObjectType() {
        return objectType;
    }

    public Map<String, RelationProperty> getIdentifiers() {
        return identifiers;
    }
}
