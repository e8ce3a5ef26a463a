/*
 * Kinds of collected object, each with a display label in typeName. CollectedObject.getType reads
 * the value from a subclass's Type annotation.
 */
package com.renvora.collector;

public enum ObjectType {
    Datacenter("Datacenter"),
    PhysicalMachine("Physical Machine"),
    VirtualMachine("Virtual Machine"),
    Datastore("Datastore"),
    Application("Application"),
    Tier("Tier"),
    Transaction("Transaction"),
    Unknown("Unknown");

    public final String typeName;

    ObjectType(String typeName) {
        this.typeName = typeName;
    }
}
