/*
 * Stand-in for the collection engine's model: one value of a metric at one time. The engine itself
 * is not part of this project.
 */
package com.renvora.model;

public class Sample {

    private long timestamp;
    private Object value;

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getValue() {
        return value;
    }

    public static class Builder {

        private final Sample sample = new Sample();

        public Builder setTimestamp(long timestamp) {
            sample.timestamp = timestamp;
            return this;
        }

        public Builder setValue(Object value) {
            sample.value = value;
            return this;
        }

        public Sample build() {
            return sample;
        }
    }
}
