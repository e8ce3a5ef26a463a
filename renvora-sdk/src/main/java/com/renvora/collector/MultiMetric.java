package com.renvora.collector;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Values are keyed by timestamp in milliseconds, so a second value at the same timestamp replaces
 * the first. A null map means empty.
 */
public class MultiMetric<T> {

    private Map<Long, T> valuesByTimestamp;

    /**
     * Thread safe operation to add metric with value at the given timestamp.
     *
     * @param timestampMillis the timestamp as milliseconds since epoch
     * @param value metric value
     */
    public synchronized void addMetric(long timestampMillis, T value) {
        // Null values are rejected, so every stored value is non-null.
        if (value == null) {
            throw new IllegalArgumentException("Null metric values in MultiMetric are not allowed");
        }
        if (valuesByTimestamp == null) {
            valuesByTimestamp = new HashMap<>();
        }
        valuesByTimestamp.put(timestampMillis, value);
    }

    /**
     * Thread safe operation to process all metric values and their timestamps.
     * Processing is done within the lock, that is the advantage over
     * processAndRemove.
     *
     * @param action consumer of all the metric values int his MultiMetric
     */
    public synchronized void forEach(BiConsumer<Long, T> action) {
        // action runs under the lock. Calling addMetric from it on the same thread re-enters and
        // changes the map mid-iteration.
        if (valuesByTimestamp != null) {
            valuesByTimestamp.forEach(action);
        }
    }

    /**
     * Atomic operation that removes values and processes them.  Processing
     * is done outside of the lock, which is different compared to processing
     * metrics in forEach().
     *
     * @param action consumer of all metric values that were removed from this MultiMetric
     */
    public void processAndRemove(BiConsumer<Long, T> action) {
        Map<Long, T> oldMetrics;
        synchronized(this) {
            if (valuesByTimestamp == null) {
                return;
            }
            // The map is swapped out under the lock. Adds made while action runs go into a new
            // map, so each value is delivered exactly once.
            oldMetrics = valuesByTimestamp;
            valuesByTimestamp = null;
        }
        oldMetrics.forEach(action);
    }

    public synchronized boolean isEmpty() {
        return valuesByTimestamp == null || valuesByTimestamp.isEmpty();
    }

    @Override
    public synchronized String toString() {
        // Prints "null" before any add and after processAndRemove.
        return Objects.toString(valuesByTimestamp);
    }
}
