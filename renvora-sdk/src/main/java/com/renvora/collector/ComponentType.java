/*
 * Kinds of collected component, each carrying a display label in typeName, such as "Physical NIC".
 */
package com.renvora.collector;

public enum ComponentType {
    PhysicalNic("Physical NIC"),
    PhysicalCpu("Physical CPU"),
    VirtualNic("Virtual NIC"),
    VirtualCpu("Virtual CPU");

    public final String typeName;

    ComponentType(String typeName) {
        this.typeName = typeName;
    }
}
