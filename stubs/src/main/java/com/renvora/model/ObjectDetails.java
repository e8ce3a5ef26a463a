/*
 * Stand-in for the collection engine's model: one collected object as the engine stores it. The
 * engine itself is not part of this project.
 */
package com.renvora.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectDetails {

    private String name;
    private String type;
    private String source;
    private final Map<String, String> identifiers = new LinkedHashMap<>();
    private Map<String, ConfigurationProperty> configuration;
    private Map<String, Metric> metrics;
    private List<ComponentDetails> components;
    private List<Relation> relations;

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

    public void setSource(String source) {
        this.source = source;
    }

    public Map<String, String> getIdentifiers() {
        return identifiers;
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

    public List<ComponentDetails> getComponents() {
        return components;
    }

    public void setComponents(List<ComponentDetails> components) {
        this.components = components;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }
}
