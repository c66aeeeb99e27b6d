/*
 * Wraps a native configuration object by handle, with the same owned and borrowed lifetime rules
 * as CruxTrack. It reads and writes values as floats or Strings, keyed by two int arguments.
 * Nested classes hold the int constants for configuration categories and types, each with a
 * source-only marker annotation. CruxTrackCfgType.toString turns a type number into a name through
 * CruxFitStrings. The static native type_get_category needs no handle, so it can be called without
 * any configuration object.
 */
package com.ralrevio.cruxjni.crux.track;

import com.ralrevio.cruxjni.crux.fit.CruxFitStrings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxTrackCfg {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxTrackCfg(long instance_, boolean owned) {
        instance = instance_;
        instance_is_owned = owned;
    }

    public static CruxTrackCfg createWrapperFromOwnedInstance(long instance_) {
        return new CruxTrackCfg(instance_,true);
    }

    public static CruxTrackCfg createWrapperFromBorrowedInstance(long instance_) {
        return new CruxTrackCfg(instance_,false);
    }

    /**
     * Allocates a fresh native configuration through the argument-free create and wraps it as
     * owned, so it is destroyed when this wrapper is finalized.
     */
    public static CruxTrackCfg createWrapper(
    ) {
        long inst = create(
        );

        return new CruxTrackCfg(inst, true);
    }

    /**
     * Follows the same release rule as the other wrappers: destroy runs only for owned handles.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void clearAllAppProfileValues(
    ) {
        clear_all_app_profile_values(
              instance
        );
    }

    /**
     * clearValue, cloneValueStr, getValueNum and the two setters all key a value by two ints
     * forwarded in order. The wrapper does not check them against the category or type constants
     * below.
     */
    public void clearValue(
          int arg0
        , int arg1
    ) {
        clear_value(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * The native String is returned as is, null included; only CruxTrackCfgType.toString
     * substitutes a placeholder.
     */
    public String cloneValueStr(
          int arg0
        , int arg1
    ) {
        return clone_value_str(
              instance
            , arg0
            , arg1
        );
    }

    public float getValueNum(
          int arg0
        , int arg1
    ) {
        return get_value_num(
              instance
            , arg0
            , arg1
        );
    }

    public boolean hasPmsCfg(
    ) {
        return has_pms_cfg(
              instance
        );
    }

    public boolean isUserMale(
    ) {
        return is_user_male(
              instance
        );
    }

    /**
     * setValueNum and getValueNum form the float path, and setValueStr and cloneValueStr the
     * String path. The wrapper does no routing or conversion between the two.
     */
    public void setValueNum(
          int arg0
        , int arg1
        , float arg2
    ) {
        set_value_num(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    /**
     * A null String reaches native code unchanged.
     */
    public void setValueStr(
          int arg0
        , int arg1
        , String arg2
    ) {
        set_value_str(
              instance
            , arg0
            , arg1
            , arg2
        );
    }

    public static native void clear_all_app_profile_values(
        long instance
    );
    public static native void clear_value(
        long instance,
        int arg0,
        int arg1
    );
    public static native String clone_value_str(
        long instance,
        int arg0,
        int arg1
    );
    public static native long create(
    );
    public static native void destroy(
        long instance
    );
    public static native float get_value_num(
        long instance,
        int arg0,
        int arg1
    );
    public static native boolean has_pms_cfg(
        long instance
    );
    public static native boolean is_user_male(
        long instance
    );
    public static native void set_value_num(
        long instance,
        int arg0,
        int arg1,
        float arg2
    );
    public static native void set_value_str(
        long instance,
        int arg0,
        int arg1,
        String arg2
    );
    /**
     * Static and handle-free: it returns an int computed natively from one type number, and it
     * needs no configuration object.
     */
    public static native int type_get_category(
          int arg0
    );

    /**
     * These are plain int constants rather than a Java enum, so any int can be passed where a
     * category is expected. The values are 0 to 3, plus NONE at 255.
     */
    public static class CruxTrackCfgCategory {
        public static final int APP_MASTER = 2;
        public static final int APP_PROFILE = 1;
        public static final int NONE = 255;
        public static final int SENSOR = 3;
        public static final int USER = 0;

        /**
         * Source-retention marker that can label int parameters or fields as category values. The
         * compiler discards it, so it has no runtime effect and enforces nothing by itself.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxTrackCfgCategoryEnum {}
    }

    /**
     * Type numbers run from 0 (FTP) to 72 (MANUFACTURER) and are listed alphabetically rather than
     * by value. A few numbers, such as 18, 23, 34 and 66, have no constant.
     */
    public static class CruxTrackCfgType {
        public static final int AGE_YRS = 19;
        public static final int APP_TOKEN = 28;
        public static final int AUTO_INTERVAL_ENABLED = 43;
        public static final int AUTO_LAP_DISTANCE_M = 31;
        public static final int AUTO_LAP_DURATION_SEC = 32;
        public static final int AUTO_LAP_MODE = 10;
        public static final int AUTO_PAUSE_ENABLED = 29;
        public static final int BATTERY_LEVEL = 53;
        public static final int CALIB_RUN = 37;
        public static final int CHARGE_COUNT = 42;
        public static final int CONFIG_FOLDER_PATH = 56;
        public static final int CRANK_LENGTH_M = 38;
        public static final int CTF_OFFSET_HZ = 40;
        public static final int CTF_SLOPE_NM_HZ = 61;
        public static final int ENABLED_NETWORK_TYPES = 69;
        public static final int FEATURE_EXTERNAL_SENSOR_FEED_DDP_PMS_AT = 70;
        public static final int FEATURE_TRACK_RUN_DDP = 60;
        public static final int FIRST_DAY_OF_WEEK = 50;
        public static final int FIT_FOLDER_PATH = 35;
        public static final int FIT_FOLDER_PATH_247 = 51;
        public static final int FRONT_BIKE_GEAR_CFG = 48;
        public static final int FTP = 0;
        public static final int GENDER = 55;
        public static final int HEIGHT_M = 20;
        public static final int HR_MAX_BPM = 11;
        public static final int HR_ZONE_1_CEIL_BPM = 14;
        public static final int HR_ZONE_2_CEIL_BPM = 15;
        public static final int HR_ZONE_3_CEIL_BPM = 16;
        public static final int HR_ZONE_4_CEIL_BPM = 17;
        public static final int HW_VERSION_CODE = 46;
        public static final int INCLUDE_ZERO_CADENCE = 25;
        public static final int INCLUDE_ZERO_POWER = 26;
        public static final int LOCATION = 57;
        public static final int MANUFACTURER = 72;
        public static final int METRIC_SPEED_DISTANCE = 39;
        /**
         * NEXT is 73, one above the highest type number 72, so it can serve as an exclusive upper
         * bound when looping over type numbers.
         */
        public static final int NEXT = 73;
        public static final int ODOMETER_M = 41;
        public static final int OPTICAL_HR_ENABLED = 59;
        public static final int PLAN_AUTO_LAP_ON_INTERVAL = 62;
        public static final int PMS_CFG = 44;
        public static final int PMS_SESSION_INDEX = 45;
        public static final int POOL_LENGTH_M = 24;
        public static final int PWR_ZONE_1_CEIL_WATTS = 2;
        public static final int PWR_ZONE_2_CEIL_WATTS = 3;
        public static final int PWR_ZONE_3_CEIL_WATTS = 4;
        public static final int PWR_ZONE_4_CEIL_WATTS = 5;
        public static final int PWR_ZONE_5_CEIL_WATTS = 6;
        public static final int PWR_ZONE_6_CEIL_WATTS = 7;
        public static final int PWR_ZONE_7_CEIL_WATTS = 8;
        public static final int PWR_ZONE_COUNT = 9;
        public static final int RACE_RUNNING_CFG = 68;
        public static final int REAR_BIKE_GEAR_CFG = 49;
        public static final int RUN_CRITICAL_POWER = 71;
        public static final int SENSOR_LOCATION = 54;
        public static final int SENSOR_MANAGER_FOLDER_PATH = 67;
        public static final int SERIAL_NUMBER_STR = 65;
        public static final int SUMMARY_FOLDER_PATH = 36;
        public static final int SW_VERSION_CODE = 33;
        public static final int TRACK_CALIBRATION = 58;
        public static final int UTC_OFFSET_SEC = 30;
        public static final int WAHOO_APP_TYPE = 27;
        public static final int WAHOO_PRODUCT_TYPE = 21;
        public static final int WEIGHT_KG = 1;
        public static final int WHEEL_CIRC_AUTO = 13;
        public static final int WHEEL_CIRC_M = 12;
        public static final int WORKOUT_NAME = 47;
        public static final int WORKOUT_TYPE = 22;
        public static final int WORK_REST_AUTO_LAP_ON_INTERVAL = 64;
        public static final int WORK_REST_CFG = 63;
        /**
         * Keeps its leading underscore because a Java identifier cannot start with a digit.
         */
        public static final int _247_WEEK_SUMMARY = 52;

        /**
         * Source-only marker like CruxTrackCfgCategoryEnum, for labelling ints as type numbers.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxTrackCfgTypeEnum {}

        /**
         * Looks the name up through CruxFitStrings and returns the literal text NULL when the
         * lookup yields null, so callers always get a non-null String. For example, toString(18),
         * a number with no constant here, gets whatever CruxFitStrings returns for 18, or NULL.
         */
        public static String toString(int type) {
            String s = CruxFitStrings.get_track_cfg_type(type);
            return s == null ? "NULL" : s;
        }
    }
}
