/*
 * Wraps a native crank-length processor, held only as a long handle, and forwards each Java call
 * to a static native method with that handle as the first argument. A wrapper made by
 * createWrapper or createWrapperFromOwnedInstance owns the handle and frees it through destroy
 * when finalized. One made from a borrowed handle never frees it, so the handle's owner must
 * outlive it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("ALL")
public class CruxSensorProcessorCrankLength {
    /**
     * Opaque native handle that every instance method passes unchanged to native code; it is
     * final, so it never changes after construction.
     */
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorCrankLength(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorCrankLength createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorCrankLength(instance, true);
    }

    public static CruxSensorProcessorCrankLength createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorCrankLength(instance, false);
    }

    public static CruxSensorProcessorCrankLength createWrapper(@android.support.annotation.NonNull int arg1, @android.support.annotation.NonNull long arg2, @android.support.annotation.NonNull long arg3, @android.support.annotation.NonNull long arg4, @android.support.annotation.NonNull int arg5) {
        // The handle returned by create is wrapped without any check, and this wrapper becomes its
        // sole owner.
        final long create = create(arg1, arg2, arg3, arg4, arg5);
        return new CruxSensorProcessorCrankLength(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public float getCrankLengthMm() {
        return get_crank_length_mm(instance);
    }

    public boolean isSetSupported() {
        return is_set_supported(instance);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        poll(instance, arg1);
    }

    public void setConnectionState(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2) {
        set_connection_state(instance, arg1, arg2);
    }

    public static native long create(int arg1, long arg2, long arg3, long arg4, int arg5);

    public static native void destroy(long instance);

    public static native float get_crank_length_mm(long instance);

    /**
     * Static and takes no handle, so it can be called without any wrapper; no instance method here
     * forwards to it.
     */
    public static native boolean is_crank_length_equal(float arg1, float arg2);

    public static native boolean is_set_supported(long instance);

    public static native void poll(long instance, long arg1);

    public static native void set_connection_state(long instance, long arg1, int arg2);

}
