/*
 * Defines integer codes for workout data types and static native functions that classify these
 * codes and relate them to one another. A caller passes one of the constants below to a native
 * method and gets back a boolean, a count, a debug name or another code from the same set. The
 * static toString wraps the native debug-string call and adds a fallback. The class holds no
 * state. Every native method needs its JNI library loaded in the process before the first call, or
 * the JVM throws UnsatisfiedLinkError.
 */
package com.ralrevio.cruxjni.crux.data_types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// @formatter:off
public class CruxDataType {
    /**
     * Each constant is a compile-time constant, so javac copies its value into any class that
     * reads it; after changing a value, recompile those callers too. The ints are passed to the
     * native methods unchanged, so each value only works if the native side uses the same number.
     * Numbering starts at 0, which makes CADENCE_BIKE, not NONE, the value of an int field that
     * was never set.
     */
    public static final int CADENCE_BIKE = 0;
    public static final int DISTANCE_BIKE = 1;
    public static final int POWER_BIKE = 2;
    public static final int SPEED_BIKE = 3;
    public static final int CALORIE_RATE = 4;
    public static final int CALORIES = 5;
    public static final int ASCENT_BAROM = 6;
    public static final int ELEVATION_BAROM = 7;
    public static final int GRADE_BAROM = 8;
    public static final int ASCENT_GPS = 9;
    public static final int DISTANCE_GPS = 10;
    public static final int ELEVATION_GPS = 11;
    public static final int GRADE_GPS = 12;
    public static final int LAT_GPS = 13;
    public static final int LON_GPS = 14;
    public static final int SPEED_GPS = 15;
    public static final int HEART_BEATS = 16;
    public static final int HEARTRATE = 17;
    public static final int MA_GCT_MS = 18;
    public static final int MA_SMOOTHNESS = 19;
    public static final int MA_VERT_OCS_CM = 20;
    public static final int NIKE_FUEL = 21;
    public static final int NIKE_FUEL_RATE = 22;
    public static final int CADENCE_RUN = 23;
    public static final int DISTANCE_RUN = 24;
    public static final int SPEED_RUN = 25;
    public static final int STRIDES = 26;
    public static final int TEMPERATURE = 27;
    public static final int DURATION_ACTIVE = 28;
    public static final int ASCENT = 29;
    public static final int LAP_INDEX = 30;
    /**
     * Value 31 is skipped here, so code that treats the codes as a dense 0..N range will meet
     * numbers with no constant.
     */
    public static final int DURATION_TOTAL = 32;
    public static final int HOR_ACC_GPS = 33;
    public static final int VER_ACC_GPS = 34;
    public static final int CRANK_REVS = 35;
    public static final int DISTANCE = 36;
    public static final int ELEVATION = 37;
    public static final int GRADE = 38;
    /**
     * SPEED sits apart from SPEED_BIKE (3), SPEED_GPS (15) and SPEED_RUN (25). Any link between
     * them comes only from the native get_generic_type and get_parent_type, never from the
     * numbers.
     */
    public static final int SPEED = 39;
    public static final int WORK_BIKE = 40;
    public static final int DURATION_PAUSED = 41;
    public static final int TIME = 42;
    public static final int CADENCE = 43;
    public static final int DESCENT = 44;
    public static final int DESCENT_BAROM = 45;
    public static final int DESCENT_GPS = 46;
    public static final int HEADING_GPS = 47;
    public static final int BATTERY_LOCAL = 48;
    public static final int INTERVAL_INDEX = 49;
    public static final int TIZ_HR1 = 50;
    public static final int TIZ_HR2 = 51;
    public static final int TIZ_HR3 = 52;
    public static final int TIZ_HR4 = 53;
    public static final int TIZ_HR5 = 54;
    public static final int TIZ_HR_BURN = 55;
    public static final int TIZ_HR_BURST = 56;
    public static final int HEARTRATE_ZONE = 57;
    public static final int BB_ZONE = 58;
    public static final int HEARTRATE_PERC = 59;
    /**
     * Values 60 and 61 are skipped before VERT_SPEED.
     */
    public static final int VERT_SPEED = 62;
    public static final int VERT_SPEED_GPS = 63;
    public static final int VERT_SPEED_BAROM = 64;
    public static final int POWER_TO_WEIGHT = 65;
    public static final int POWER = 66;
    public static final int WORK = 67;
    public static final int REVS = 68;
    public static final int POWER_BIKE_NP = 69;
    public static final int POWER_BIKE_IF = 70;
    public static final int POWER_BIKE_TSS = 71;
    public static final int PWR_ZONE = 72;
    public static final int SPD_ZONE = 73;
    public static final int BATTERY_REMOTE = 74;
    public static final int POWER_BIKE_LR_BALANCE = 75;
    public static final int POWER_BIKE_LEFT_PERC = 76;
    public static final int POWER_BIKE_RIGHT_PERC = 77;
    public static final int POWER_BIKE_LEFT = 78;
    public static final int POWER_BIKE_RIGHT = 79;
    public static final int KICKR_ERG = 80;
    public static final int KICKR_LVL = 81;
    public static final int KICKR_RES = 82;
    public static final int KICKR_MODE = 83;
    public static final int PRESSURE_BAROM = 84;
    public static final int ACCEL_X = 85;
    public static final int ACCEL_Y = 86;
    public static final int ACCEL_Z = 87;
    public static final int LAT = 88;
    public static final int LON = 89;
    public static final int HOR_ACC = 90;
    public static final int HEADING = 91;
    public static final int LAT_ROUTE = 92;
    public static final int LON_ROUTE = 93;
    public static final int HOR_ACC_ROUTE = 94;
    public static final int HEADING_ROUTE = 95;
    public static final int ELEVATION_ROUTE = 96;
    public static final int GRADE_ROUTE = 97;
    public static final int ASCENT_ROUTE = 98;
    public static final int DESCENT_ROUTE = 99;
    public static final int VERT_SPEED_ROUTE = 100;
    public static final int WORKOUT_TYPE = 101;
    /**
     * Values 102 and 103 are skipped. Further gaps at 107, 109 and 113 through 123 mean GEAR_* and
     * POWER_03S onward are not adjacent to WORKOUT_TYPE.
     */
    public static final int TORQUE_BIKE = 104;
    public static final int HEMOGLOBIN_TOTAL_CONCENTRATION = 105;
    public static final int HEMOGLOBIN_SATURATED_PERCENT = 106;
    public static final int GEAR_INDEX_FRONT = 108;
    public static final int GEAR_COUNT_FRONT = 110;
    public static final int GEAR_INDEX_REAR = 111;
    public static final int GEAR_COUNT_REAR = 112;
    /**
     * The POWER_* window constants run 124 to 132 in order. The codes that follow them in the
     * source (154 to 158) are larger than the LR_BALANCE and TORQUE block (133 to 153) declared
     * after, so the source order is not the numeric order.
     */
    public static final int POWER_03S = 124;
    public static final int POWER_05S = 125;
    public static final int POWER_20S = 126;
    public static final int POWER_30S = 127;
    public static final int POWER_60S = 128;
    public static final int POWER_05M = 129;
    public static final int POWER_20M = 130;
    public static final int POWER_30M = 131;
    public static final int POWER_60M = 132;
    public static final int TARGET_POWER = 154;
    public static final int TARGET_SPEED = 155;
    public static final int ROUTE_DISTANCE_NEXT_COURSE_POINT = 156;
    public static final int ROUTE_DISTANCE_REMAINING = 157;
    public static final int POWER_BIKE_PERCENT_FTP = 158;
    /**
     * These 133 to 140 codes fill the range just above POWER_60M (132), even though they appear
     * after POWER_BIKE_PERCENT_FTP (158).
     */
    public static final int POWER_BIKE_LR_BALANCE_03S = 133;
    public static final int POWER_BIKE_LR_BALANCE_05S = 134;
    public static final int POWER_BIKE_LR_BALANCE_20S = 135;
    public static final int POWER_BIKE_LR_BALANCE_30S = 136;
    public static final int TORQUE_BIKE_03S = 137;
    public static final int TORQUE_BIKE_05S = 138;
    public static final int TORQUE_BIKE_20S = 139;
    public static final int TORQUE_BIKE_30S = 140;
    public static final int SEGMENT_DURATION_ACTIVE = 141;
    public static final int SEGMENT_AHEAD_BEHIND_TIME = 142;
    public static final int SEGMENT_DURATION_TARGET = 143;
    public static final int SEGMENT_DISTANCE_REMAINING = 144;
    public static final int SEGMENT_DURATION_ESTIMATED = 145;
    public static final int TIZ_PWR1 = 146;
    public static final int TIZ_PWR2 = 147;
    public static final int TIZ_PWR3 = 148;
    public static final int TIZ_PWR4 = 149;
    public static final int TIZ_PWR5 = 150;
    public static final int TIZ_PWR6 = 151;
    public static final int TIZ_PWR7 = 152;
    public static final int TIZ_PWR8 = 153;
    public static final int POWER_BIKE_03S_PERCENT_FTP = 159;
    public static final int POWER_BIKE_05S_PERCENT_FTP = 160;
    public static final int POWER_BIKE_20S_PERCENT_FTP = 161;
    public static final int POWER_BIKE_30S_PERCENT_FTP = 162;
    public static final int POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED = 163;
    public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LEFT = 164;
    public static final int POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT = 165;
    public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT = 166;
    public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT = 167;
    public static final int STRAVA_SUFFER_SCORE = 168;
    public static final int MA_SMOOTHNESS_X = 169;
    public static final int MA_SMOOTHNESS_Y = 170;
    public static final int MA_SMOOTHNESS_Z = 171;
    public static final int PLAN_TARGET_POWER_LO = 172;
    public static final int PLAN_TARGET_POWER_HI = 173;
    public static final int PLAN_TARGET_CADENCE_LO = 174;
    public static final int PLAN_TARGET_CADENCE_HI = 175;
    public static final int PLAN_TARGET_HEARTRATE_LO = 176;
    public static final int PLAN_TARGET_HEARTRATE_HI = 177;
    public static final int PLAN_INTERVAL_DURATION_REMAINING = 178;
    public static final int PLAN_WORKOUT_DURATION_REMAINING = 179;
    public static final int PLAN_INTERVAL_INDEX = 180;
    public static final int PLAN_INTERVAL_COUNT = 181;
    public static final int PLAN_INTERVAL_DURATION = 182;
    public static final int PLAN_INTERVAL_DISTANCE_REMAINING = 183;
    public static final int PLAN_INTERVAL_DISTANCE = 184;
    public static final int PLAN_WORKOUT_DURATION = 185;
    public static final int PLAN_WORKOUT_DISTANCE = 186;
    public static final int PLAN_WORKOUT_DISTANCE_REMAINING = 187;
    public static final int LENGTH_ACTIVE_INDEX = 188;
    public static final int SWIM_STROKE_RATE = 189;
    public static final int SWIM_STROKES = 190;
    public static final int POWER_BIKE_VI = 192;
    /**
     * NONE is 193, a code inside the range like any other, so a test for "no type" has to compare
     * with NONE, not with 0 or a negative number.
     */
    public static final int NONE = 193;
    public static final int GAP = 194;
    public static final int TYRE_PRESSURE_FRONT = 195;
    public static final int TYRE_PRESSURE_REAR = 196;
    public static final int TYRE_PRESSURE_FRONT_OK = 197;
    public static final int TYRE_PRESSURE_REAR_OK = 198;
    public static final int RELATIVE_EFFORT = 199;
    public static final int PIONEER_PM_EFFICIENCY = 200;
    public static final int GLUCOSE = 201;
    public static final int WORKOUT_STATE = 202;
    /**
     * LENGTH_IDLE_INDEX takes 191, the gap left between SWIM_STROKES (190) and POWER_BIKE_VI
     * (192). Value 203 is still skipped before SESSION_INDEX (204).
     */
    public static final int LENGTH_IDLE_INDEX = 191;
    public static final int SESSION_INDEX = 204;
    public static final int LENGTH_INDEX = 205;
    public static final int DURATION_SWIM_ACTIVE = 206;
    public static final int DURATION_SWIM_IDLE = 207;
    public static final int DISTANCE_SWIM = 208;
    public static final int LEV_TRAVEL_ASSIST_LEVEL = 209;
    public static final int LEV_REMAINING_RANGE_M = 210;
    public static final int LEV_BATTERY_0_PERC = 211;
    public static final int LEV_BATTERY_1_PERC = 212;
    public static final int TIZ_TAL_1 = 213;
    public static final int TIZ_TAL_2 = 214;
    public static final int TIZ_TAL_3 = 215;
    public static final int TIZ_TAL_4 = 216;
    public static final int TIZ_TAL_5 = 217;
    public static final int TIZ_TAL_6 = 218;
    public static final int TIZ_TAL_7 = 219;
    public static final int TIZ_TAL_8 = 220;
    public static final int SPEED_SWIM = 221;
    public static final int SUMMARY_CLOUD_ID = 222;
    public static final int BATTERY_WATCH = 223;
    public static final int CALORIE_RATE_HR = 224;
    public static final int CALORIE_RATE_PWR = 225;
    public static final int CALORIES_HR = 226;
    public static final int CALORIES_PWR = 227;
    public static final int CALORIE_RATE_WATCH = 228;
    public static final int CALORIES_WATCH = 229;
    public static final int GPS_TIME = 230;
    public static final int PLAN_TARGET_PERCENT_FTP_LO = 231;
    public static final int PLAN_TARGET_PERCENT_FTP_HI = 232;
    public static final int PLAN_TARGET_SPEED_LO = 233;
    public static final int PLAN_TARGET_SPEED_HI = 234;
    public static final int PLAN_TARGET_RPE_LO = 235;
    public static final int PLAN_TARGET_RPE_HI = 236;
    public static final int PLAN_WORKOUT_DURATION_PROGRESS = 237;
    public static final int PLAN_WORKOUT_DISTANCE_PROGRESS = 238;
    public static final int WORK_REST_INTERVAL_DURATION = 239;
    public static final int WORK_REST_INTERVAL_DURATION_REMAINING = 240;
    public static final int WORK_REST_INTERVAL_DISTANCE = 241;
    public static final int WORK_REST_INTERVAL_DISTANCE_REMAINING = 242;
    public static final int WORK_REST_STATE = 243;
    public static final int WORK_REST_TYPE = 244;
    public static final int GLUCOSE_RATE = 245;
    public static final int PLAN_TARGET_4DP_TYPE = 246;
    /**
     * POWER_RUN is 248 and WORK_RUN is 247, so here too the source order differs from the numeric
     * order.
     */
    public static final int POWER_RUN = 248;
    public static final int WORK_RUN = 247;
    public static final int POWER_RUN_PERCENT_CP = 249;
    public static final int POWER_RUN_03S_PERCENT_CP = 250;
    public static final int POWER_RUN_05S_PERCENT_CP = 251;
    public static final int POWER_RUN_20S_PERCENT_CP = 252;
    public static final int POWER_RUN_30S_PERCENT_CP = 253;
    public static final int POWER_RUN_IF = 254;
    public static final int POWER_RUN_VI = 255;
    /**
     * Values 256 to 265 are skipped between POWER_RUN_VI (255) and LEG_SPRING_STIFFNESS (266).
     */
    public static final int LEG_SPRING_STIFFNESS = 266;
    public static final int RUNNING_EFFECTIVENESS = 267;
    public static final int TREADMILL_INCLINE_UP_DOWN = 268;
    public static final int TREADMILL_INCLINE_LEFT_RIGHT = 269;
    /**
     * Value 271 is not used here but by AIR_POWER, declared further down.
     */
    public static final int FORM_POWER = 270;
    public static final int POWER_RUN_NP = 272;
    public static final int POWER_RUN_RSS = 273;
    public static final int HEARTRATE_VARIABILITY = 274;
    public static final int REANALYZER_LAP_MOTION_TYPE = 275;
    public static final int SWIM_STROKE_TYPE = 276;
    /**
     * NEXT_VALUE is 277, one more than the largest other code in this class (SWIM_STROKE_TYPE,
     * 276). If a code is added, keeping that relation depends on updating this line as well.
     */
    public static final int NEXT_VALUE = 277;

