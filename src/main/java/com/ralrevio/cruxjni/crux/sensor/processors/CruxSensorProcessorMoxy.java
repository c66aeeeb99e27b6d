/*
 * Wraps a native processor behind a long handle and forwards packets, workout events and a UTC
 * time in milliseconds to static native methods, passing the handle first. It has no poll and no
 * getters, so every call only pushes input in. Owned handles are destroyed on finalization, and
 * borrowed ones are left to their owner.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

@SuppressWarnings("ALL")
public class CruxSensorProcessorMoxy {
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxSensorProcessorMoxy(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxSensorProcessorMoxy createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorMoxy(instance, true);
    }

    public static CruxSensorProcessorMoxy createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorMoxy(instance, false);
    }

    /**
     * Both long arguments go straight to create; only the returned handle is kept.
     */
    public static CruxSensorProcessorMoxy createWrapper(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull long arg2) {
        final long create = create(arg1, arg2);
        return new CruxSensorProcessorMoxy(create, true); // always true
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void handleWorkoutEvent(@android.support.annotation.NonNull long arg1, @android.support.annotation.NonNull int arg2) {
        handle_workout_event(instance, arg1, arg2);
    }

    public void processPacket(@android.support.annotation.NonNull int arg1, @android.support.annotation.NonNull long arg2) {
        // Arguments reach process_packet in the same order, int then long, after the handle.
        process_packet(instance, arg1, arg2);
    }

    /**
     * The time is passed through unchanged as a long; no conversion or clock read happens in Java.
     */
    public void setUtcTimeMs(@android.support.annotation.NonNull long arg2) {
        set_utc_time_ms(instance, arg2);
    }

    public static native long create(long arg1, long arg2);

    public static native void destroy(long instance);

    public static native void handle_workout_event(long instance, long arg1, int arg2);

    public static native void process_packet(long instance, int arg1, long arg2);

    public static native void set_utc_time_ms(long instance, long arg2);

}
