/*
 * Wraps a native trainer configuration processor behind a long handle and forwards every call to a
 * static native method with the handle first. Configuration entries are addressed by the int
 * indices in CruxSensorKickrConfigDataType. They are read with getValue and changed with setValue
 * before applyValues. The brake strength factor and calibration status also have dedicated send
 * calls. The nested status and event classes define further int codes, tied to lint checks only
 * through IntDef. Owned handles are destroyed on finalization; borrowed ones are never freed here.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class CruxSensorProcessorKickrConfig {
    private final long instance;
    /**
     * Decides in finalize whether destroy runs; it is fixed at construction, so ownership cannot
     * be handed off later.
     */
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorKickrConfig(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Use only for a handle that nobody else will destroy, since this wrapper calls destroy on it
     * when finalized.
     */
    public static CruxSensorProcessorKickrConfig createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorKickrConfig(instance, true);
    }

    /**
     * For a handle owned elsewhere; this wrapper never frees it, so the owner must keep it alive
     * while the wrapper is in use.
     */
    public static CruxSensorProcessorKickrConfig createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorKickrConfig(instance, false);
    }

    public static CruxSensorProcessorKickrConfig createWrapper(@android.support.annotation.NonNull long arg1) {
        final long create = create(arg1);
        return new CruxSensorProcessorKickrConfig(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Apply the cfg values and send them to the bike
     * 
     * Returns <code>true</code> if the cfg values have not been previously applied
     */
    public boolean applyValues(@android.support.annotation.NonNull long arg2) {
        return apply_values(instance, arg2);
    }

    /**
     * Read a cfg value
     * 
     */
    public float getValue(@android.support.annotation.NonNull int arg1) {
        // The index is passed as get_value's data_type argument, and nothing on the Java side
        // checks its range, so any int, LENGTH included, is passed on as given.
        return get_value(instance, arg1);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        poll(instance, arg1);
    }

    /**
     * The send calls return nothing, so no outcome of the exchange comes back through the call
     * itself.
     */
    public void sendGetBrakeStrengthFactor() {
        send_get_brake_strength_factor(instance);
    }

    public void sendGetCalibrationStatus() {
        send_get_calibration_status(instance);
    }

    /**
     * The factor is passed as an int here, whereas setValue takes a float, so this path and the
     * BRAKE_STRENGTH_FACTOR data type use different argument types.
     */
    public void sendSetBrakeStrengthFactor(@android.support.annotation.NonNull int brake_strength_factor) {
        send_set_brake_strength_factor(instance, brake_strength_factor);
    }

    /**
     * Set a cfg value by data_type
     * 
     * Returns true if the value is different than the current value
     */
    public boolean setValue(@android.support.annotation.NonNull int arg1, @android.support.annotation.NonNull float arg2) {
        return set_value(instance, arg1, arg2);
    }

    public static native boolean apply_values(long instance, long arg2);

    public static native long create(long arg1);

    public static native void destroy(long instance);

    public static native float get_value(long instance, int data_type);

    public static native void poll(long instance, long arg1);

    public static native void send_get_brake_strength_factor(long instance);

    public static native void send_get_calibration_status(long instance);

    public static native void send_set_brake_strength_factor(long instance, int brake_strength_factor);

    public static native boolean set_value(long instance, int arg1, float arg2);

    /**
     * enum CruxSensorKickrConfigFeatureEnabledStatus
     */
    public static class CruxSensorKickrConfigFeatureEnabledStatus {
        /**
         * UNKNOWN is 0 here, unlike the power-pedal status codes where UNKNOWN is 2, so codes
         * cannot be mixed between the two sets.
         */
        public static final int ENABLED = 1;
        public static final int NOT_ENABLED = 2;
        public static final int NOT_SUPPORTED = 3;
    /**
     * Unknown = 0
     */
        public static final int UNKNOWN = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({UNKNOWN, ENABLED, NOT_ENABLED, NOT_SUPPORTED})
        public @interface CruxSensorKickrConfigFeatureEnabledStatusEnum {}
    }

    /**
     * enum CruxSensorKickrConfigEventType
     */
    public static class CruxSensorKickrConfigEventType {
        public static final int CFG_VALUE_CHANGED = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({CFG_VALUE_CHANGED})
        public @interface CruxSensorKickrConfigEventTypeEnum {}
    }

    /**
     * enum CruxSensorKickrConfigDataType
     */
    public static class CruxSensorKickrConfigDataType {
        /**
         * Numbered by position, not in name order. The IS_SUPPORTED checks take 0 to 6, and the
         * matching IS_REQUIRED checks take 7 to 13 in the same order, so each required index is
         * its supported index plus 7 (slope is 5 and 12). The FEATURE_ENABLED flags fill 14 to 19,
         * then come external ANT device id 20 and brake strength factor 21.
         */
        public static final int BRAKE_STRENGTH_FACTOR = 21;
        public static final int EXTERNAL_ANT_DEVICE_ID = 20;
        public static final int FEATURE_ENABLED_CONSUME_ANT_CADENCE = 14;
        public static final int FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING = 19;
        public static final int FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION = 16;
        public static final int FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE = 18;
        public static final int FEATURE_ENABLED_REGULATE_POWER_FROM_ANT = 15;
        public static final int FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL = 17;
        public static final int IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN = 9;
        public static final int IS_REQUIRED_FACTORY_CALIBRATION = 11;
        public static final int IS_REQUIRED_MANUAL_ZERO = 10;
        public static final int IS_REQUIRED_SLOPE = 12;
        public static final int IS_REQUIRED_SYSTEM_DRAG_SPINDOWN = 8;
        public static final int IS_REQUIRED_TEMPERATURE_SLOPE = 13;
        public static final int IS_REQUIRED_WHEEL_CIRCUMFERENCE = 7;
        public static final int IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN = 2;
        public static final int IS_SUPPORTED_FACTORY_CALIBRATION = 4;
        public static final int IS_SUPPORTED_MANUAL_ZERO = 3;
        public static final int IS_SUPPORTED_SLOPE = 5;
        public static final int IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN = 1;
        public static final int IS_SUPPORTED_TEMPERATURE_SLOPE = 6;
        public static final int IS_SUPPORTED_WHEEL_CIRCUMFERENCE = 0;
    /**
     * Keep last
     */
        public static final int LENGTH = 22;

        /**
         * LENGTH, 22, counts the entries 0 to 21 and sits in the IntDef with them, so lint accepts
         * it as an argument.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({IS_SUPPORTED_WHEEL_CIRCUMFERENCE, IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN, IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN, IS_SUPPORTED_MANUAL_ZERO, IS_SUPPORTED_FACTORY_CALIBRATION, IS_SUPPORTED_SLOPE, IS_SUPPORTED_TEMPERATURE_SLOPE, IS_REQUIRED_WHEEL_CIRCUMFERENCE, IS_REQUIRED_SYSTEM_DRAG_SPINDOWN, IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN, IS_REQUIRED_MANUAL_ZERO, IS_REQUIRED_FACTORY_CALIBRATION, IS_REQUIRED_SLOPE, IS_REQUIRED_TEMPERATURE_SLOPE, FEATURE_ENABLED_CONSUME_ANT_CADENCE, FEATURE_ENABLED_REGULATE_POWER_FROM_ANT, FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION, FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL, FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE, FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING, EXTERNAL_ANT_DEVICE_ID, BRAKE_STRENGTH_FACTOR, LENGTH})
        public @interface CruxSensorKickrConfigDataTypeEnum {}
    }

    /**
     * enum CruxSensorKickrConfigCalibrationSupportedStatus
     */
    public static class CruxSensorKickrConfigCalibrationSupportedStatus {
        /**
         * SUPPORTED and NOT_SUPPORTED are 1 and 2, with UNKNOWN at 0; the required-status class
         * below uses the same 0, 1, 2 layout.
         */
        public static final int NOT_SUPPORTED = 2;
        public static final int SUPPORTED = 1;
        public static final int UNKNOWN = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({UNKNOWN, SUPPORTED, NOT_SUPPORTED})
        public @interface CruxSensorKickrConfigCalibrationSupportedStatusEnum {}
    }

    /**
     * enum CruxSensorKickrConfigCalibrationRequiredStatus
     */
    public static class CruxSensorKickrConfigCalibrationRequiredStatus {
        public static final int NOT_REQUIRED = 2;
        public static final int REQUIRED = 1;
        public static final int UNKNOWN = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({UNKNOWN, REQUIRED, NOT_REQUIRED})
        public @interface CruxSensorKickrConfigCalibrationRequiredStatusEnum {}
    }
}
