/*
 * Wraps native ANT connection parameters and manages their lifetime: the create factories call a
 * native constructor and mark the result owned, so finalize destroys it, while borrowed wrappers
 * leave release to the native owner. Getters and the single setter forward the stored handle to
 * static natives, and clone and matches work on raw handles without wrapping them.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorConnectionParamsAnt {

    /**
     * Native address; for an owned wrapper it becomes invalid once finalize has run destroy.
     */
    private final long  instance;
    private final boolean  instance_is_owned;

    /**
     * The handle is not handed over: if this wrapper is owned, it stays valid only while the
     * wrapper is reachable, because finalize destroys it.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionParamsAnt(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionParamsAnt createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorConnectionParamsAnt(instance, true);
    }

    public static CruxSensorConnectionParamsAnt createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionParamsAnt(instance, false);
    }

    /**
     * Builds from an ANT sensor type, while createWrapperV2 builds from a product type; both take
     * ownership of the new native object.
     */
    public static CruxSensorConnectionParamsAnt createWrapper(int ant_sensor_type, long ant_device_id, int ant_rf_channel) {
        long instance = CruxSensorConnectionParamsAnt.create(ant_sensor_type, ant_device_id, ant_rf_channel);
        return new CruxSensorConnectionParamsAnt(instance, true);
    }

    public static CruxSensorConnectionParamsAnt createWrapperV2(int product_type, long ant_device_id, int ant_rf_channel) {
        long instance = CruxSensorConnectionParamsAnt.create_v2(product_type, ant_device_id, ant_rf_channel);
        return new CruxSensorConnectionParamsAnt(instance, true);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Destroy runs on the finalizer thread at an unspecified time, and only for owned
        // wrappers; a borrowed handle is never released from Java.
        if (instance_is_owned) {
            CruxSensorConnectionParamsAnt.destroy(instance);
        }
    }


    /**
     * The trailing underscore keeps this apart from the static clone(long); the copy comes back as
     * a raw handle that nothing here destroys unless it is wrapped as owned.
     */
    public long clone_() {
        return CruxSensorConnectionParamsAnt.clone(instance);
    }

    public long getAntDeviceId() {
        return CruxSensorConnectionParamsAnt.get_ant_device_id(instance);
    }

    public int getAntPlusDeviceType() {
        return CruxSensorConnectionParamsAnt.get_ant_plus_device_type(instance);
    }

    public int getAntSensorType() {
        return CruxSensorConnectionParamsAnt.get_ant_sensor_type(instance);
    }

    public int getAntTransmissionType() {
        return CruxSensorConnectionParamsAnt.get_ant_transmission_type(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionParamsAnt.get_product_type(instance);
    }

    /**
     * The only mutator; it changes the native object in place, so every wrapper sharing this
     * handle sees the new transmission type.
     */
    public void setAntTransmissionType(int ant_transmission_type) {
        CruxSensorConnectionParamsAnt.set_ant_transmission_type(instance, ant_transmission_type);
    }


    static public native long  clone(long instance);

    static public native long  create(int ant_sensor_type, long ant_device_id, int ant_rf_channel);

    static public native long  create_v2(int product_type, long ant_device_id, int ant_rf_channel);

    static public native void destroy(long instance);

    static public native long get_ant_device_id(long instance);

    static public native int get_ant_plus_device_type(long instance);

    static public native int get_ant_sensor_type(long instance);

    static public native int get_ant_transmission_type(long instance);

    static public native int get_product_type(long instance);

    static public native boolean matches(long instance, long other);

    static public native void set_ant_transmission_type(long instance, int ant_transmission_type);


}
