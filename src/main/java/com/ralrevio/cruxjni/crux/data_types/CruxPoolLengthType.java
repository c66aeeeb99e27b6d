/*
 * Pool-length codes for lint-checked int parameters, with native lookups that tell whether a code
 * is metric, give its length as a float in meters, and map a length in centimeters back to a code.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Distance of a pool type */
public class CruxPoolLengthType {
    public static final int _25M = 0;
    public static final int _50M = 1;
    public static final int _33_1_3M = 2;

    public static final int _25YD = 3;
    public static final int _33_1_3YD = 4;

    public static final int CUSTOM_M = 5;
    public static final int CUSTOM_YD = 6;

    public static final int LENGTH = 8;

    public static final int _50YD = 7;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({_25M, _50M, _33_1_3M, _25YD, _33_1_3YD, CUSTOM_M, CUSTOM_YD, _50YD, LENGTH})
    public @interface CruxPoolLengthTypeEnum {
    }

    public static native boolean is_metric(@CruxPoolLengthTypeEnum int pool_length_type);

    public static native float get_pool_length_m(@CruxPoolLengthTypeEnum int pool_length_type);

    /**
     * Input is in centimeters, so a 25 m pool is passed as 2500 and a 25 yd pool as 2286 (25 ×
     * 91.44 cm).
     */
    public static native
    @CruxPoolLengthTypeEnum
    int get_pool_length_type_from_pool_length_cm(int cm);
}
