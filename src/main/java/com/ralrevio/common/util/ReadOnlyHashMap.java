/*
 * Wraps an unmodifiable copy of the given map, so lookups and key listings show the contents as
 * they were at construction, and equality and hashing go to that copy.
 */
package com.ralrevio.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A ReadOnlyMap over a copy of a HashMap taken when it is made.
 */
public class ReadOnlyHashMap<K, V> implements ReadOnlyMap<K, V> {

    private final Map<K, V> mMap;

    public ReadOnlyHashMap() {
        mMap = Collections.emptyMap();
    }

    public ReadOnlyHashMap(@NonNull Map<? extends K, ? extends V> map) {
        // Copying before wrapping is what keeps later changes to the source map out.
        mMap = Collections.unmodifiableMap(new HashMap<K, V>(map));
    }

    @Nullable
    @Override
    public V get(K key) {
        // null also comes back for a key that was mapped to null.
        return mMap.get(key);
    }

    @NonNull
    @Override
    public ReadOnlyArray<K> keys() {
        // A new array is built from the key set on every call, in HashMap iteration order.
        return new ReadOnlyArray<K>(mMap.keySet());
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another ReadOnlyHashMap with equal entries, never to other ReadOnlyMap
        // implementations.
        return (o instanceof ReadOnlyHashMap) && mMap.equals(((ReadOnlyHashMap<?, ?>) o).mMap);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return mMap.toString();
    }
}
