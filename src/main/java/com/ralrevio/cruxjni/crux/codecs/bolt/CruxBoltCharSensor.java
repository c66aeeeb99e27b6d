/*
 * Wraps a native CruxBoltCharSensor object behind a long handle, using the same owned or borrowed
 * scheme as CruxBoltCharNotif: an owned handle is destroyed from finalize and a borrowed one is
 * not. Each public method passes the stored handle first, then its own arguments, to a matching
 * static native method. The connect, disconnect, status and packet calls pass the caller's
 * timestamp on unchanged.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCharSensor {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltCharSensor(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltCharSensor createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltCharSensor(instance, true);
    }

    public static CruxBoltCharSensor createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltCharSensor(instance, false);
    }

    /**
     * Destroys only handles this wrapper owns; borrowed handles stay with their owner.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Unlike CruxBoltCharNotif and CruxBoltCharWorkout, the length here is a long, matching this
     * native signature.
     */
    public boolean addPacket(long timestamp_ms_utc, byte[] packet, long packet_length) {
        return add_packet(instance, timestamp_ms_utc, packet, packet_length);
    }

    public void onConnect(long timestamp_ms_utc) {
        on_connect(instance, timestamp_ms_utc);
    }

    public void onDisconnect(long timestamp_ms_utc) {
        on_disconnect(instance, timestamp_ms_utc);
    }

    /**
     * Forwards status, sourceId and id unchanged, with no checks on the Java side.
     */
    public void onManagerStatus(int status, int sourceId, int id) {
        on_manager_status(instance, status, sourceId, id);
    }

    public void onSensorStatus(long timestamp_ms_utc) {
        on_sensor_status(instance, timestamp_ms_utc);
    }

    public void onSensorStatusAll(long timestamp_ms_utc) {
        on_sensor_status_all(instance, timestamp_ms_utc);
    }

    /**
     * Forwards the value without storing it in the wrapper.
     */
    public void updateMaxSendBytes(int max_send_bytes) {
        update_max_send_bytes(instance, max_send_bytes);
    }

    public static native boolean add_packet(final long dc, final long timestamp_ms_utc, byte[] packet, final long length);

    public static native void destroy(final long dc);

    public static native void on_connect(final long dc, final long timestamp_ms_utc);

    public static native void on_disconnect(final long dc, final long timestamp_ms_utc);

    public static native void on_manager_status(final long dc, final int status, final int sourceId, final int id);

    public static native void on_sensor_status(final long dc, final long timestamp_ms_utc);

    public static native void on_sensor_status_all(final long dc, final long timestamp_ms_utc);

    public static native void update_max_send_bytes(final long dc, final int max_send_bytes);

}
