/*
 * Stand-in for the collection engine's sink, which takes the objects that a collector reports.
 * The engine itself is not part of this project.
 */
package com.renvora.collectionengine.common;

import com.renvora.model.ObjectDetails;

public interface ObjectSink {

    void sendUpdate(ObjectDetails object, long collectionTime);

    void sendDelete(ObjectDetails object, long collectionTime);
}
