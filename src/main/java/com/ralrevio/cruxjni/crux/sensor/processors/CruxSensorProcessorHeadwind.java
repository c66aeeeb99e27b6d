/*
 * Wraps a native headwind processor behind a long handle and forwards each query, poll and
 * configuration read to a static native method with the handle first. It also defines int
 * constants for the processor's event codes and data types. These are checked only by Android lint
 * through IntDef, so the native calls receive plain ints. A wrapper built by createWrapper or from
 * an owned handle frees the handle on finalization, while a borrowed one leaves that to its owner.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class CruxSensorProcessorHeadwind {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorHeadwind(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorHeadwind createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorHeadwind(instance, true);
    }

    public static CruxSensorProcessorHeadwind createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorHeadwind(instance, false);
    }

    public static CruxSensorProcessorHeadwind createWrapper(@android.support.annotation.NonNull long arg1) {
        final long create = create(arg1);
        return new CruxSensorProcessorHeadwind(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public long cloneValue(@android.support.annotation.NonNull int arg1) {
        return clone_value(instance, arg1);
    }

    public boolean dataTypeIsPending(@android.support.annotation.NonNull int arg1) {
        return data_type_is_pending(instance, arg1);
    }

    public long getCfg() {
        return get_cfg(instance);
    }

    public int getMode() {
        return get_mode(instance);
    }

    public int getSpeed() {
        return get_speed(instance);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        // The instance method poll(long) binds to the static native poll(long, long) because it
        // passes the handle as an extra argument; without it the call would resolve back to this
        // method.
        poll(instance, arg1);
    }

    public boolean queryDataType(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2) {
        return query_data_type(instance, arg1, arg2);
    }

    public static native long clone_value(long instance, int arg1);

    public static native long create(long arg1);

    public static native boolean data_type_is_pending(long instance, int arg1);

    public static native void destroy(long instance);

    public static native long get_cfg(long instance);

    public static native int get_mode(long instance);

    public static native int get_speed(long instance);

    public static native void poll(long instance, long arg1);

    public static native boolean query_data_type(long instance, long arg1, int arg2);

    public static class CruxSensorHeadwindEvent {
        public static final int SPEED_CHANGED = 0;

        /**
         * SOURCE retention means the annotation is gone after compilation, so nothing rejects
         * other ints at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SPEED_CHANGED})
        public @interface CruxSensorHeadwindEventEnum {}
    }

    public static class CruxSensorHeadwindDataType {
        /**
         * NONE is 65535, far from SPEED at 0, so it cannot collide with the only real data type
         * listed here.
         */
        public static final int NONE = 65535;
        public static final int SPEED = 0;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, SPEED})
        public @interface CruxSensorHeadwindDataTypeEnum {}
    }
}
