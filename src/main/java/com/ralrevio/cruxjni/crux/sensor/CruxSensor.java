/*
 * Wraps a native sensor handle held as a long and forwards each Java getter to a static native
 * function that takes that handle as its first argument. Wrappers are made only through the
 * borrowed factory, so the native sensor stays owned elsewhere and must outlive every wrapper and
 * every call made through it. Several getters return further native handles as raw longs rather
 * than wrapper objects: connection parameter copies, a processor and the query results. The nested
 * table holds int codes of the kind passed to hasCapability.
 */
package com.ralrevio.cruxjni.crux.sensor;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensor {

    /**
     * Native address of the sensor; it is passed unchanged to every native call and is never
     * checked for zero here.
     */
    private final long  instance;
    /**
     * True would mean this wrapper frees the native object; every wrapper built in this class
     * passes false.
     */
    private final boolean  instance_is_owned;

    /**
     * Hands out the raw handle without transferring anything; whether it is still valid depends on
     * the native owner, not on this wrapper.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensor(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The only way to build a CruxSensor, so instance_is_owned is always false for this class.
     */
    public static CruxSensor createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensor(instance, false);
    }

    /**
     * Runs when the collector reclaims the wrapper; the class has no native destroy, so an owned
     * wrapper is reported through Log.assert_ instead of being released, and a borrowed one needs
     * no work.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }


    public String cloneBtleAdvertisingName() {
        return CruxSensor.clone_btle_advertising_name(instance);
    }

    public long getAntDeviceId() {
        return CruxSensor.get_ant_device_id(instance);
    }

    /**
     * The three copy getters return a raw native handle, not a wrapper; the connection parameter
     * classes can wrap such a handle, and only an owned wrapper destroys it on finalize.
     */
    public long getConnectionParamsAntCopy() {
        return CruxSensor.get_connection_params_ant_copy(instance);
    }

    public long getConnectionParamsBtleCopy() {
        return CruxSensor.get_connection_params_btle_copy(instance);
    }

    public long getConnectionParamsGenericCopy() {
        return CruxSensor.get_connection_params_generic_copy(instance);
    }

    public int getConnectionState() {
        return CruxSensor.get_connection_state(instance);
    }

    /**
     * requested_sensor_type selects what is looked up; the result is a raw handle for later native
     * calls, not a Java object.
     */
    public long getProcessor(int requested_sensor_type) {
        return CruxSensor.get_processor(instance, requested_sensor_type);
    }

    public int getProductType() {
        return CruxSensor.get_product_type(instance);
    }

    public int getRssi() {
        return CruxSensor.get_rssi(instance);
    }

    public int getSensorId() {
        return CruxSensor.get_sensor_id(instance);
    }

    public int getSensorType() {
        return CruxSensor.get_sensor_type(instance);
    }

    public boolean hasCapability(int capability) {
        return CruxSensor.has_capability(instance, capability);
    }

    public boolean hasConnectionType(int connection_type) {
        return CruxSensor.has_connection_type(instance, connection_type);
    }

    public boolean isAvailable() {
        return CruxSensor.is_available(instance);
    }

    public boolean isPaired() {
        return CruxSensor.is_paired(instance);
    }

    public boolean isRequested() {
        return CruxSensor.is_requested(instance);
    }

    /**
     * Each query passes a second raw handle along with the sensor handle; a handle taken with
     * getBorrowedInstance stays valid only while its wrapper is reachable, since an owned wrapper
     * destroys it on finalize.
     */
    public long queryConnectionParamsAnt(long pair_requested_params) {
        return CruxSensor.query_connection_params_ant(instance, pair_requested_params);
    }

    public long queryConnectionParamsBtle(long connected_params) {
        return CruxSensor.query_connection_params_btle(instance, connected_params);
    }

    public long queryConnectionParamsGeneric(long pair_requested_params) {
        return CruxSensor.query_connection_params_generic(instance, pair_requested_params);
    }

    /**
     * The static natives carry the real work; the instance methods above only supply the stored
     * handle, so code holding a raw handle can call these directly.
     */
    static public native String clone_btle_advertising_name(long instance);

    /**
     * Unlike the others this takes no sensor handle, only an int connection type such as
     * CruxSensorConnectionType.ANT (0x02).
     */
    static public native String connection_type_to_string(int connection_type);

    static public native long get_ant_device_id(long instance);

    static public native long get_connection_params_ant_copy(long instance);

    static public native long get_connection_params_btle_copy(long instance);

    static public native long get_connection_params_generic_copy(long instance);

    static public native int get_connection_state(long instance);

    static public native long get_processor(long instance, int requested_sensor_type);

    static public native int get_product_type(long instance);

    static public native int get_rssi(long instance);

    static public native int get_sensor_id(long instance);

    static public native int get_sensor_type(long instance);

    static public native boolean has_capability(long instance, int capability);

    static public native boolean has_connection_type(long instance, int connection_type);

    static public native boolean is_available(long instance);

    static public native boolean is_paired(long instance);

    static public native boolean is_requested(long instance);

    static public native long query_connection_params_ant(long instance, long pair_requested_params);

    static public native long query_connection_params_btle(long instance, long connected_params);

    static public native long query_connection_params_generic(long instance, long pair_requested_params);

    /**
     * Capability codes run 0 to 18 with no gaps and are numbered apart from CruxSensorEvent, where
     * TRAINER is 0x0A rather than 0.
     */
    public static class CruxSensorCapability {
        public static final int TRAINER = 0;
        public static final int SPINDOWN = 1;
        public static final int MANUAL_ZERO = 2;
        public static final int DEVICE_INFO = 3;
        public static final int BATTERY = 4;
        public static final int CRANK_LENGTH = 5;
        public static final int RADAR = 6;
        public static final int LEV = 7;
        public static final int MOXY = 8;
        public static final int SHIFTING_DI2 = 9;
        public static final int TICKRX = 10;
        public static final int HEADWIND = 11;
        public static final int TREADMILL = 12;
        public static final int KICKR_BIKE = 13;
        public static final int POWER_PEDALS = 14;
        public static final int ADVANCED_TRAINER = 15;
        public static final int KICKR_CONFIG = 16;
        public static final int FWU = 17;
        public static final int BOLT_SENSOR = 18;

        /**
         * Source retention means the compiler drops this annotation, so marking an int with it
         * gives no runtime range check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorCapabilityEnum {}
    }

}
