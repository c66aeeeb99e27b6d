package com.ralrevio.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A map that can be read but not changed.
 */
public interface ReadOnlyMap<K, V> {

    /**
     * @return the value for key, or null when absent
     */
    @Nullable
    V get(K key);

    /**
     * @return the keys, in no particular order
     */
    @NonNull
    ReadOnlyArray<K> keys();
}
