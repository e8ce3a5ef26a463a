package com.renvora.collector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class CollectedComponent {

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Type {
        ComponentType value();
    }

    private final String name;
    private volatile ComponentType type;
    private Object shadowComponent;
    private CollectedObject parent;

    public CollectedComponent(String name) {
        this.name = name;
    }

    /**
     * Reads the Type annotation once and caches it. volatile makes the cached value visible across
     * threads. Racing first calls both read the same annotation value.
     */
    public ComponentType getType() {
        if (type == null) {
            Type localType = getClass().getAnnotation(Type.class);
            if (localType == null) {
                throw new RuntimeException("Something went really wrong: the class "
                    + getClass().getCanonicalName() + " does not have a Type annotation.");
            }
            type = localType.value();
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public Object getShadowComponent() {
        return shadowComponent;
    }

    public void setShadowComponent(Object shadowComponent) {
        this.shadowComponent = shadowComponent;
    }

    public synchronized CollectedObject getParent() {
        return parent;
    }

    public synchronized void setParent(CollectedObject parent) {
        this.parent = parent;
    }

    /**
     * Delegates to the parent, which throws if it holds no component under this name and calls
     * setParent(null) back. This component's lock is not held meanwhile, as the parent takes its
     * own lock first, then this one.
     */
    public void detatchFromParent() {
        CollectedObject currentParent = getParent();
        if (currentParent != null) {
            currentParent.removeComponent(this);
        }
    }
}
