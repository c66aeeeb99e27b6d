/*
 * Maps each averaging mode to its native code and back; the reverse lookup is filled once when the
 * class loads.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * How the values of a data type are combined over a period. The codes are the native ones
 * (cruxjni CruxAvgType).
 */
public enum CruxAvgType {

    /**
     * The order here sets VALUES and ordinal(), not the codes, which come from the native class.
     */
    AVG(com.ralrevio.cruxjni.crux.utility.CruxAvgType.AVG),
    MAX(com.ralrevio.cruxjni.crux.utility.CruxAvgType.MAX),
    MIN(com.ralrevio.cruxjni.crux.utility.CruxAvgType.MIN),
    RANGE(com.ralrevio.cruxjni.crux.utility.CruxAvgType.RANGE),
    ACCUM(com.ralrevio.cruxjni.crux.utility.CruxAvgType.ACCUM),
    ACCUM_OVER_TIME(com.ralrevio.cruxjni.crux.utility.CruxAvgType.ACCUM_OVER_TIME),
    LAST(com.ralrevio.cruxjni.crux.utility.CruxAvgType.LAST),
    FIRST(com.ralrevio.cruxjni.crux.utility.CruxAvgType.FIRST),
    ACCUM_PLUS_TIME(com.ralrevio.cruxjni.crux.utility.CruxAvgType.ACCUM_PLUS_TIME);

    /**
     * Cached, because values() builds a new array on every call.
     */
    public static final CruxAvgType[] VALUES = values();

    /**
     * Filled in the static block below, which runs after all constants exist; if two constants
     * shared a code, the later one would win.
     */
    private static final SparseArray<CruxAvgType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (CruxAvgType cruxAvgType : VALUES) {
            CODE_LOOKUP.put(cruxAvgType.code, cruxAvgType);
        }
    }

    private final int code;

    CruxAvgType(int code) {
        this.code = code;
    }

    /**
     * @return the avg type with the native code, or null for an unknown code (NONE included)
     */
    @Nullable
    public static CruxAvgType fromCode(int code) {
        // SparseArray.get returns null for an absent key, so an unknown code gives null rather
        // than an exception.
        return CODE_LOOKUP.get(code);
    }

    public int getCode() {
        return code;
    }

    public boolean isFirst() {
        return this == FIRST;
    }

    public boolean isLast() {
        return this == LAST;
    }
}
