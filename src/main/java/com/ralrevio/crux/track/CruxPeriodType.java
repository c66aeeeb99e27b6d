/*
 * Maps each period type to its native integer code and back. A static SparseArray, filled once
 * from every constant, answers code lookups. Codes must stay unique, since a later constant with
 * the same code would overwrite an earlier one in the lookup.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The kinds of period values are kept for. The codes are the native ones (cruxjni
 * CruxPeriodType): they skip 2 and 3.
 */
public enum CruxPeriodType {

    SESSION(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.SESSION),
    LAP(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.LAP),
    TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.TOTAL),
    LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.LENGTH),
    DAY(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.DAY),
    WORKOUT(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.WORKOUT),
    TOTAL_X_MIN(com.ralrevio.cruxjni.crux.data_types.CruxPeriodType.TOTAL_X_MIN);

    /**
     * Built once so that loops need not copy the fresh array that values() returns on each call.
     */
    public static final CruxPeriodType[] VALUES = values();

    private static final SparseArray<CruxPeriodType> CODE_LOOKUP = new SparseArray<>();

    static {
        // Enum constants are built before this static block runs, so every code is already set
        // when the lookup is filled.
        for (CruxPeriodType cruxPeriodType : VALUES) {
            CODE_LOOKUP.put(cruxPeriodType.code, cruxPeriodType);
        }
    }

    private final int code;

    CruxPeriodType(int code) {
        this.code = code;
    }

    /**
     * @return the period type with the native code, or null for an unknown code (NONE included)
     */
    @Nullable
    public static CruxPeriodType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    /**
     * @return the name of the period type with the code, "UNKNOWN_" and the code for an unknown one
     */
    @NonNull
    public static String toString(int code) {
        final CruxPeriodType cruxPeriodType = fromCode(code);
        // Never returns null: any unmapped code c yields "UNKNOWN_" followed by c, which makes it
        // usable directly in log messages.
        return cruxPeriodType != null ? cruxPeriodType.name() : "UNKNOWN_" + code;
    }

    public int getCode() {
        return code;
    }

    public boolean isWorkout() {
        return this == WORKOUT;
    }
}
