/*
 * Trainer control-mode codes for lint-checked int parameters, with a native debug-string lookup
 * that toString wraps so it never returns null.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Trainer control modes */
public class CruxTrainerMode {
    /**
     * NONE is 0, so an int field left at its default means no mode rather than a real one.
     */
    public static final int NONE = 0;
    public static final int LEVEL = 1;
    public static final int ERG = 2;
    public static final int SIM = 3;
    public static final int RESISTANCE = 4;
    public static final int FTP = 5;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, LEVEL, ERG, SIM, RESISTANCE, FTP})
    public @interface CruxTrainerModeEnum {
    }

    /**
     * Substitutes the literal "NULL" when the native lookup returns null, so callers can log or
     * concatenate the result without a null check.
     */
    public static String toString(@CruxTrainerModeEnum int mode) {
        String val = get_debug_string(mode);
        return (val == null) ? "NULL" : val;
    }

    public native static String get_debug_string(@CruxTrainerMode.CruxTrainerModeEnum int mode);
}
