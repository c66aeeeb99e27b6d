/*
 * Defines int codes for the 4dp types, with the four types numbered 0 to 3 and NONE set to 255,
 * and names any code through a native lookup.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlan4dpType {

    @Retention (RetentionPolicy.SOURCE)
    public @interface CruxPlan4dpTypeEnum {}

    public static final int NONE = 255;
    public static final int _5SEC_NP = 0;
    public static final int _1MIN_AC = 1;
    public static final int _5MIN_MAP = 2;
    public static final int _20MIN_FTP = 3;

    /** Returns an englishName describing the given value. */
    public static String toString(int v) {
        // A null from the native lookup becomes the literal "NULL", so this method never returns
        // null.
        String str = to_string(v);
        return str == null ? "NULL" : str;
    }

    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native String to_string(int v);
}
