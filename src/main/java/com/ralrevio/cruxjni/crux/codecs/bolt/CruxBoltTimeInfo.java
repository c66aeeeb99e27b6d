/*
 * Wraps a native time-info record by long handle. It exposes timezone index and offset accessors
 * and two ways to fill the record: decode from a packet handle, or decodeFromBuffer from a Java
 * byte array. The factories and finalize follow the same owned and borrowed scheme as the other
 * wrappers in this package, and only owned handles are destroyed when the wrapper is finalized.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltTimeInfo {
    // ===================== MEMBERS =====================
    private final long instance;
    /**
     * Set by the factories; true only for createWrapper and createWrapperFromOwnedInstance.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() {
        return instance;
    }

    // ===================== CREATION =====================
    private CruxBoltTimeInfo(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltTimeInfo createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltTimeInfo(instance, true);
    }

    public static CruxBoltTimeInfo createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltTimeInfo(instance, false);
    }

    public static CruxBoltTimeInfo createWrapper() {
        long instance = CruxBoltTimeInfo.create();
        return new CruxBoltTimeInfo(instance, true);
    }

    // ===================== DESTRUCTION =====================
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltTimeInfo.destroy(instance);
        }
    }

    public boolean decode(long boltPacket) {
        return CruxBoltTimeInfo.decode(instance, boltPacket);
    }

    /**
     * The byte count travels separately from the array, so the native decoder can be given a
     * prefix of data rather than all of it; the result is the native success flag.
     */
    public boolean decodeFromBuffer(byte[] data, int size) {
        return CruxBoltTimeInfo.decode_from_buffer(instance, data, size);
    }

    // ===================== FUNCTIONS =====================
    public int getTimezoneIndex() {
        return CruxBoltTimeInfo.get_timezone_index(instance);
    }

    public int getTimezoneOffsetSec() {
        return CruxBoltTimeInfo.get_timezone_offset_sec(instance);
    }

    public void setTimezoneIndex(int value) {
        CruxBoltTimeInfo.set_timezone_index(instance, value);
    }

    public void setTimezoneOffsetSec(int value) {
        CruxBoltTimeInfo.set_timezone_offset_sec(instance, value);
    }

    // ===================== JNI =================
    public static native long create();

    public static native void destroy(long instance);

    public static native boolean decode(long instance, long boltPacket);

    /**
     * Native side of decodeFromBuffer; src_len receives the size argument unchanged.
     */
    public static native boolean decode_from_buffer(long instance, byte[] src, int src_len);

    public static native int get_timezone_index(long instance);

    public static native int get_timezone_offset_sec(long instance);

    public static native void set_timezone_index(long instance, int value);

    public static native void set_timezone_offset_sec(long instance, int value);
}
