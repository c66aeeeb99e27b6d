/*
 * Names the auto-lap modes as int constants and turns a mode into a debug string through native
 * code.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** AutoLap mode. */
@SuppressWarnings({"all", "WeakerAccess", "JniMissingFunction"})
public class CruxAutoLapMode {
    public static final int OFF      = 0;
    public static final int DISTANCE = 1;
    public static final int DURATION = 2;

    @NonNull @IntDef({OFF, DISTANCE, DURATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAutoLapModeEnum {}


    // Replaces a null native result with the literal "NULL", so callers always get a printable
    // string and never null.
    @NonNull public static String toString(@CruxAutoLapModeEnum int mode) {
        String str = get_dbg_str(mode);
        return str != null ? str : "NULL";
    }


    public static native String  get_dbg_str(int mode);
    public static native boolean is_auto_lap(int mode);
}
