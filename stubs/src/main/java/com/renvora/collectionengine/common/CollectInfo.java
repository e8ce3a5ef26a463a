/*
 * Stand-in for the collection engine's description of one collection cycle. The engine itself is
 * not part of this project.
 */
package com.renvora.collectionengine.common;

public class CollectInfo {

    private final long currentCollectionTime;

    public CollectInfo(long currentCollectionTime) {
        this.currentCollectionTime = currentCollectionTime;
    }

    public long getCurrentCollectionTime() {
        return currentCollectionTime;
    }
}