    /**
     * AIR_POWER (271) is declared after NEXT_VALUE but lies below it, and it fills the gap between
     * FORM_POWER (270) and POWER_RUN_NP (272).
     */
    public static final int AIR_POWER = 271;

    /**
     * With SOURCE retention the compiler drops the annotation, so it has no effect at run time or
     * in the class file. It has no members and no value list, so it marks which ints are meant to
     * be data type codes but does not check them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxDataTypeEnum {
    }

    /**
     * This static method takes an int, so it overloads Object.toString() rather than overriding
     * it; calling toString() on an instance still gives the default text.
     */
    public static String toString(int type) {
        // The result comes straight from native code, so any value the native side does not
        // recognise is handled there.
        String s = get_debug_string(type);
        // Whenever the native call returns null, this returns the literal "NULL". Callers
        // therefore always get a non-null String, but they cannot tell an unknown type from one
        // the native side reports as null.
        return s != null ? s : "NULL";
    }

    /**
     * Check if \p type is accumulative see get_accum_type() &lt;br&gt;
     */
    public static native boolean is_accum_type(@CruxDataTypeEnum int type);

    /**
     * Check if \p type is a rate see get_rate_type() &lt;br&gt;
     */
    public static native boolean is_rate_type(@CruxDataTypeEnum int type);

