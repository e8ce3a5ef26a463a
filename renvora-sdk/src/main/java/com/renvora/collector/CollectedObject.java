/*
 * Models a collected object with a name, a type read lazily from its subclass's Type annotation,
 * named components and typed relations to other objects. Component parent links are kept in step
 * with the map: adding sets the parent, and removing or replacing clears it. Mutators lock this
 * object and then call the component's synchronized setParent, so the lock order is object then
 * component.
 */
package com.renvora.collector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class CollectedObject {

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Type {
        ObjectType value();
    }

    /**
     * Keys are component names, so adding a different component with an existing name replaces the
     * stored one, which then has no parent.
     */
    private final Map<String, CollectedComponent> components = new HashMap<>();
    /**
     * The list allows duplicates. Adding the same type and object twice stores two entries.
     */
    private final List<Map.Entry<RelationType, CollectedObject>> relations = new ArrayList<>();
    private ObjectType type;

    private final String name;

    public CollectedObject(String name) {
        this.name = name;
    }

    public ObjectType getType() {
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

    /**
     * Adding a component this object already parents does nothing. A component parented by another
     * object must be detached first, or this throws.
     */
    public final synchronized void addComponent(CollectedComponent component) {
        CollectedObject existingParent = component.getParent();
        if (existingParent == this) {
            return;
        }
        if (existingParent != null ) {
            throw new RuntimeException("Cannot add component " + component.getName() + " to " + getName() + ". "
                + "The component is already parented off of "
                + existingParent.getType()
                + " with name "
                + existingParent.getName());
        }
        // A different component stored under the same name is displaced here. For example, if
        // disk1 was stored and another disk1 is added, the old one gets a null parent.
        CollectedComponent replacedComponent = components.put(component.getName(), component);
        if (replacedComponent != null) {
            replacedComponent.setParent(null);
        }
        component.setParent(this);
    }

    /**
     * The lookup is by name, so whatever component is stored under that name is removed and loses
     * its parent. Throws if the name is absent.
     */
    public final synchronized void removeComponent(CollectedComponent component) {
        CollectedComponent removedComponent = components.remove(component.getName());
        if (removedComponent == null) {
            throw new RuntimeException("No component with name: "
                + component.getName()
                + " has been added to object "
                + name);
        }
        // Clearing the parent after removal keeps the component's getParent consistent with the
        // map.
        removedComponent.setParent(null);
    }

    public synchronized CollectedComponent getComponent(String name) {
        return components.get(name);
    }

    /**
     * The consumer runs while this object's lock is held.
     */
    public synchronized void forEachComponent(Consumer<CollectedComponent> f) {
        components.values().forEach(f);
    }

    public synchronized int getComponentCount() {
        return components.size();
    }

    /**
     * No check for an existing identical relation is made.
     */
    public final synchronized void addRelation(RelationType relationType, CollectedObject object) {
        relations.add(new AbstractMap.SimpleEntry<>(relationType, object));
    }

    /**
     * Every entry matching both the relation type and the related object's name is removed, not
     * just the first. Returns true if at least one entry was removed. For example, two Contains
     * entries to objects named vm1 are both removed.
     */
    public final synchronized boolean removeRelation(RelationType relationType, String relatedObjectName) {
        Iterator<Map.Entry<RelationType, CollectedObject>> it = relations.iterator();
        boolean result = false;
        while (it.hasNext()) {
            Map.Entry<RelationType, CollectedObject> relation = it.next();
            if (relationType.equals(relation.getKey())) {
                // Only the related object's name is compared, so distinct objects that share a
                // name are treated alike.
                if (relation.getValue().name.equals(relatedObjectName)) {
                    it.remove();
                    result = true;
                }
            }
        }
        return result;
    }

    public final synchronized int getRelationCount() {
        return relations.size();
    }

    /**
     * The operator runs while this object's lock is held, once per stored entry and in insertion
     * order.
     */
    public final synchronized void forEachRelation(BiConsumer<RelationType, CollectedObject> operator) {
        relations.forEach(relationEntry -> operator.accept(relationEntry.getKey(), relationEntry.getValue()));
    }
}
