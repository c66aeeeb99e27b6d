/*
 * Wraps native BTLE connection parameters built from a product name and an HID report map, with
 * createWrapperV2 also taking a UUID string. Created and owned-instance wrappers destroy the
 * native object in finalize; borrowed wrappers never do. resolveAntConnectionParams and clone_
 * return further native handles as raw longs.
 */
package com.ralrevio.cruxjni.crux.sensor;

public class CruxSensorConnectionParamsBtle {

    private final long  instance;
    private final boolean  instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorConnectionParamsBtle(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorConnectionParamsBtle createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorConnectionParamsBtle(instance, true);
    }

    public static CruxSensorConnectionParamsBtle createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorConnectionParamsBtle(instance, false);
    }

    /**
     * The name and byte array are handed straight to native code with no null or length checks on
     * the Java side.
     */
    public static CruxSensorConnectionParamsBtle createWrapper(String product_name, byte[] hid_report_map) {
        long instance = CruxSensorConnectionParamsBtle.create(product_name, hid_report_map);
        return new CruxSensorConnectionParamsBtle(instance, true);
    }

    public static CruxSensorConnectionParamsBtle createWrapperV2(String product_name, byte[] hid_report_map, String uuid) {
        long instance = CruxSensorConnectionParamsBtle.create_v2(product_name, hid_report_map, uuid);
        return new CruxSensorConnectionParamsBtle(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Only owned wrappers release the handle, so wrapping the same handle twice as owned would
        // pass it to destroy twice.
        if (instance_is_owned) {
            CruxSensorConnectionParamsBtle.destroy(instance);
        }
    }


    public long clone_() {
        return CruxSensorConnectionParamsBtle.clone(instance);
    }

    public long getAntDeviceId() {
        return CruxSensorConnectionParamsBtle.get_ant_device_id(instance);
    }

    public String getBtleAdvertisingName() {
        return CruxSensorConnectionParamsBtle.get_btle_advertising_name(instance);
    }

    public String getBtleUuid() {
        return CruxSensorConnectionParamsBtle.get_btle_uuid(instance);
    }

    public int getProductType() {
        return CruxSensorConnectionParamsBtle.get_product_type(instance);
    }


    /**
     * The result is a raw handle that no Java code here frees unless it is put into an owned
     * wrapper.
     */
    public long resolveAntConnectionParams() {
        return CruxSensorConnectionParamsBtle.resolve_ant_connection_params(instance);
    }

    static public native long clone(long instance);

    static public native long create(String product_name, byte[] hid_report_map);

    static public native long create_v2(String product_name, byte[] hid_report_map, String uuid);

    static public native void destroy(long instance);

    static public native long get_ant_device_id(long instance);

    static public native String get_btle_advertising_name(long instance);

    static public native String get_btle_uuid(long instance);

    static public native int get_product_type(long instance);

    /**
     * Compares two raw handles, neither of which needs to be wrapped; both must still be live when
     * it is called.
     */
    static public native boolean matches(long params, long other);

    static public native long resolve_ant_connection_params(long instance);

}