    /**
     * Returns the accumulative type of \p type if \p type is a rate type &lt;br&gt;
     */
    public static native @CruxDataTypeEnum
    int get_accum_type(@CruxDataTypeEnum int type);

    /**
     * Returns the rate type of \p type if \p type is an accumulative type &lt;br&gt;
     */
    public static native @CruxDataTypeEnum
    int get_rate_type(@CruxDataTypeEnum int type);

    /**
     * For the provided \p type returns corresponding generic type. &lt;br&gt;
     */
    public static native @CruxDataTypeEnum
    int get_generic_type(@CruxDataTypeEnum int type);

    /**
     * Returns true if generic type for the provided \p type is supported by the platform. &lt;br&gt;
     */
    public static native boolean get_generic_type_is_supported(@CruxDataTypeEnum int type);

    /**
     * The index is a long, matching the long returned by get_rate_type_count. A loop that walks
     * these entries by that count needs a long counter, or it narrows the value. Which indices are
     * valid is decided on the native side.
     */
    public static native @CruxDataTypeEnum
    int get_accum_type_at_index(long index);

    /**
     * Like get_accum_type_at_index, this reads from a list kept on the native side by a long index
     * rather than by a type code.
     */
    public static native @CruxDataTypeEnum
    int get_rate_type_at_index(long index);

