/*
 * Wraps a native bike configuration processor behind a long handle. Callers write configuration
 * values by data type with setValue, read them with getValue, and apply and send them with
 * applyValues. The wrapper keeps no copy of any value, so staged values live behind the handle.
 * poll and sendGetHealthCheckData are forwarded the same way. Nested int constants name the event
 * types and data-type indices, and IntDef ties them to lint checks only.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class CruxSensorProcessorKickrBike {
    private final long instance;
    /**
     * True when this wrapper must call destroy in finalize; false for borrowed handles, which must
     * stay alive as long as this wrapper is used.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership, so the handle stays valid only until the
     * owning wrapper is finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorKickrBike(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The caller must hand over a handle that no other wrapper owns, since each owning wrapper
     * calls destroy on its handle when finalized.
     */
    public static CruxSensorProcessorKickrBike createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorKickrBike(instance, true);
    }

    public static CruxSensorProcessorKickrBike createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorKickrBike(instance, false);
    }

    public static CruxSensorProcessorKickrBike createWrapper(@android.support.annotation.NonNull long arg1) {
        final long create = create(arg1);
        return new CruxSensorProcessorKickrBike(create, true); // always true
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
        return get_value(instance, arg1);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        poll(instance, arg1);
    }

    public void sendGetHealthCheckData() {
        send_get_health_check_data(instance);
    }

    /**
     * Set a cfg value by data_type
     * 
     * Returns true if the value is different than the current value
     */
    public boolean setValue(@android.support.annotation.NonNull int arg1, @android.support.annotation.NonNull float arg2) {
        return set_value(instance, arg1, arg2);
    }

    /**
     * Each native signature mirrors an instance method with the handle prepended, and each
     * instance method is a one-line forward to it.
     */
    public static native boolean apply_values(long instance, long arg2);

    public static native long create(long arg1);

    public static native void destroy(long instance);

    public static native float get_value(long instance, int arg1);

    public static native void poll(long instance, long arg1);

    public static native void send_get_health_check_data(long instance);

    public static native boolean set_value(long instance, int arg1, float arg2);

    public static class CruxSensorKickrBikeEventType {
        public static final int CFG_VALUE_CHANGED = 0;
        public static final int HEALTH_CHECK_DATA = 1;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({CFG_VALUE_CHANGED, HEALTH_CHECK_DATA})
        public @interface CruxSensorKickrBikeEventTypeEnum {}
    }

    /**
     * The constants are declared in name order but numbered by position: brake location 0,
     * shifting cfg type 1, chainrings 2 to 4, cassette sprockets 5 to 17 and health-check ports 18
     * to 20. So sprocket n is 4 + n; for example, sprocket 10 is 14.
     */
    public static class CruxSensorKickrBikeDataType {
        public static final int BRAKE_LOCATION = 0;
        public static final int CASSETTE_SPROCKET_1 = 5;
        public static final int CASSETTE_SPROCKET_10 = 14;
        public static final int CASSETTE_SPROCKET_11 = 15;
        public static final int CASSETTE_SPROCKET_12 = 16;
        public static final int CASSETTE_SPROCKET_13 = 17;
        public static final int CASSETTE_SPROCKET_2 = 6;
        public static final int CASSETTE_SPROCKET_3 = 7;
        public static final int CASSETTE_SPROCKET_4 = 8;
        public static final int CASSETTE_SPROCKET_5 = 9;
        public static final int CASSETTE_SPROCKET_6 = 10;
        public static final int CASSETTE_SPROCKET_7 = 11;
        public static final int CASSETTE_SPROCKET_8 = 12;
        public static final int CASSETTE_SPROCKET_9 = 13;
        public static final int CHAINRING_1 = 2;
        public static final int CHAINRING_2 = 3;
        public static final int CHAINRING_3 = 4;
        public static final int HEALTH_CHECK_PORT_1 = 18;
        public static final int HEALTH_CHECK_PORT_2 = 19;
        public static final int HEALTH_CHECK_PORT_3 = 20;
        /**
         * LENGTH, 21, is one past the last data type and counts the 21 values 0 to 20; it is also
         * listed in the IntDef, so lint accepts it.
         */
        public static final int LENGTH = 21;
        public static final int SHIFTING_CFG_TYPE = 1;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({BRAKE_LOCATION, SHIFTING_CFG_TYPE, CHAINRING_1, CHAINRING_2, CHAINRING_3, CASSETTE_SPROCKET_1, CASSETTE_SPROCKET_2, CASSETTE_SPROCKET_3, CASSETTE_SPROCKET_4, CASSETTE_SPROCKET_5, CASSETTE_SPROCKET_6, CASSETTE_SPROCKET_7, CASSETTE_SPROCKET_8, CASSETTE_SPROCKET_9, CASSETTE_SPROCKET_10, CASSETTE_SPROCKET_11, CASSETTE_SPROCKET_12, CASSETTE_SPROCKET_13, HEALTH_CHECK_PORT_1, HEALTH_CHECK_PORT_2, HEALTH_CHECK_PORT_3, LENGTH})
        public @interface CruxSensorKickrBikeDataTypeEnum {}
    }
}
