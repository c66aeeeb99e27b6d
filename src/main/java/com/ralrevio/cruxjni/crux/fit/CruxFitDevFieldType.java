/*
 * Lists developer field types as int codes 0 to 26 and looks up each type's properties through
 * static native getters that take one of these codes. The marker annotation on the parameters is
 * source-retained. At run time any int is accepted, and the Java side does no range check.
 */
package com.ralrevio.cruxjni.crux.fit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxFitDevFieldType {
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxFitDevFieldTypeEnum {}
    public final static int CALIBRATION = 0;
    public final static int BATTERY = 1;
    public final static int SMOOTHNESS = 2;
    public final static int TIME = 3;
    public final static int ANT_DEVICE_NUM = 4;
    public final static int CRANK_LENGTH = 5;
    public final static int GLUCOSE = 6;
    public final static int SMOOTHNESS_X_AVG = 7;
    public final static int SMOOTHNESS_Y_AVG = 8;
    public final static int SMOOTHNESS_Z_AVG = 9;
    public final static int TRAVEL_ASSIST_LEVEL = 10;
    public final static int TRAVEL_ASSIST_LEVEL_TIZ = 11;
    public final static int ASCENT = 12;
    public final static int AUTO_LAP_DURATION_SEC = 13;
    public final static int AUTO_LAP_DISTANCE_M = 14;
    public final static int LAT_GPS = 15;
    public final static int LON_GPS = 16;
    public final static int SERIAL_NUMBER = 17;
    public final static int LAP_DISTANCE_BEFORE_SNAP = 18;
    public final static int WORKOUT_TYPE = 19;
    public final static int LEG_SPRING_STIFFNESS = 20;
    public final static int FORM_POWER = 21;
    public final static int AIR_POWER = 22;
    public final static int RUNNING_EFFECTIVENESS = 23;
    public final static int RUNNING_STRESS_SCORE = 24;
    public final static int REANALYZER_LAP_MOTION_TYPE = 25;
    /**
     * The codes run consecutively from 0, so a loop from 0 up to but excluding NEXT visits each
     * named type once.
     */
    public final static int NEXT = 26;
    public static native String get_units(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    /**
     * The int getters return per-code metadata such as base type id, manufacturer, developer data
     * index and field definition number.
     */
    public static native int get_fit_base_type_id(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native int get_fit_manufacturer(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native String get_field_name(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native int get_developer_data_index(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native int get_field_definition_number(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native int get_field_array_count(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);
    public static native int get_data_len(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType);

    /**
     * Returns the units of the given field type, or "NULL" if it has none.
     */
    public static String toString(@CruxFitDevFieldTypeEnum int cruxFitDevFieldType) {
        // A type whose get_units returns null yields "NULL". Any non-null string, including an
        // empty one, is returned unchanged, so callers never receive null.
        String units = get_units(cruxFitDevFieldType);
        return units != null ? units : "NULL";
    }

    /**
     * Takes two native handles passed as long and returns an int; nothing in this class creates
     * those handles.
     */
    public static native int from_fit_mesgs(long pJavaByteBufferCaCruxPairCaMesgMesgDcMesg, long pJavaByteBufferArrayCaHashMapCaIntegerCaIntegerDcDcInt);
}