    /**
     * Returns a long rather than an int, so a caller that stores it in an int has to narrow it
     * explicitly.
     */
    public static native long get_rate_type_count();

    /**
     * Returns the parent type for the provided \p child_type. &lt;br&gt;
     */
    public static native @CruxDataTypeEnum
    int get_parent_type(@CruxDataTypeEnum int type);

    /**
     * Both the argument and the result are type codes, so the result can be passed straight back
     * into the other methods of this class or compared with the constants such as PWR_ZONE.
     */
    public static native @CruxDataTypeEnum
    int get_pwr_zone(@CruxDataTypeEnum int type);

    /**
     * Mirrors get_pwr_zone. The result is a code from this class, not a zone number.
     */
    public static native @CruxDataTypeEnum
    int get_hr_zone(@CruxDataTypeEnum int type);

    /**
     * This predicate and those that follow take one code and return a boolean. Their membership
     * rules live only in native code, so they cannot be read from the constant names.
     */
    public static native boolean is_cadence(@CruxDataTypeEnum int type);

    /**
     * A caller cannot infer the result from the numbering, because related codes such as
     * DISTANCE_BIKE (1), DISTANCE_GPS (10) and DISTANCE (36) are far apart.
     */
    public static native boolean is_distance(@CruxDataTypeEnum int type);

