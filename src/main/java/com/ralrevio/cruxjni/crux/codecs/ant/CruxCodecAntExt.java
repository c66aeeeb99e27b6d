/*
 * Wraps a native codec handle whose decode reads from a Java byte array starting at a given
 * offset, and exposes channel id, RSSI and receive timestamp getters on that same handle. Owned
 * wrappers destroy the handle when finalized; borrowed ones never do.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

public class CruxCodecAntExt {

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntExt(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntExt createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntExt(instance, true);
    }

    public static CruxCodecAntExt createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntExt(instance, false);
    }

    /**
     * Creates a native instance and takes ownership of it.
     */
    public static CruxCodecAntExt createWrapper() {
        long instance = create();
        return new CruxCodecAntExt(instance, true);
    }

    private final long instance;
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are skipped.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * The array and start offset go to native code unchanged, with no bounds check in Java.
     */
    public int decode(byte[] packet_bytes, int start) {
        return decode(instance, packet_bytes, start);
    }

    /**
     * Reads from the same instance that decode filled.
     */
    public long getChannelId() {
        return get_channel_id(instance);
    }

    public long getRssi() {
        return get_rssi(instance);
    }

    public long getRxTimestamp() {
        return get_rx_timestamp(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, byte[] packet_bytes, int start);

    public static native long get_channel_id(long instance);

    public static native long get_rssi(long instance);

    public static native long get_rx_timestamp(long instance);
}
