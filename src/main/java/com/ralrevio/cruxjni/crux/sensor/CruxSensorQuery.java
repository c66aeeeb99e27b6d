/*
 * Wraps a native sensor query object held as a long handle, with the same owned-versus-borrowed
 * lifetime rule as the manager wrapper: only owned handles are destroyed in finalize. Callers fill
 * the query with add_ calls, each contributing one value, and set_ calls that assign flags, modes
 * or bounds. They then run it with an execute_ method against a sensor or connection-params
 * handle, each of which returns a boolean. clone_ hands back a second native query handle that no
 * wrapper owns yet.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.Keep;

@Keep
public class CruxSensorQuery {

    // _ CruxSensorQuery.hpp instance _________________________________________________________________________________

    public long getBorrowedInstance() {
        // Does not transfer ownership. When this wrapper owns the handle, the handle lives only as
        // long as the wrapper stays reachable.
        return instance;
    }

    private final long          instance;
    /**
     * Decides whether finalize destroys the handle.
     */
    private final boolean       instance_is_owned;

    @Keep
    private CruxSensorQuery(long _instance, boolean _instance_is_owned) {
        instance = _instance;
        instance_is_owned = _instance_is_owned;
    }

    /**
     * Each owned handle should be adopted once, since every owning wrapper destroys its handle
     * when finalized.
     */
    public static CruxSensorQuery createWrapperFromOwnedInstance(long my_instance) {
        return new CruxSensorQuery(my_instance, true);
    }

    /**
     * Never destroys the handle, so the object's real owner must keep it alive while this wrapper
     * is used.
     */
    public static CruxSensorQuery createWrapperFromBorrowedInstance(long my_instance) {
        return new CruxSensorQuery(my_instance, false);
    }

    /**
     * Calls the no-argument native constructor and owns whatever handle comes back.
     */
    public static CruxSensorQuery createWrapper() { 
        long _my_instance = create();
        return new CruxSensorQuery(_my_instance, true);
    }

    // _ CruxSensorQuery.hpp finalize _________________________________________________________________________________

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are skipped, leaving their release to the owner.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // _ CruxSensorQuery.hpp natives __________________________________________________________________________________

    public static native long create();
    public static native void destroy(long my_instance);

    // _ CruxSensorQuery.hpp Method java wrapper natives _____________________________________________________________________

    public static native void add_ant_device_id(long my_instance, long val);
    /**
     * Each add_ method takes one value, so a query over several values of one kind needs one call
     * per value.
     */
    public static native void add_ant_plus_device_type(long my_instance, int val);
    public static native void add_ant_transmission_type(long my_instance, int val);
    public static native void add_btle_advertising_name(long my_instance, String val);
    /**
     * The Java byte array is passed straight to native code; its length is not checked in Java.
     */
    public static native void add_btle_mach_address(long my_instance, byte[] val);
    public static native void add_btle_uuid(long my_instance, String val);
    public static native void add_connection_state(long my_instance, int val);
    public static native void add_connection_type(long my_instance, int val);
    public static native void add_product_type(long my_instance, int val);
    public static native void add_sensor_type(long my_instance, int val);
    public static native long clone(long my_instance);
    public static native boolean execute_connection_params_ant(long my_instance, long params);
    public static native boolean execute_connection_params_btle(long my_instance, long params);
    public static native boolean execute_connection_params_generic(long my_instance, long params);
    public static native boolean execute_sensor(long my_instance, long sensor);
    public static native void set_available(long my_instance, boolean val);
    public static native void set_generic_mode(long my_instance, int val);
    public static native void set_generic_sampling_period_gte(long my_instance, long val);
    public static native void set_generic_sampling_period_lte(long my_instance, long val);
    public static native void set_internal(long my_instance, boolean val);
    public static native void set_newly_discovered(long my_instance, boolean val);
    public static native void set_paired(long my_instance, boolean val);
    /**
     * The only setter that takes no value beyond the handle.
     */
    public static native void set_params(long my_instance);
    public static native void set_requested(long my_instance, boolean val);
    public static native void set_rssi_gte(long my_instance, int val);
    public static native void set_rssi_lte(long my_instance, int val);

    // _ CruxSensorQuery.hpp Method forwarders _______________________________________________________________________________

    public void addAntDeviceId(long val) { add_ant_device_id(instance, val); }
    public void addAntPlusDeviceType(int val) { add_ant_plus_device_type(instance, val); }
    public void addAntTransmissionType(int val) { add_ant_transmission_type(instance, val); }
    public void addBtleAdvertisingName(String val) { add_btle_advertising_name(instance, val); }
    public void addBtleMachAddress(byte[] val) { add_btle_mach_address(instance, val); }
    public void addBtleUuid(String val) { add_btle_uuid(instance, val); }
    public void addConnectionState(int val) { add_connection_state(instance, val); }
    public void addConnectionType(int val) { add_connection_type(instance, val); }
    public void addProductType(int val) { add_product_type(instance, val); }
    public void addSensorType(int val) { add_sensor_type(instance, val); }
    /**
     * Named clone_ because a public long clone() would clash with Object.clone(), whose Object
     * return type a long cannot override. The result is a raw handle that is released only if
     * wrapped as owned.
     */
    public long clone_() { return clone(instance); }
    /**
     * Each execute_ method passes a second raw handle together with the query's own and returns
     * the native boolean unchanged.
     */
    public boolean executeConnectionParamsAnt(long params) { return execute_connection_params_ant(instance, params); }
    public boolean executeConnectionParamsBtle(long params) { return execute_connection_params_btle(instance, params); }
    public boolean executeConnectionParamsGeneric(long params) { return execute_connection_params_generic(instance, params); }
    public boolean executeSensor(long sensor) { return execute_sensor(instance, sensor); }
    /**
     * The set_ forwarders return nothing, so a value the native side rejects gives no signal here.
     */
    public void setAvailable(boolean val) { set_available(instance, val); }
    public void setGenericMode(int val) { set_generic_mode(instance, val); }
    public void setGenericSamplingPeriodGte(long val) { set_generic_sampling_period_gte(instance, val); }
    public void setGenericSamplingPeriodLte(long val) { set_generic_sampling_period_lte(instance, val); }
    public void setInternal(boolean val) { set_internal(instance, val); }
    public void setNewlyDiscovered(boolean val) { set_newly_discovered(instance, val); }
    public void setPaired(boolean val) { set_paired(instance, val); }
    public void setParams() { set_params(instance); }
    public void setRequested(boolean val) { set_requested(instance, val); }
    public void setRssiGte(int val) { set_rssi_gte(instance, val); }
    public void setRssiLte(int val) { set_rssi_lte(instance, val); }

}