    public static native boolean is_elevation(@CruxDataTypeEnum int type);

    /**
     * POWER_* codes are spread over several ranges, for example 2, 66, 69 to 71 and 124 to 132, so
     * a range check in Java would not match what this returns.
     */
    public static native boolean is_power(@CruxDataTypeEnum int type);

    public static native boolean is_speed(@CruxDataTypeEnum int type);

    public static native boolean is_work(@CruxDataTypeEnum int type);

    public static native boolean is_revs(@CruxDataTypeEnum int type);

    /**
     * The PLAN_* codes are not one contiguous block either; 172 to 187 and 231 to 238 are split,
     * and 246 is on its own, so this native check is how to test for them.
     */
    public static native boolean is_plan(@CruxDataTypeEnum int type);

    /**
     * The WORK_REST_* codes occupy 239 to 244 in this class.
     */
    public static native boolean is_work_rest(@CruxDataTypeEnum int type);

    /**
     * avg_type is a plain int without the CruxDataTypeEnum marker, so it is not declared as a code
     * from this class; its meaning and range are set by native code.
     */
    public static native boolean supports_avg_type(@CruxDataTypeEnum int type,
                                                   int avg_type);

    /**
     * May return null, which is why toString adds a fallback. Use toString when a non-null String
     * is required.
     */
    public static native String get_debug_string(@CruxDataTypeEnum int type);
}
