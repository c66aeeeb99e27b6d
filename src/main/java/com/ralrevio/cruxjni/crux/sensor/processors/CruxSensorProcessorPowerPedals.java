/*
 * Wraps a native power-pedal configuration processor behind a long handle. Values are read by
 * data-type index with getValue, changed with setValue and sent with applyValues, and poll is
 * forwarded the same way. The wrapper keeps only the handle and ownership flag, so staged values
 * live behind the handle. Nested int classes define data types, event types and status codes,
 * checked only by lint through IntDef.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class CruxSensorProcessorPowerPedals {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorPowerPedals(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorPowerPedals createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorPowerPedals(instance, true);
    }

    public static CruxSensorProcessorPowerPedals createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorPowerPedals(instance, false);
    }

    /**
     * The handle returned by create is wrapped without a check, and this wrapper alone owns it.
     */
    public static CruxSensorProcessorPowerPedals createWrapper(@android.support.annotation.NonNull long arg1) {
        final long create = create(arg1);
        return new CruxSensorProcessorPowerPedals(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs before destroy, and the handle is freed only when this wrapper owns
        // it.
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Apply the cfg values and send them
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
        // Every data type is read as a float, and the int index is passed through without a range
        // check.
        return get_value(instance, arg1);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        // Forwards to the two-argument static native poll, not to itself, because the handle is
        // passed first.
        poll(instance, arg1);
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

    public static native float get_value(long instance, int arg1);

    public static native void poll(long instance, long arg1);

    public static native boolean set_value(long instance, int arg1, float arg2);

    /**
     * enum CruxSensorPowerPedalsSupportedStatus
     */
    public static class CruxSensorPowerPedalsSupportedStatus {
        /**
         * SUPPORTED is 0 and UNKNOWN is 2 here, the reverse of the trainer configuration status
         * codes where UNKNOWN is 0, so the two sets of codes are not interchangeable.
         */
        public static final int NOT_SUPPORTED = 1;
        public static final int SUPPORTED = 0;
    /**
     * Unknown = 2
     */
        public static final int UNKNOWN = 2;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SUPPORTED, NOT_SUPPORTED, UNKNOWN})
        public @interface CruxSensorPowerPedalsSupportedStatusEnum {}
    }

    /**
     * enum CruxSensorPowerPedalsEventType
     */
    public static class CruxSensorPowerPedalsEventType {
        /**
         * Declared in name order: VALUE_CHANGED is 0 and CALIBRATION_STATUS is 1.
         */
        public static final int CALIBRATION_STATUS = 1;
        public static final int VALUE_CHANGED = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({VALUE_CHANGED, CALIBRATION_STATUS})
        public @interface CruxSensorPowerPedalsEventTypeEnum {}
    }

    /**
     * enum CruxSensorPowerPedalsEnabledStatus
     */
    public static class CruxSensorPowerPedalsEnabledStatus {
        /**
         * Same layout as the supported status: ENABLED 0, NOT_ENABLED 1, UNKNOWN 2.
         */
        public static final int ENABLED = 0;
        public static final int NOT_ENABLED = 1;
    /**
     * Unknown = 2
     */
        public static final int UNKNOWN = 2;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ENABLED, NOT_ENABLED, UNKNOWN})
        public @interface CruxSensorPowerPedalsEnabledStatusEnum {}
    }

    /**
     * enum CruxSensorPowerPedalsDataType
     */
    public static class CruxSensorPowerPedalsDataType {
        /**
         * Indices run from 0 to 2, and LENGTH, 3, counts them while still being accepted by the
         * IntDef.
         */
        public static final int AUTO_CALIBRATION_ENABLED = 1;
        public static final int AUTO_CALIBRATION_SUPPORTED = 0;
    /**
     * Write only
     */
        public static final int LAST_CALIBRATION_STATUS = 2;
    /**
     * Keep last
     */
        public static final int LENGTH = 3;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({AUTO_CALIBRATION_SUPPORTED, AUTO_CALIBRATION_ENABLED, LAST_CALIBRATION_STATUS, LENGTH})
        public @interface CruxSensorPowerPedalsDataTypeEnum {}
    }
}
