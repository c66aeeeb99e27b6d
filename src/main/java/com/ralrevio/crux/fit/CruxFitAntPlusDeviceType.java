/*
 * Lists ANT+ device type codes as int constants, grouped under CruxFitAntPlusDeviceTypeEnum so
 * lint can check ints passed where a device type is expected. The class holds no state or
 * behavior. CruxFitDeviceInfoMesg.getAntPlusDeviceTypeCode returns a raw int that can be compared
 * with these codes, e.g. HEART_RATE 120.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitAntPlusDeviceType {

    /**
     * Common values for ant_plus_device_type field
     */
    @SuppressWarnings("CheckReturnValue")
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANTFS, BIKE_POWER, ENVIRONMENT_SENSOR_LEGACY, MULTI_SPORT_SPEED_DISTANCE, CONTROL, FITNESS_EQUIPMENT, BLOOD_PRESSURE, GEOCACHE_NODE, LIGHT_ELECTRIC_VEHICLE, ACTIVITY_MONITOR, CONTINUOUS_GLUCOSE_MONITOR, ENV_SENSOR, RACQUET, CONTROL_HUB, PRESSURE_SENSOR_ARRAY, WEIGHT_SCALE, HEART_RATE, BIKE_SPEED_CADENCE, BIKE_SPEED, BIKE_CADENCE, STRIDE_SPEED_DISTANCE, TYRE_PRESSURE, BIKE_LIGHT_MAIN, BIKE_LIGHT_SHARED, SUSPENSION, MUSCLE_OXYGEN, SHIFTING, BIKE_RADAR, EXD, STRYD, DROPPER_SEATPOST, INVALID})
    public @interface CruxFitAntPlusDeviceTypeEnum {
    }

    /**
     * Codes run from 1 to 251 with gaps and are not declared in numeric order, e.g. TYRE_PRESSURE
     * 48 follows STRIDE_SPEED_DISTANCE 124. A new code must be added both here and to the IntDef
     * list, or lint will flag its uses.
     */
    public static final int ANTFS = 1;
    public static final int BIKE_POWER = 11;
    public static final int ENVIRONMENT_SENSOR_LEGACY = 12;
    public static final int MULTI_SPORT_SPEED_DISTANCE = 15;
    public static final int CONTROL = 16;
    public static final int FITNESS_EQUIPMENT = 17;
    public static final int BLOOD_PRESSURE = 18;
    public static final int GEOCACHE_NODE = 19;
    public static final int LIGHT_ELECTRIC_VEHICLE = 20;
    public static final int ACTIVITY_MONITOR = 21;
    public static final int CONTINUOUS_GLUCOSE_MONITOR = 23;
    public static final int ENV_SENSOR = 25;
    public static final int RACQUET = 26;
    public static final int CONTROL_HUB = 27;
    public static final int PRESSURE_SENSOR_ARRAY = 28;
    public static final int WEIGHT_SCALE = 119;
    public static final int HEART_RATE = 120;
    public static final int BIKE_SPEED_CADENCE = 121;
    public static final int BIKE_CADENCE = 122;
    public static final int BIKE_SPEED = 123;
    public static final int STRIDE_SPEED_DISTANCE = 124;
    public static final int TYRE_PRESSURE = 48;
    public static final int BIKE_LIGHT_MAIN = 35;
    public static final int BIKE_LIGHT_SHARED = 36;
    public static final int SUSPENSION = 116;
    public static final int MUSCLE_OXYGEN = 31;
    public static final int SHIFTING = 34;
    public static final int BIKE_RADAR = 40;
    public static final int EXD = 38;
    public static final int STRYD = 251;
    public static final int DROPPER_SEATPOST = 115;
    /**
     * INVALID is 255, the all-ones value of an unsigned byte, matching the 8-bit width the device
     * info wrapper reads this field with.
     */
    public static final int INVALID = 255;
}
