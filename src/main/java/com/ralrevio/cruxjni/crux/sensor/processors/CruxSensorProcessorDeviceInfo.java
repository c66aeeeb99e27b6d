/*
 * Wraps a native device-information processor behind a long handle and forwards each call to a
 * static native method, passing the handle first. Version strings come back from native code and
 * may be null, as the Nullable markers declare. getComponents returns an int computed natively
 * from the handle and a long bit field. Owned handles are destroyed on finalization, and borrowed
 * ones are left to their owner.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("ALL")
public class CruxSensorProcessorDeviceInfo {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorDeviceInfo(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorDeviceInfo createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorDeviceInfo(instance, true);
    }

    public static CruxSensorProcessorDeviceInfo createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorDeviceInfo(instance, false);
    }

    public static CruxSensorProcessorDeviceInfo createWrapper(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2) {
        final long create = create(arg1, arg2);
        return new CruxSensorProcessorDeviceInfo(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only an owned handle is destroyed; finalization timing is up to the garbage collector,
        // so native memory is released at no fixed point.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Get a best version string of the specified type
     * 
     */
    @android.support.annotation.Nullable
    public String cloneBestType(@android.support.annotation.NonNull int type) {
        return clone_best_type(instance, type);
    }

    /**
     * Get the version string of the specified type and component
     * 
     */
    @android.support.annotation.Nullable
    public String cloneType(@android.support.annotation.NonNull int previous, @android.support.annotation.NonNull int type) {
        return clone_type(instance, previous, type);
    }

    /**
     * The long argument goes to native code unchanged as bit_field, alongside the handle, and the
     * int result is returned as native code gives it.
     */
    public int getComponents(@android.support.annotation.NonNull long bit_field) {
        return get_components(instance, bit_field);
    }

    @android.support.annotation.Nullable
    public static native String clone_best_type(long instance, int type);

    @android.support.annotation.Nullable
    public static native String clone_type(long instance, int previous, int type);

    public static native long create(long arg1, int arg2);

    public static native void destroy(long instance);

    public static native int get_components(long instance, long bit_field);

}
