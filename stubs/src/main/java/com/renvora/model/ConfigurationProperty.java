/*
 * Stand-in for the collection engine's model: one configuration property of an object or a
 * component. The engine itself is not part of this project.
 */
package com.renvora.model;

public class ConfigurationProperty {

    private final String name;
    private final String value;
    private final long timestamp;

    public ConfigurationProperty(String name, String value, long timestamp) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
