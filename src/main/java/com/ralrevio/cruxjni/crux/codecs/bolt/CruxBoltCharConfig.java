/*
 * Wraps a native config-channel handle that takes incoming frames, connection events, periodic
 * polls and plan notifications. Callers pass epoch seconds into add_packet, on_connect,
 * on_disconnect and poll, so the native side gets its time from Java. There is no native create:
 * wrappers come only from existing handles, owned ones are destroyed in finalize, and borrowed
 * ones are left alone.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCharConfig
{
    /**
     * Handle shared by every forwarded call.
     */
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCharConfig(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltCharConfig createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltCharConfig(instance, true);
    }

    public static CruxBoltCharConfig createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltCharConfig(instance, false);
    }


    /**
     * Destroys the native object only when this wrapper owns it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (instance_is_owned) {
            CruxBoltCharConfig.destroy(instance);
        }
    }
    
    /**
     * Returns nothing, so this wrapper cannot see whether a frame was accepted.
     */
    public void addPacket(long epoch_sec, byte[] bytes, int frame_len) {
        CruxBoltCharConfig.add_packet(instance, epoch_sec, bytes, frame_len);
    }
    public boolean notifyPlanSyncReq() {
        return CruxBoltCharConfig.notify_plan_sync_req(instance);
    }
    public boolean notifySelectedPlanChanged(long plan_id) {
        return CruxBoltCharConfig.notify_selected_plan_changed(instance, plan_id);
    }
    /**
     * on_connect, on_disconnect and poll all take the caller's clock in epoch seconds.
     */
    public void onConnect(long epoch_sec) {
        CruxBoltCharConfig.on_connect(instance, epoch_sec);
    }
    public void onDisconnect(long epoch_sec) {
        CruxBoltCharConfig.on_disconnect(instance, epoch_sec);
    }
    public void poll(long epoch_sec) {
        CruxBoltCharConfig.poll(instance, epoch_sec);
    }
    /**
     * Tells native code the largest frame it may send; how the value is used is decided in native
     * code.
     */
    public void updateMaxSendBytes(int max_send_bytes) {
        CruxBoltCharConfig.update_max_send_bytes(instance, max_send_bytes);
    }

    /**
     * No create native exists, so a handle must come from elsewhere.
     */
    public static native void destroy(long instance);
    public static native void add_packet(long instance, long epoch_sec, byte[] bytes, int frame_len);
    public static native boolean notify_plan_sync_req(long instance);
    public static native boolean notify_selected_plan_changed(long instance, long plan_id);
    public static native void on_connect(long instance, long epoch_sec);
    public static native void on_disconnect(long instance, long epoch_sec);
    public static native void poll(long instance, long epoch_sec);
    public static native void update_max_send_bytes(long instance, int max_send_bytes);
}
