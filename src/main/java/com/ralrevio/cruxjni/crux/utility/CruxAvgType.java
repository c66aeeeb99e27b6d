/*
 * Defines averaging-mode codes as int constants, with NONE set apart at 255. It turns a code into
 * a debug name through the native get_debug_string.
 */
package com.ralrevio.cruxjni.crux.utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAvgType {

    public static final int AVG = 0;
    public static final int MAX = 1;
    public static final int MIN = 2;
    public static final int RANGE = 3;
    public static final int ACCUM = 4;
    public static final int ACCUM_OVER_TIME = 5;
    public static final int LAST = 6;
    public static final int FIRST = 7;
    public static final int ACCUM_PLUS_TIME = 8;
    public static final int NONE = 255;

    public static String toString(int crux_avg_type) {
        String ret = get_debug_string(crux_avg_type);
        // A null from the native lookup becomes the literal "NULL", so callers can log or
        // concatenate the result without a null check.
        return ret != null ? ret : "NULL";
    }

    /**
     * A source-only marker for int parameters that hold these codes; the compiler drops it, and it
     * enforces nothing itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAvgTypeEnum{}
    
    public  native static String    get_debug_string                (int crux_avg_type);
        
}
