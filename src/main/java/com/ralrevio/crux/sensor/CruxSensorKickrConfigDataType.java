/*
 * Integer keys for the configuration values that a KICKR-style sensor can report, plus a lookup
 * that turns a key back into its constant name for logging or display. The keys fall into three
 * runs: 0 to 6 ask whether a calibration or setting is supported, 7 to 13 ask whether it is
 * required, and 14 to 19 are feature flags. Two plain values, an external ANT device id and a
 * brake strength factor, close the list.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorKickrConfigDataType {

    /**
     * Source-only retention means the annotation is discarded at compile time; it only marks int
     * parameters and returns that are meant to hold one of the constants below, and nothing checks
     * this at run time.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CruxSensorKickrConfigDataTypeEnum {}
    
    /**
     * The values run from 0 to 21 with no gaps. The supported and required runs list the same
     * seven items in the same order, so a required key is always its supported key plus 7 (wheel
     * circumference 0 gives 7, temperature slope 6 gives 13).
     */
    public static final int IS_SUPPORTED_WHEEL_CIRCUMFERENCE = 0;
    public static final int IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN = 1;
    public static final int IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN = 2;
    public static final int IS_SUPPORTED_MANUAL_ZERO = 3;
    public static final int IS_SUPPORTED_FACTORY_CALIBRATION = 4;
    public static final int IS_SUPPORTED_SLOPE = 5;
    public static final int IS_SUPPORTED_TEMPERATURE_SLOPE = 6;
    public static final int IS_REQUIRED_WHEEL_CIRCUMFERENCE = 7;
    public static final int IS_REQUIRED_SYSTEM_DRAG_SPINDOWN = 8;
    public static final int IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN = 9;
    public static final int IS_REQUIRED_MANUAL_ZERO = 10;
    public static final int IS_REQUIRED_FACTORY_CALIBRATION = 11;
    public static final int IS_REQUIRED_SLOPE = 12;
    public static final int IS_REQUIRED_TEMPERATURE_SLOPE = 13;
    /**
     * Feature-enabled flags take the six values 14 to 19, directly after the required run.
     */
    public static final int FEATURE_ENABLED_CONSUME_ANT_CADENCE = 14;
    public static final int FEATURE_ENABLED_REGULATE_POWER_FROM_ANT = 15;
    public static final int FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION = 16;
    public static final int FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL = 17;
    public static final int FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE = 18;
    public static final int FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING = 19;
    /**
     * These two entries are values in their own right rather than supported, required or enabled
     * flags.
     */
    public static final int EXTERNAL_ANT_DEVICE_ID = 20;
    public static final int BRAKE_STRENGTH_FACTOR = 21;
    
    /**
     * The switch holds one case per constant, so each defined key returns its own field name
     * spelled exactly. Any other int, such as -1 or 22, falls through to the fallback string below
     * instead of throwing.
     */
    public static String toString(@CruxSensorKickrConfigDataTypeEnum int CruxSensorKickrConfigDataTypeEnum) {
        switch (CruxSensorKickrConfigDataTypeEnum) {
            case IS_SUPPORTED_WHEEL_CIRCUMFERENCE: return "IS_SUPPORTED_WHEEL_CIRCUMFERENCE";
            case IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN: return "IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN";
            case IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN: return "IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN";
            case IS_SUPPORTED_MANUAL_ZERO: return "IS_SUPPORTED_MANUAL_ZERO";
            case IS_SUPPORTED_FACTORY_CALIBRATION: return "IS_SUPPORTED_FACTORY_CALIBRATION";
            case IS_SUPPORTED_SLOPE: return "IS_SUPPORTED_SLOPE";
            case IS_SUPPORTED_TEMPERATURE_SLOPE: return "IS_SUPPORTED_TEMPERATURE_SLOPE";
            case IS_REQUIRED_WHEEL_CIRCUMFERENCE: return "IS_REQUIRED_WHEEL_CIRCUMFERENCE";
            case IS_REQUIRED_SYSTEM_DRAG_SPINDOWN: return "IS_REQUIRED_SYSTEM_DRAG_SPINDOWN";
            case IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN: return "IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN";
            case IS_REQUIRED_MANUAL_ZERO: return "IS_REQUIRED_MANUAL_ZERO";
            case IS_REQUIRED_FACTORY_CALIBRATION: return "IS_REQUIRED_FACTORY_CALIBRATION";
            case IS_REQUIRED_SLOPE: return "IS_REQUIRED_SLOPE";
            case IS_REQUIRED_TEMPERATURE_SLOPE: return "IS_REQUIRED_TEMPERATURE_SLOPE";
            case FEATURE_ENABLED_CONSUME_ANT_CADENCE: return "FEATURE_ENABLED_CONSUME_ANT_CADENCE";
            case FEATURE_ENABLED_REGULATE_POWER_FROM_ANT: return "FEATURE_ENABLED_REGULATE_POWER_FROM_ANT";
            case FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION: return "FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION";
            case FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL: return "FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL";
            case FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE: return "FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE";
            case FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING: return "FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING";
            case EXTERNAL_ANT_DEVICE_ID: return "EXTERNAL_ANT_DEVICE_ID";
            case BRAKE_STRENGTH_FACTOR: return "BRAKE_STRENGTH_FACTOR";
        }
        // Reached for every value outside 0 to 21, so a new key added to the list also needs a
        // case here, or it will print as invalid.
        return "INVALID DATA TYPE";
    }
}
