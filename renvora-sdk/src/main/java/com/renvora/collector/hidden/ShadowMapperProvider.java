/*
 * Caches one object mapper and one component mapper per concrete class, each built on its first
 * request. Every mapper gets the adapter's source name, and object mappers also get this provider.
 */
package com.renvora.collector.hidden;

import com.renvora.collector.CollectedComponent;
import com.renvora.collector.CollectedObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShadowMapperProvider {

    private final Map<Class<? extends CollectedObject>, ShadowObjectMapper> objectMappers = new ConcurrentHashMap<>();

    private final Map<Class<? extends CollectedComponent>, ShadowComponentMapper> componentMappers = new ConcurrentHashMap<>();

    private final String sourceName;

    public ShadowMapperProvider(String sourceName) {
        this.sourceName = sourceName;
    }

    @SuppressWarnings("unchecked")
    public ShadowObjectMapper getMapperForObject(CollectedObject object) {
        // The lookup uses the runtime class, so each subclass gets its own mapper.
        ShadowObjectMapper result = objectMappers.get(object.getClass());
        if (result == null) {
            synchronized (objectMappers) {
                result = new ShadowObjectMapper(object.getClass(), sourceName, this);
                // If two callers both miss the cache, putIfAbsent keeps whichever mapper was
                // stored first for the class.
                objectMappers.putIfAbsent(object.getClass(), result);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public ShadowComponentMapper getMapperForComponent(CollectedComponent component) {
        ShadowComponentMapper result = componentMappers.get(component.getClass());
        if (result == null) {
            synchronized (componentMappers) {
                // Component mappers are built from the runtime class. The constructor throws when
                // that class lacks the CollectedComponent.Type annotation.
                result = new ShadowComponentMapper(component.getClass(), sourceName);
                componentMappers.putIfAbsent(component.getClass(), result);
            }
        }
        return result;
    }
}
