/*
 * Stand-in for the collection engine's helpers that fill in an ObjectDetails. The engine itself is
 * not part of this project.
 */
package com.renvora.collectionengine.common;

import com.renvora.model.ObjectDetails;
import com.renvora.model.Relation;

import java.util.ArrayList;

public final class ObjectBuilder {

    private ObjectBuilder() {
    }

    public static void addIdentifier(ObjectDetails object, String name, String value) {
        object.getIdentifiers().put(name, value);
    }

    public static void addRelation(ObjectDetails object, Relation relation) {
        if (object.getRelations() == null) {
            object.setRelations(new ArrayList<>());
        }
        object.getRelations().add(relation);
    }
}
