/*
 * Wraps a native callback object by its long handle and forwards each notify method to a public
 * static native function, handle first. Ownership follows the same rule as CruxTrack: only
 * wrappers built by createWrapperFromOwnedInstance destroy the handle on finalization. No factory
 * here creates a native object, so every handle comes from elsewhere.
 */
package com.ralrevio.cruxjni.crux.track;

public class CruxTrackCallback {
    private final long instance;
    private final boolean instance_is_owned;

    /**
     * Ownership stays with this wrapper if it owned the handle, so keep the wrapper reachable
     * while the returned value is used.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxTrackCallback(long instance_, boolean owned) {
        instance = instance_;
        instance_is_owned = owned;
    }

    public static CruxTrackCallback createWrapperFromOwnedInstance(long instance_) {
        return new CruxTrackCallback(instance_,true);
    }

    public static CruxTrackCallback createWrapperFromBorrowedInstance(long instance_) {
        return new CruxTrackCallback(instance_,false);
    }

    /**
     * Destroys an owned handle once the collector finalizes the wrapper; borrowed handles are left
     * to their owner.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void notifyPlanNewActionValueNum(
          int arg0
        , float arg1
    ) {
        notify_plan_new_action_value_num(
              instance
            , arg0
            , arg1
        );
    }

    public void notifyPlanNewActionValueStr(
          int arg0
        , String arg1
    ) {
        notify_plan_new_action_value_str(
              instance
            , arg0
            , arg1
        );
    }

    public void notifyRequestSensorDiscovery(
          boolean arg0
        , int arg1
    ) {
        notify_request_sensor_discovery(
              instance
            , arg0
            , arg1
        );
    }

    /**
     * The ant and btle notifiers share one signature: two longs, an int, a byte array and an int.
     * The array reference is passed without any length check.
     */
    public void notifySendSensorDataAnt(
          long arg0
        , long arg1
        , int arg2
        , byte[] arg3
        , int arg4
    ) {
        notify_send_sensor_data_ant(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    public void notifySendSensorDataBtle(
          long arg0
        , long arg1
        , int arg2
        , byte[] arg3
        , int arg4
    ) {
        notify_send_sensor_data_btle(
              instance
            , arg0
            , arg1
            , arg2
            , arg3
            , arg4
        );
    }

    public static native void destroy(
        long instance
    );
    public static native void notify_plan_new_action_value_num(
        long instance,
        int arg0,
        float arg1
    );
    public static native void notify_plan_new_action_value_str(
        long instance,
        int arg0,
        String arg1
    );
    public static native void notify_request_sensor_discovery(
        long instance,
        boolean arg0,
        int arg1
    );
    public static native void notify_send_sensor_data_ant(
        long instance,
        long arg0,
        long arg1,
        int arg2,
        byte[] arg3,
        int arg4
    );
    public static native void notify_send_sensor_data_btle(
        long instance,
        long arg0,
        long arg1,
        int arg2,
        byte[] arg3,
        int arg4
    );
}
