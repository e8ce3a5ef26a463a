/*
 * Receives collected objects tagged as Update or Delete. The two default methods just fix the
 * Operation passed to sendToSink.
 */
package com.renvora.collector;

public interface CollectorSink {
    enum Operation {
        Update,
        Delete
    }

    void sendToSink(CollectedObject obj, Operation operation);

    default void sendUpdate(CollectedObject obj) {
        sendToSink(obj, Operation.Update);
    }

    default void sendDelete(CollectedObject obj) {
        sendToSink(obj, Operation.Delete);
    }
}
