/*
 * Lists the segment providers, each with an integer code and a string key that must be unique. A
 * static block builds the lookup tables and checks uniqueness, and the static methods map a code,
 * a key or a share site type back to a provider, returning null when there is no match.
 */
package com.ralrevio.support.segments;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ralrevio.support.share.ShareSiteType;

import java.util.HashMap;
import java.util.Map;

public enum StdSegmentProviderType {

    STRAVA(0, "STRAVA");

    /**
     * values() clones its array on every call, so the array is kept once here.
     */
    public static final StdSegmentProviderType[] VALUES = StdSegmentProviderType.values();

    // ///////////////////////////////////////////////////////////////////////////
    // static
    // ///////////////////////////////////////////////////////////////////////////

    private static SparseArray<StdSegmentProviderType> CODE_LOOKUP = new SparseArray<>();

    private static Map<String, StdSegmentProviderType> KEY_LOOKUP = new HashMap<>();

    static {
        // A duplicate key or code throws AssertionError while the class initializes, so the enum
        // can't be used at all.
        for (StdSegmentProviderType value : VALUES) {
            if (KEY_LOOKUP.put(value.key, value) != null)
                throw new AssertionError("Non unique key");
            if (CODE_LOOKUP.indexOfKey(value.code) >= 0)
                throw new AssertionError("Non unique code " + value.code);
            CODE_LOOKUP.put(value.code, value);
        }
    }

    public static StdSegmentProviderType fromShareSiteType(@NonNull ShareSiteType t) {
        switch (t) {
            case STRAVA:
                return STRAVA;
            default:
                // Any share site other than STRAVA has no segment provider and yields null.
                return null;
        }
    }

    public static StdSegmentProviderType fromCode(int code) {
        // SparseArray.get returns null for an unknown code.
        return CODE_LOOKUP.get(code);
    }

    public static StdSegmentProviderType fromKey(String key) {
        // The mixed-case spelling "Strava" is also accepted. Other keys must match exactly, and a
        // null key throws NullPointerException.
        if (key.equals("Strava"))
            return STRAVA;
        return KEY_LOOKUP.get(key);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // instance
    // ///////////////////////////////////////////////////////////////////////////

    private final int code;

    private final String key;

    StdSegmentProviderType(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }
}
