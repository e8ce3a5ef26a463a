/*
 * Stand-in for the collection engine's model: one component of a collected object. The engine
 * itself is not part of this project.
 */
package com.renvora.model;

import java.util.Map;

public class ComponentDetails {

    private String name;
    private String type;
    private Map<String, ConfigurationProperty> configuration;
    private Map<String, Metric> metrics;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, ConfigurationProperty> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Map<String, ConfigurationProperty> configuration) {
        this.configuration = configuration;
    }

    public Map<String, Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, Metric> metrics) {
        this.metrics = metrics;
    }
}
