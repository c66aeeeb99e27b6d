/*
 * Gates connector features behind keys. enable looks a key up in the fixed ISSUED_KEYS table and
 * adds its feature numbers to a process-wide set, and isEnabled checks that set. Features are only
 * ever added, so an enabled feature stays enabled for the life of the process, and enabling the
 * same key twice changes nothing.
 */
package com.ralrevio.connector.util;

import com.ralrevio.common.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Licensed features of the connector, by number (e.g. 0 admin confirmed connection, 16 ELEMNT
 * devices). The app unlocks features by passing its feature keys to {@link #enable(String)}; a key
 * unlocks the features it was issued for. A feature no key has unlocked stays disabled.
 * <p>
 * The table of issued keys is the maker's and is not part of this repository, so it holds no
 * entries here: keys that are not in it unlock nothing, and this class makes none.
 */
public final class Features {

    private static final String TAG = "Features";

    /**
     * Issued key to the features it unlocks.
     */
    private static final Map<String, int[]> ISSUED_KEYS = Collections.unmodifiableMap(new HashMap<String, int[]>());

    /**
     * Shared by all callers and guarded by synchronizing on the set itself. ISSUED_KEYS needs no
     * lock because it is unmodifiable.
     */
    private static final Set<Integer> sEnabled = new HashSet<>();

    private Features() {
    }

    /**
     * Unlocks the features of an issued key.
     *
     * @return true if the key is an issued one.
     */
    public static boolean enable(String key) {
        // A null key is never looked up; it is treated like a key that was not issued.
        final int[] features = key != null ? ISSUED_KEYS.get(key) : null;
        if (features == null) {
            Log.w(TAG, "enable key not issued", key);
            return false;
        }
        synchronized (sEnabled) {
            for (int feature : features) {
                sEnabled.add(feature);
            }
        }
        Log.i(TAG, "enable", features.length, "features");
        return true;
    }

    /**
     * @return true if a key has unlocked that feature.
     */
    public static boolean isEnabled(int feature) {
        synchronized (sEnabled) {
            return sEnabled.contains(feature);
        }
    }
}
