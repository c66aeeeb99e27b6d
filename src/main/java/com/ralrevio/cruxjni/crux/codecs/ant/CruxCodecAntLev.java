/*
 * Wraps a native codec handle for the packet types in CruxPacketTypeAntLev, and declares integer
 * code tables for temperature state, error messages and current level. decode feeds a packet into
 * the native instance. Six getters, one per packet type other than UNKNOWN, read results from that
 * same instance, and setManufacturerId writes a value into it. Owned wrappers release the handle
 * in finalize; borrowed ones leave it to its owner.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntLev {

    /**
     * Ownership is not transferred, so the value must not be used once an owning wrapper has been
     * finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntLev(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Marks the handle owned, so finalize will call destroy on it; hand in only a handle that
     * nothing else will destroy.
     */
    public static CruxCodecAntLev createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntLev(instance, true);
    }

    public static CruxCodecAntLev createWrapperFromBorrowedInstance(long instance) {
        // The caller keeps ownership, because finalize skips destroy for borrowed wrappers.
        return new CruxCodecAntLev(instance, false);
    }

    public static CruxCodecAntLev createWrapper() {
        // Allocates a fresh native instance and takes ownership of it.
        long instance = create();
        return new CruxCodecAntLev(instance, true);
    }

    private final long instance;
    /**
     * Set once in the constructor; it decides whether finalize releases the handle.
     */
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only owned handles are destroyed.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Values rise by one from COLD (1) to HOT (5), with 0 reserved for UNKNOWN.
     */
    public static class CruxCodecAntLevTempState {
        public static final int UNKNOWN = 0;
        public static final int COLD = 1;
        public static final int COLD_WARM = 2;
        public static final int WARM = 3;
        public static final int WARM_HOT = 4;
        public static final int HOT = 5;

        /**
         * Source-retention marker: it is dropped by the compiler and only tags ints that hold
         * these codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntLevTempStateEnum {
        }
    }

    /**
     * The codes run contiguously from 0 (NO_ERROR) to 14; the last six, 9 to 14, carry the
     * SPECIALIZED_ prefix.
     */
    public static class CruxCodecAntLevErrorMsgCode {
        public static final int NO_ERROR = 0;
        public static final int BATTERY_ERROR = 1;
        public static final int DRIVE_TRAIN_ERROR = 2;
        public static final int BATTERY_END_OF_LIFE = 3;
        public static final int OVERHEATING = 4;
        public static final int BATTERY_0_EMPTY_WARNING = 5;
        public static final int BATTERY_1_EMPTY_WARNING = 6;
        public static final int BATTERY_OVERHEATING_WARNING = 7;
        public static final int MOTOR_OVERHEATING_WARNING = 8;
        public static final int SPECIALIZED_HMI_ERROR = 9;
        public static final int SPECIALIZED_BATTERY_1_ERROR = 10;
        public static final int SPECIALIZED_BATTERY_0_ERROR = 11;
        public static final int SPECIALIZED_BATTERY_NOT_FOUND = 12;
        public static final int SPECIALIZED_MOTOR_ERROR = 13;
        public static final int SPECIALIZED_MOTOR_NOT_FOUND = 14;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntLevErrorMsgCodeEnum {
        }
    }

    /**
     * Types 0x00 to 0x05 line up with the six getters below, one each; UNKNOWN is 0xff = 255.
     */
    public static class CruxPacketTypeAntLev {
        public static final int SPEED_SYSTEM_INFO_1 = 0x00;
        public static final int SPEED_SYSTEM_INFO_2 = 0x01;
        public static final int SPEED_DISTANCE_INFO = 0x02;
        public static final int BATTERY_INFO = 0x03;
        public static final int CAPABILITIES = 0x04;
        public static final int SPECIALIZED_CUSTOM = 0x05;
        public static final int UNKNOWN = 0xff;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntLevEnum {
        }
    }

    /**
     * OFF is 0 and each level constant equals the digit in its name, so _7 is 7; UNKNOWN is 0xff =
     * 255, far above that range.
     */
    public static class CruxCodecAntLevCurrentLevel {
        public static final int OFF = 0;
        public static final int _1 = 1;
        public static final int _2 = 2;
        public static final int _3 = 3;
        public static final int _4 = 4;
        public static final int _5 = 5;
        public static final int _6 = 6;
        public static final int _7 = 7;
        public static final int UNKNOWN = 0xff;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntLevCurrentLevelEnum {
        }
    }

    /**
     * Both longs go to native code unchanged with this wrapper's handle, and the int result is
     * returned as is.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    /**
     * Reads from the same native instance that decode fills.
     */
    public long getBatteryInfoPacket() {
        return get_battery_info_packet(instance);
    }

    public long getCapabilityPacket() {
        return get_capability_packet(instance);
    }

    public long getSpecializedCustomPacket() {
        return get_specialized_custom_packet(instance);
    }

    public long getSpeedDistanceInfoPacket() {
        return get_speed_distance_info_packet(instance);
    }

    public long getSpeedSystemInfo1Packet() {
        return get_speed_system_info_1_packet(instance);
    }

    public long getSpeedSystemInfo2Packet() {
        return get_speed_system_info_2_packet(instance);
    }

    /**
     * The int goes to native code as given, with no range check in Java.
     */
    public void setManufacturerId(final int manufacturerId) {
        set_manufacturer_id(instance, manufacturerId);
    }

    public static native long create();

    public static native void destroy(final long instance);

    public static native int decode(final long instance, final long packetDecoder, final long packet_bytes);

    public static native long get_battery_info_packet(final long instance);

    public static native long get_capability_packet(final long instance);

    public static native long get_specialized_custom_packet(final long instance);

    public static native long get_speed_distance_info_packet(final long instance);

    public static native long get_speed_system_info_1_packet(final long instance);

    public static native long get_speed_system_info_2_packet(final long instance);

    public static native void set_manufacturer_id(final long instance, final int manufacturerId);
}
