/*
 * Pairs a key with a list of values, plus a public untyped extra slot.
 */
package com.video.family.event;

import java.util.List;

public class Grouped<K, V> {
    K key;
    List<V> values;
    public Object extra;

    public Grouped(K key, List<V> values) {
        this.key = key;
        this.values = values;
    }

    public K getKey() {
        return key;
    }

    public List<V> getValues() {
        return values;
    }
}
