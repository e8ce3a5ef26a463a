/*
 * Stand-in for the collection engine's monitored instance: the instance that a collector is
 * started for, with its properties. The engine itself is not part of this project.
 */
package com.renvora.model.plugin.api;

import java.util.Properties;

public class MonitoredInstance {

    private final String instanceId;

    private final Properties properties;

    public MonitoredInstance(String instanceId, Properties properties) {
        this.instanceId = instanceId;
        this.properties = properties;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Properties getProperties() {
        return properties;
    }
}
