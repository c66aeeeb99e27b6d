/*
 * Wraps a native manual-zero processor behind a long handle. start, poll, setConnectionState,
 * abort and getResult each forward the handle to a static native method, and start reports a
 * boolean. The wrapper adds no state or ordering checks of its own, so any required call order is
 * enforced, if at all, by native code. Owned handles are destroyed on finalization; borrowed ones
 * are not.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("ALL")
public class CruxSensorProcessorManualZero {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorManualZero(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorManualZero createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorManualZero(instance, true);
    }

    public static CruxSensorProcessorManualZero createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorManualZero(instance, false);
    }

    public static CruxSensorProcessorManualZero createWrapper(@android.support.annotation.NonNull int arg1, @android.support.annotation.NonNull long arg2) {
        final long create = create(arg1, arg2);
        return new CruxSensorProcessorManualZero(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void abort() {
        // Resolves to the static native abort(long) because it passes the handle; without that
        // argument it would call itself.
        abort(instance);
    }

    public long getResult() {
        return get_result(instance);
    }

    public void poll(@android.support.annotation.NonNull long arg1) {
        poll(instance, arg1);
    }

    public void setConnectionState(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2) {
        set_connection_state(instance, arg1, arg2);
    }

    public boolean start(@android.support.annotation.NonNull long arg1) {
        // Same overload pattern: start(instance, arg1) binds to the static native start(long,
        // long), not back to this method.
        return start(instance, arg1);
    }

    public static native void abort(long instance);

    public static native long create(int arg1, long arg2);

    public static native void destroy(long instance);

    public static native long get_result(long instance);

    public static native void poll(long instance, long arg1);

    public static native void set_connection_state(long instance, long arg1, int arg2);

    public static native boolean start(long instance, long arg1);

}
