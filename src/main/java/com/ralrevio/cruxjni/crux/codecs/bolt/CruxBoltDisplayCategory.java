/*
 * Lists display category ids as int constants with a source-retained IntDef for lint, and declares
 * native helpers that name categories or fill category, definition and sub-category lists.
 * toString is the only Java-side logic, and it falls back to "NULL" when debug_name returns null.
 * The other natives return void and take long arguments for their outputs, so their results never
 * come back as Java values.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltDisplayCategory {

    /**
     * @return the debug string for the given CruxBoltDisplayCategory.
     */
    public static String toString(int category) {
        // Never returns null: a null name from native code becomes the text "NULL".
        final String debug_string = debug_name(category);
        return debug_string == null ? "NULL" : debug_string;
    }

    //
    // CPP Helpers
    //

    public static native String debug_name(int category);

    /**
     * Returns nothing to Java; its only output argument is the long out_ptr, so any result must be
     * read through that value by the caller.
     */
    public static native void debug_all_categories(final long out_ptr);

    public static native void debug_all_defn_types(int category, final long out_ptr);

    /**
     * start and num_return are plain ints passed through unchanged, so no paging bounds are
     * checked on the Java side.
     */
    public static native void get_categories(int selector, long out_types, int start, int num_return, int out_return_size, long out_ptr);

    public static native void get_defn_types(int selector, int category, long out_defs, int start, int num_return, int out_return_size, long out_ptr);

    public static native void get_sub_categories(int selector, int sub_category, long out_sub_category, int start, int num_return, int out_return_size, long out_ptr);


    //////////////////////////////////////////////////////////////////////
    // Enum
    //////////////////////////////////////////////////////////////////////

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            NONE,

            SPEED,
            DISTANCE,
            MAP,
            TIME,
            CLIMBING,
            WEATHER,

            HEART_RATE,
            CADENCE,
            CALORIES,
            POWER,

            MUSCLE_OXYGEN,
            GEAR_SELECTION,

            TYRE_PRESSURE,

            WORKOUT,

            KICKR,

            BATTERY,
            POWER_GENERAL,
            POWER_BALANCE,
            POWER_AVG_OVER_TIME,
            POWER_MAX_OVER_TIME,
            POWER_TORQUE,
            POWER_ZONES,
            POWER_FTP,
            POWER_PEDALING,

            SWIMMING,
            LEV,
            MULTISPORT,
            RUN_DYNAMICS,
            RUN_POWER_DYNAMICS,
    })
    public @interface CruxBoltDisplayCategoryEnum {
    }

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////

    public final static int SPEED = 0;
    public final static int DISTANCE = 1;
    public final static int MAP = 2;
    public final static int TIME = 3;
    public final static int CLIMBING = 4;
    public final static int WEATHER = 5;

    /**
     * Numbering does not follow IntDef order: CADENCE is 6 and HEART_RATE 7 although the
     * annotation lists HEART_RATE first, and 11 to 13 and 15 to 18 are declared further down.
     */
    public final static int CADENCE = 6;
    public final static int HEART_RATE = 7;
    public final static int CALORIES = 8;
    public final static int POWER = 9;

    public final static int ROUTE_TARGET = 10;

    public final static int BATTERY = 14;

    public final static int POWER_GENERAL = 19;
    public final static int POWER_BALANCE = 20;
    public final static int POWER_AVG_OVER_TIME = 21;
    public final static int POWER_MAX_OVER_TIME = 22;
    public final static int POWER_TORQUE = 23;
    public final static int POWER_ZONES = 24;
    public final static int POWER_FTP = 25;
    public final static int POWER_PEDALING = 26;

    public final static int SWIMMING = 27;
    public final static int LEV = 28;
    public final static int MULTISPORT = 29;
    public final static int RUN_DYNAMICS = 30;
    public final static int RUN_POWER_DYNAMICS = 31;

    public final static int MUSCLE_OXYGEN = 13;
    public final static int GEAR_SELECTION = 12;
    public final static int TYRE_PRESSURE = 18;
    public final static int WORKOUT = 15;
    public final static int KICKR = 11;

    public final static int STRAVA = 16;
    public final static int PLANNED_WORKOUTS = 17;

    /**
     * NONE is 255, far outside the 0 to 31 range that the other ids fill without gaps, so a loop
     * over category values must not expect NONE right after the last one.
     */
    public final static int NONE = 255;

}
