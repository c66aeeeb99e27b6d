/*
 * Wraps a native CruxBoltCharWorkout object by long handle, using the owned or borrowed pattern in
 * which only owned handles are destroyed in finalize. Public methods forward to static natives
 * with the handle first. They cover packets in, connect and disconnect, a timestamped poll, two
 * notify requests that return a boolean, and a send-size setter.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCharWorkout {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCharWorkout(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltCharWorkout createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltCharWorkout(instance, true);
    }

    public static CruxBoltCharWorkout createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltCharWorkout(instance, false);
    }

    /**
     * Destroys the handle only when this wrapper owns it.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public boolean addPacket(long timestampMsUtc, byte[] packet, int packet_length) {
        return add_packet(instance, timestampMsUtc, packet, packet_length);
    }

    /**
     * Both ints go to native code unchanged, and the returned boolean is the native result.
     */
    public boolean notifySendDeletions(int max_items, int reason_mask) {
        return notify_send_deletions(instance, max_items, reason_mask);
    }

    public boolean notifyWorkoutStatus() {
        return notify_workout_status(instance);
    }

    public void onConnect(long timestampMsUtc) {
        on_connect(instance, timestampMsUtc);
    }

    public void onDisconnect(long timestampMsUtc) {
        on_disconnect(instance, timestampMsUtc);
    }

    /**
     * poll(instance, timestampMsUtc) resolves by overload to the static native poll(long, long),
     * not to this one-argument method, so it does not recurse; renaming either method would change
     * that.
     */
    public void poll(long timestampMsUtc) {
        poll(instance, timestampMsUtc);
    }

    public void setMaxSendBytes(int max_send_bytes) {
        set_max_send_bytes(instance, max_send_bytes);
    }

    public static native boolean add_packet(final long dc, final long timestampMsUtc, byte[] packet, final int packet_length);

    public static native void destroy(final long dc);

    public static native boolean notify_send_deletions(final long dc, final int max_items, final int reason_mask);

    public static native boolean notify_workout_status(final long dc);

    public static native void on_connect(final long dc, final long timestampMsUtc);

    public static native void on_disconnect(final long dc, final long timestampMsUtc);

    public static native void poll(final long dc, final long timestampMsUtc);

    public static native void set_max_send_bytes(final long dc, final int max_send_bytes);

}
