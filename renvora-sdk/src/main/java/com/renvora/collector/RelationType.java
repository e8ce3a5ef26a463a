/*
 * Kinds of relation between collected objects, each with a camel-case label in typeName.
 */
package com.renvora.collector;

public enum RelationType {
    Contains("contains"),
    RunsOn("runsOn"),
    ConnectedTo("connectedTo"),
    PartOf("partOf");

    public final String typeName;

    RelationType(String typeName) {
        this.typeName = typeName;
    }
}
