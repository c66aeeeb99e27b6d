/*
 * Wraps a native codec handle for one real packet type, ANTPLUS_SHIFTING_SYS_STATUS, with decode
 * and a single getter that both use the stored instance. Owned wrappers destroy the handle in
 * finalize; borrowed ones leave it to their owner.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntShifting {

    /**
     * Ownership is not transferred, so the value must not outlive an owning wrapper.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntShifting(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntShifting createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntShifting(instance, true);
    }

    public static CruxCodecAntShifting createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntShifting(instance, false);
    }

    public static CruxCodecAntShifting createWrapper() {
        long instance = create();
        return new CruxCodecAntShifting(instance, true);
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
     * There is one real type, 0x01, and ANTPLUS_UNKNOWN is 0xff = 255.
     */
    public static class CruxPacketTypeAntShifting {
        public static final int ANTPLUS_UNKNOWN = 0xff;
        public static final int ANTPLUS_SHIFTING_SYS_STATUS = 0x01;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntShiftingEnum {
        }
    }

    /**
     * Forwards both longs with this wrapper's handle and returns the native int result unchanged.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    /**
     * Reads the single type's result from the instance that decode used.
     */
    public long getAntplusShiftingSysStatus() {
        return get_antplus_shifting_sys_status(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_antplus_shifting_sys_status(long instance);
}
