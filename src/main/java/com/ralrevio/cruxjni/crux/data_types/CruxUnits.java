/*
 * Unit codes attached to measured values, checked by lint through the source-only CruxUnitsEnum
 * annotation, with a native debug-string lookup that toString wraps so it never yields null. The
 * codes lie between 0 and 51 but are declared out of numeric order, so read each value rather than
 * assuming position. The annotation is discarded after compiling, so nothing stops an unlisted int
 * from reaching the native call at run time.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** indicates what units a particular value is measured in */
public class CruxUnits {

    /**
     * Joules and kilojoules exist in both mechanical and metabolic forms with different codes:
     * mechanical kilojoules are 28 while metabolic kilojoules are 2, so choose by what the value
     * measures.
     */
    public static final int MECHANICAL_JOULES = 1;
    public static final int MECHANICAL_KJOULES = 28;
    public static final int MECHANICAL_WATTS = 4;

    /**
     * METABOLIC_CAL is 0, so an int field left at its default reads as calories rather than NONE
     * (7) or UNKNOWN (37).
     */
    public static final int METABOLIC_CAL = 0;
    public static final int METABOLIC_CAL_PER_HR = 3;
    public static final int METABOLIC_KJOULES = 2;
    public static final int METABOLIC_KJOULES_PER_HR = 5;

    public static final int ACCEL_M_S_S = 9;

    public static final int PRESSURE_N_M2 = 8;

    /**
     * NONE (7) and UNKNOWN (37) are separate codes and cannot be compared as one.
     */
    public static final int NONE = 7;

    public static final int PERCENT = 10;

    public static final int KM = 11;
    public static final int MI = 12;
    public static final int KPH = 13;
    public static final int MPH = 14;
    public static final int BPM = 15;
    public static final int RPM = 16;

    public static final int DEGREES = 17;
    public static final int TEMP_DEGC = 18;
    public static final int TEMP_DEGF = 19;

    public static final int METERS = 20;
    public static final int FEET = 21;

    public static final int METERS_PER_MIN = 22;
    public static final int FEET_PER_MIN = 23;

    public static final int STRIDES_PER_MIN = 24;

    public static final int NIKE_FUEL_PTS = 25;
    public static final int NIKE_FUEL_PTS_PER_MIN = 26;

    public static final int NEWTON_METERS = 27;

    public static final int GRAMS_PER_DECILITER = 29;

    public static final int METERS_PER_HR = 30;

    public static final int MIN_PER_KM = 31;
    public static final int MIN_PER_MI = 32;

    public static final int CM = 33;
    public static final int KG = 34;
    public static final int LBS = 35;

    public static final int MPS = 36;
    public static final int UNKNOWN = 37;

    public static final int STRIDES = 38;
    public static final int STEPS = 39;

    public static final int PRESSURE_PSI = 40;
    public static final int STEPS_PER_MIN = 41;
    public static final int MILLISECONDS = 42;

    public static final int MG_PER_DL = 43;
    public static final int MIN_PER_100M = 44;

    public static final int YD = 46;

    public static final int STROKES_PER_MIN = 47;
    public static final int STROKES = 48;

    public static final int MG_PER_DL_PER_MIN = 49;
    public static final int KILONEWTON_PER_METER = 50;
    public static final int KILOGRAMS_PER_NEWTON = 51;
    /**
     * Declared last but numbered 45, between MIN_PER_100M (44) and YD (46); code 6 has no constant
     * in this class.
     */
    public static final int MIN_PER_100YD = 45;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            MECHANICAL_JOULES,
            MECHANICAL_KJOULES,
            MECHANICAL_WATTS,
            METABOLIC_CAL,
            METABOLIC_CAL_PER_HR,
            METABOLIC_KJOULES,
            METABOLIC_KJOULES_PER_HR,
            ACCEL_M_S_S,
            PRESSURE_N_M2,
            NONE,
            PERCENT,
            KM,
            MI,
            KPH,
            MPH,
            BPM,
            RPM,
            DEGREES,
            TEMP_DEGC,
            TEMP_DEGF,
            METERS,
            FEET,
            METERS_PER_MIN,
            FEET_PER_MIN,
            STRIDES_PER_MIN,
            NIKE_FUEL_PTS,
            NIKE_FUEL_PTS_PER_MIN,
            NEWTON_METERS,
            KILOGRAMS_PER_NEWTON,
            GRAMS_PER_DECILITER,
            METERS_PER_HR,
            MIN_PER_KM,
            MIN_PER_MI,
            CM,
            KG,
            LBS,
            MPS,
            UNKNOWN,
            STRIDES,
            STEPS,
            PRESSURE_PSI,
            STEPS_PER_MIN,
            MILLISECONDS,
            MG_PER_DL,
            YD,
            STROKES_PER_MIN,
            STROKES,
            MG_PER_DL_PER_MIN,
            KILONEWTON_PER_METER,
            MIN_PER_100M,
            MIN_PER_100YD
    })
    public @interface CruxUnitsEnum {
    }

    /**
     * For any unit whose native lookup gives null, the result is the literal "NULL", so callers
     * never receive null.
     */
    public static String toString(@CruxUnitsEnum int unit) {
        String val = debug_string(unit);
        return (val == null) ? "NULL" : val;
    }

    /**
     * Implemented natively through JNI; the Java declaration makes no non-null promise, which is
     * why toString checks the result.
     */
    public native static String debug_string(@CruxUnitsEnum int unit);
}
