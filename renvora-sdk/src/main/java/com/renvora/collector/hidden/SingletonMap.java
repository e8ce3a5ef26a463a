/*
 * A map that holds at most one entry, and a null key field means the map is empty. Queries compare
 * keys and values with null-aware equality. The key, value and entry views are immutable singleton
 * collections, built lazily and cached in transient fields so they are rebuilt after
 * deserialization. put fills an empty map and throws once a key is present, while remove and clear
 * just null the key.
 */
package com.renvora.collector.hidden;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SingletonMap<K, V> implements Map<K, V>, Serializable {

    private static boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    private K k;
    private V v;
    private transient Set<K> keySet;
    private transient Set<Entry<K, V>> entrySet;
    private transient Collection<V> values;

    public SingletonMap() {
    }

    public SingletonMap(K key, V value) {
        this.k = key;
        this.v = value;
    }

    @Override
    public int size() {
        // A null key counts as no entry, so after put(null, x) the size stays 0 and every lookup
        // reports the map as empty.
        return k == null ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        return k == null;
    }

    @Override
    public boolean containsKey(Object key) {
        if (k == null) {
            return false;
        }
        return eq(key, k);
    }

    @Override
    public boolean containsValue(Object value) {
        if (k == null) {
            return false;
        }
        return eq(value, v);
    }

    @Override
    public V get(Object key) {
        if (k == null) {
            return null;
        }
        return eq(key, k) ? v : null;

    }

    @Override
    public Set<K> keySet() {
        if (k == null) {
            return Collections.EMPTY_SET;
        }
        if (keySet == null) {
            keySet = Collections.singleton(k);
        }
        return keySet;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        if (k == null) {
            return Collections.EMPTY_SET;
        }
        if (entrySet == null) {
            entrySet = Collections.singleton(
                new AbstractMap.SimpleImmutableEntry<>(k, v));
        }
        return entrySet;
    }

    @Override
    public Collection<V> values() {
        if (k == null) {
            return Collections.EMPTY_LIST;
        }
        if (values == null) {
            values = Collections.singleton(v);
        }
        return values;
    }

    @Override
    public V put(K key, V value) {
        if (k != null) {
            throw new UnsupportedOperationException(
                "Cannot add to a Singleton Map that is not empty");
        }
        // Cached views can still describe an entry that was removed, because remove and clear
        // leave them alone, so they are dropped here before the new entry is stored. They are
        // never returned while the key is null, since each view method returns an empty collection
        // first.
        keySet = null;
        entrySet = null;
        values = null;
        k = key;
        v = value;
        return null;
    }

    @Override
    public V remove(Object key) {
        if (k == null) {
            return null;
        }
        if (eq(k, key)) {
            k = null;
            // The value field is not cleared, but nothing reads it while the key is null.
            return v;
        }
        return null;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // Entries go through put one at a time. Given two entries, or any entry while this map is
        // full, this ends in UnsupportedOperationException, possibly after the first entry was
        // stored.
        m.forEach((key, value) -> put(key, value));
    }

    @Override
    public void clear() {
        k = null;
    }
}
