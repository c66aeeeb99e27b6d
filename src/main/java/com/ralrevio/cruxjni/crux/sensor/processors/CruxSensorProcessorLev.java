/*
 * Wraps a native processor behind a long handle. It exposes only creation from three arguments and
 * one int query, getTravelAssistLevelsSupported, which forwards the handle to native code. An
 * owned handle is destroyed on finalization, and a borrowed one is left to its owner.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("ALL")
public class CruxSensorProcessorLev {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorLev(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorLev createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorLev(instance, true);
    }

    public static CruxSensorProcessorLev createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorLev(instance, false);
    }

    /**
     * All three arguments go to create unchanged; the wrapper keeps none of them, only the
     * returned handle.
     */
    public static CruxSensorProcessorLev createWrapper(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2, @android.support.annotation.NonNull long arg3) {
        final long create = create(arg1, arg2, arg3);
        return new CruxSensorProcessorLev(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public int getTravelAssistLevelsSupported() {
        return get_travel_assist_levels_supported(instance);
    }

    public static native long create(long arg1, int arg2, long arg3);

    public static native void destroy(long instance);

    public static native int get_travel_assist_levels_supported(long instance);

}
