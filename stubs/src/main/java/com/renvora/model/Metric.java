/*
 * Stand-in for the collection engine's model: a named metric with its samples, keyed by their time.
 * The engine itself is not part of this project.
 */
package com.renvora.model;

import java.util.Map;

public class Metric {

    private String name;
    private String source;
    private Map<String, Sample> values;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public Map<String, Sample> getValues() {
        return values;
    }

    public static class Builder {

        private final Metric metric = new Metric();

        public Builder setName(String name) {
            metric.name = name;
            return this;
        }

        public Builder setSource(String source) {
            metric.source = source;
            return this;
        }

        public Builder setValues(Map<String, Sample> values) {
            metric.values = values;
            return this;
        }

        public Metric build() {
            return metric;
        }
    }
}
