/*
 * Wraps a native codec handle for a single real packet type, MUSCLE_OXYGEN, and declares code
 * tables for reading state and command ids. decode passes a packet into the native instance, and
 * getMuscleOxygenPacket reads from that same instance. Owned wrappers, made by createWrapper or
 * createWrapperFromOwnedInstance, destroy the handle in finalize; borrowed ones do not.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntMoxy {

    /**
     * Ownership is not transferred, so the value is valid only while an owning wrapper has not
     * been finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntMoxy(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntMoxy createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntMoxy(instance, true);
    }

    public static CruxCodecAntMoxy createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntMoxy(instance, false);
    }

    public static CruxCodecAntMoxy createWrapper() {
        long instance = create();
        return new CruxCodecAntMoxy(instance, true);
    }

    private final long instance;
    /**
     * Fixed at construction; finalize reads it to choose whether to destroy the handle.
     */
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are left to their owner.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * VALID is 0, so a zero reading state means valid; the two other states are 1 and 2.
     */
    public static class CruxCodecAntMoxyReadingState {
        public static final int VALID = 0;
        public static final int AMBIENT_LIGHT_TOO_HIGH = 1;
        public static final int INVALID = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntMoxyReadingStateEnum {
        }
    }

    /**
     * Command ids 0x00 to 0x03 are consecutive, and UNKNOWN is 0xff = 255.
     */
    public static class CruxCodecAntMoxyCommandId {
        public static final int SET_TIME = 0x00;
        public static final int START_SESSION = 0x01;
        public static final int STOP_SESSION = 0x02;
        public static final int LAP = 0x03;
        public static final int UNKNOWN = 0xff;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntMoxyCommandIdEnum {
        }
    }

    /**
     * MUSCLE_OXYGEN is the only type besides UNKNOWN.
     */
    public static class CruxPacketTypeAntMoxy {
        public static final int MUSCLE_OXYGEN = 0x01;
        public static final int UNKNOWN = 0xFF;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntMoxyEnum {
        }
    }

    /**
     * Forwards both longs unchanged and returns the native int result.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    /**
     * The only getter, matching the only non-UNKNOWN packet type.
     */
    public long getMuscleOxygenPacket() {
        return get_muscle_oxygen_packet(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_muscle_oxygen_packet(long instance);

}
