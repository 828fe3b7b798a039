/*
 * Sorts keys on each call to keys, keySet and entrySet by copying the current entries into a
 * TreeSet or TreeMap, so all keys must be mutually Comparable, such as all Strings.
 */
package com.drarara.commons.util.collections;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties whose keys come out in their natural order, also when written with {@link #store}.
 */
public class SortedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(keySet());
    }

    @Override
    public Set<Object> keySet() {
        return Collections.unmodifiableSet(new TreeSet<>(super.keySet()));
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // A new sorted copy is built on every call; the returned set is an unmodifiable snapshot,
        // so changing it throws instead of changing the properties.
        TreeMap<Object, Object> sorted = new TreeMap<>();
        for (Map.Entry<Object, Object> entry : super.entrySet()) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableSet(sorted.entrySet());
    }
}
