/*
 * Groups five sets of int constants, each set in its own nested class with a source-only IntDef
 * annotation and a toString that turns a value into text through a CruxFitStrings lookup. Within
 * each set the constants run from zero with no gaps. Each toString substitutes the literal "NULL"
 * when its lookup gives null, so callers always receive a non-null String. The nested classes hold
 * no state and do not call one another.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.crux.fit.CruxFitStrings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitWahooCustomNumMesgValueType_ {

    public static class CruxFitWahooCustomNumMesgValueType {
        /**
         * RetentionPolicy.SOURCE keeps the annotation only for compile-time lint checks. At run
         * time toString accepts any int, including values outside 0 to 4.
         */
        @IntDef(value = {TRACK_CFG,
                         EXTENDED_DEVICE_INFO,
                         WORKOUT_GNSS_AIDING_AND_FIX,
                         EDITS,
                         GENERAL_WORKOUT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxFitWahooCustomNumMesgValueTypeEnum {}
        /**
         * Values 0 through 4 are the only ones listed in the IntDef. A constant added here but
         * left out of the annotation makes lint flag every caller that passes it.
         */
        public final static int TRACK_CFG = 0;
        public final static int EXTENDED_DEVICE_INFO = 1;
        public final static int WORKOUT_GNSS_AIDING_AND_FIX = 2;
        public final static int EDITS = 3;
        public final static int GENERAL_WORKOUT = 4;
        /**
         * Gets the text from CruxFitStrings.get_wahoo_custom_num_mesg_value_type. For example,
         * toString(EDITS) passes 3 to that call and returns the string it gives back, or "NULL" if
         * it gives null.
         */
        @NonNull
        public static String toString(@CruxFitWahooCustomNumMesgValueTypeEnum int value) {
            final String str = CruxFitStrings.get_wahoo_custom_num_mesg_value_type(value);
            // The fallback keeps the @NonNull promise, but a caller cannot tell a null lookup
            // apart from a lookup that returned the text "NULL" itself.
            return str != null ? str : "NULL";
        }
    }

    /**
     * Holds a single constant, 0, so its IntDef admits just one value. Its toString works like the
     * others, through get_extended_device_info, with the same "NULL" fallback.
     */
    public static class CruxExtendedDeviceInfo {
        @IntDef(value = {VERSION_VERSION_CODE_DOTS})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxExtendedDeviceInfoEnum {}
        public final static int VERSION_VERSION_CODE_DOTS = 0;
        @NonNull
        public static String toString(@CruxExtendedDeviceInfoEnum int value) {
            final String str = CruxFitStrings.get_extended_device_info(value);
            return str != null ? str : "NULL";
        }
    }

    /**
     * The largest set, with 21 constants numbered 0 to 20 in declaration order, each one also
     * listed in the IntDef below.
     */
    public static class CruxWorkoutGnssAidingAndFix {
        @IntDef(value = {LLE_VALIDITY_LAST_CHECK_TIME_MS,
                         LLE_VALIDITY_LAST_CHECK_REM_MIN,
                         LLE_LAST_BXCA_RX_TIME,
                         LOCATION_BXCA_LAST_RX_TIME,
                         LOCATION_BXCA_LAST_LATITUDE,
                         LOCATION_BXCA_LAST_LONGITUDE,
                         LOCATION_BXCA_LAST_ALTITUDE,
                         LOCATION_USED_SAVED_TIME,
                         LOCATION_USED_LATITUDE,
                         LOCATION_USED_LONGITUDE,
                         LOCATION_USED_ALTITUDE,
                         GNSS_STARTUP_LLE_VALIDITY,
                         GNSS_STARTUP_FIRST_LOCK_TIME_SEC,
                         GNSS_STARTUP_FIRST_LOCK_LATITUDE,
                         GNSS_STARTUP_FIRST_LOCK_LONGITUDE,
                         GNSS_STARTUP_FIRST_LOCK_ALTITUDE,
                         GNSS_STARTUP_FIRST_LOCK_HOR_ACCURACY,
                         GNSS_STARTUP_10SEC_HOR_ACCURACY,
                         GNSS_STARTUP_30SEC_HOR_ACCURACY,
                         GNSS_ERROR_NMEA_RECOVERED,
                         GNSS_ERROR_NMEA_TIMEOUT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutGnssAidingAndFixEnum {}
        /**
         * Each number is written out by hand, so inserting a constant in the middle renumbers
         * nothing. The last one, GNSS_ERROR_NMEA_TIMEOUT, equals the count minus one, 21 - 1 = 20,
         * only while the run stays unbroken.
         */
        public final static int LLE_VALIDITY_LAST_CHECK_TIME_MS = 0;
        public final static int LLE_VALIDITY_LAST_CHECK_REM_MIN = 1;
        public final static int LLE_LAST_BXCA_RX_TIME = 2;
        public final static int LOCATION_BXCA_LAST_RX_TIME = 3;
        public final static int LOCATION_BXCA_LAST_LATITUDE = 4;
        public final static int LOCATION_BXCA_LAST_LONGITUDE = 5;
        public final static int LOCATION_BXCA_LAST_ALTITUDE = 6;
        public final static int LOCATION_USED_SAVED_TIME = 7;
        public final static int LOCATION_USED_LATITUDE = 8;
        public final static int LOCATION_USED_LONGITUDE = 9;
        public final static int LOCATION_USED_ALTITUDE = 10;
        public final static int GNSS_STARTUP_LLE_VALIDITY = 11;
        public final static int GNSS_STARTUP_FIRST_LOCK_TIME_SEC = 12;
        public final static int GNSS_STARTUP_FIRST_LOCK_LATITUDE = 13;
        public final static int GNSS_STARTUP_FIRST_LOCK_LONGITUDE = 14;
        public final static int GNSS_STARTUP_FIRST_LOCK_ALTITUDE = 15;
        public final static int GNSS_STARTUP_FIRST_LOCK_HOR_ACCURACY = 16;
        public final static int GNSS_STARTUP_10SEC_HOR_ACCURACY = 17;
        public final static int GNSS_STARTUP_30SEC_HOR_ACCURACY = 18;
        public final static int GNSS_ERROR_NMEA_RECOVERED = 19;
        public final static int GNSS_ERROR_NMEA_TIMEOUT = 20;

        /**
         * Delegates to get_workout_gnss_aiding_and_fix. For example, toString(13) returns that
         * call's string for 13, or "NULL" when the call gives null.
         */
        @NonNull
        public static String toString(@CruxWorkoutGnssAidingAndFixEnum int value) {
            final String str = CruxFitStrings.get_workout_gnss_aiding_and_fix(value);
            return str != null ? str : "NULL";
        }
    }

    /**
     * Three constants, 0 to 2, turned into text through get_wahoo_custom_num_mesg_edit_type with
     * the same null fallback as the other sets.
     */
    public static class CruxFitWahooCustomNumMesgEditType {
        @IntDef(value = {SCALE_SPEED_DISTANCE,
                         IMPORTER_PROCESS_COUNT,
                         IMPORTER_POST_PROCESS_COUNT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxFitWahooCustomNumMesgEditTypeEnum {}
        public final static int SCALE_SPEED_DISTANCE = 0;
        public final static int IMPORTER_PROCESS_COUNT = 1;
        public final static int IMPORTER_POST_PROCESS_COUNT = 2;
        @NonNull
        public static String toString(@CruxFitWahooCustomNumMesgEditTypeEnum int value) {
            final String str = CruxFitStrings.get_wahoo_custom_num_mesg_edit_type(value);
            return str != null ? str : "NULL";
        }
    }

    /**
     * Three constants, 0 to 2, turned into text through
     * get_wahoo_custom_num_mesg_general_workout_type. These numbers overlap with the edit set, so
     * a bare 1 could mean IMPORTER_PROCESS_COUNT or RECOVERY_BACKGROUND. Only the annotation, not
     * the number, tells which toString applies.
     */
    public static class CruxFitWahooCustomNumMesgGeneralWorkoutType {
        @IntDef(value = {RECOVERY_FOREGROUND,
                         RECOVERY_BACKGROUND,
                         WORK_REST_ENABLED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxFitWahooCustomNumMesgGeneralWorkoutTypeEnum {}
        public final static int RECOVERY_FOREGROUND = 0;
        public final static int RECOVERY_BACKGROUND = 1;
        public final static int WORK_REST_ENABLED = 2;
        @NonNull
        public static String toString(@CruxFitWahooCustomNumMesgGeneralWorkoutTypeEnum int value) {
            final String str = CruxFitStrings.get_wahoo_custom_num_mesg_general_workout_type(value);
            return str != null ? str : "NULL";
        }
    }
}
