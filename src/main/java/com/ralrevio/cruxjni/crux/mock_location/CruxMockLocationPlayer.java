/*
 * Wraps a native mock-location player handle so Java code can read and set its speed in metres per
 * second and drive it with poll calls that carry the current time in milliseconds. Each instance
 * method passes the stored handle to a matching static native function. The ownership flag decides
 * whether finalization destroys the handle.
 */
package com.ralrevio.cruxjni.crux.mock_location;

public class CruxMockLocationPlayer {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxMockLocationPlayer(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxMockLocationPlayer createWrapperFromOwnedInstance(long instance) {
        return new CruxMockLocationPlayer(instance, true);
    }

    public static CruxMockLocationPlayer createWrapperFromBorrowedInstance(long instance) {
        return new CruxMockLocationPlayer(instance, false);
    }

    /**
     * Runs when the wrapper is garbage collected. Only owned wrappers call destroy, so a borrowed
     * handle stays alive for the code that created it.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public float getSpeedMps() {
        return get_speed_mps(instance);
    }

    public boolean poll(long nowMs) {
        return poll(instance, nowMs);
    }

    public void setSpeedMps(float speedMps) {
        set_speed_mps(instance, speedMps);
    }

    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native float get_speed_mps(long instance);

    public static native void destroy(long instance);

    public static native boolean poll(long instance, long nowMs);

    public static native void set_speed_mps(long instance, float speedMps);
}
