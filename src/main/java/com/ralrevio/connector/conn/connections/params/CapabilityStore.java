/*
 * Persists, per connection params id, the names of capabilities a device has shown, in the
 * app-private SharedPreferences file. add merges one name into the stored set, and populate reads
 * the set back into a caller's collection. Both methods are synchronized on the class, so the
 * read-modify-write of one add cannot interleave with another add or a populate in this process.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, per connection params id, the capabilities a device was seen to have, so that they
 * count as possible capabilities of the params on later runs, before the device is connected.
 * Stored in the shared preferences "CapabilityStore" as the set of capability names of each id.
 */
public class CapabilityStore {

    private static final String TAG = "CapabilityStore";

    private static final String PREFS_NAME = "CapabilityStore";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records that the device of these params has the capability.
     *
     * @return true if the capability was not known yet
     */
    public static synchronized boolean add(Context context, ConnectionParams connectionParams, CapabilityType capabilityType) {
        final SharedPreferences prefs = getPrefs(context);
        final String key = connectionParams.getId();
        // The set returned by getStringSet must not be modified in place, so a copy is edited and
        // written back. A key with no record starts from an empty set.
        final Set<String> names = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        // A capability that is already stored returns false without writing anything.
        if (!names.add(capabilityType.name())) {
            return false;
        }
        Log.v(TAG, "add", key, capabilityType);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following populate already sees the new name.
        prefs.edit().putStringSet(key, names).apply();
        return true;
    }

    /**
     * Adds the capabilities recorded for these params to the caller's collection. Names no longer
     * known to CapabilityType are skipped.
     */
    public static synchronized void populate(Context context, ConnectionParams connectionParams,
                                             Collection<CapabilityType> capabilities) {
        // Params with no record leave the collection as it was.
        final Set<String> names = getPrefs(context).getStringSet(connectionParams.getId(), null);
        if (names == null) {
            return;
        }
        for (String name : names) {
            // valueOf throws for a stored name that has no matching constant. That name is logged
            // and skipped, and the remaining names still load.
            try {
                capabilities.add(CapabilityType.valueOf(name));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "populate unknown capability", name);
            }
        }
    }
}
