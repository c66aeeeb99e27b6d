/*
 * Wraps a native codec handle, with code tables for system status, button actions and packet
 * types. decode runs against the stored instance, and five getters read button, gear adjustment,
 * gear, system status and suspension results from that same instance. Owned wrappers, made by
 * createWrapper or createWrapperFromOwnedInstance, destroy the handle in finalize. Borrowed
 * wrappers never do, so their supplier must release the handle.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntShiftingDi2 {

    /**
     * Ownership is not transferred: once an owning wrapper is finalized, this value must no longer
     * be used.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntShiftingDi2(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Marks the handle owned, so finalize will destroy it; pass only a handle that nothing else
     * releases.
     */
    public static CruxCodecAntShiftingDi2 createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntShiftingDi2(instance, true);
    }

    public static CruxCodecAntShiftingDi2 createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntShiftingDi2(instance, false);
    }

    public static CruxCodecAntShiftingDi2 createWrapper() {
        // Allocates a fresh native instance and takes ownership of it.
        long instance = create();
        return new CruxCodecAntShiftingDi2(instance, true);
    }

    private final long instance;
    /**
     * Set once at construction and read only by finalize.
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
     * Status codes 0x00 to 0x04 are consecutive, and INVALID stands apart at 0xff = 255.
     */
    public static class CruxPacketTypeAntShiftingDi2SystemStatus {
        public static final int NORMAL = 0x00;
        public static final int ADJUSTING = 0x01;
        public static final int RESETTING = 0x02;
        public static final int HALF_SYNCHRO = 0x03;
        public static final int FULL_SYNCHRO = 0x04;
        public static final int INVALID = 0xff;

        /**
         * Source-retention marker: the compiler drops it, and it only tags ints meant to hold
         * these codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntShiftingDi2SystemStatusEnum {
        }
    }

    /**
     * Actions 0x00 to 0x04 are consecutive, with RELEASE at 0; NO_SWITCH is 0x0f = 15, set apart
     * from them.
     */
    public static class CruxPacketTypeAntShiftingDi2ButtonAction {
        public static final int RELEASE = 0x00;
        public static final int SINGLE_CLICK = 0x01;
        public static final int LONG_PRESS = 0x02;
        public static final int LONG_PRESS_CONTINUE = 0x03;
        public static final int DOUBLE_CLICK = 0x04;
        public static final int NO_SWITCH = 0x0f;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntShiftingDi2ButtonActionEnum {
        }
    }

    /**
     * Types 0x00 to 0x05 are consecutive, and UNKNOWN is 0xff = 255.
     */
    public static class CruxPacketTypeAntShiftingDi2 {
        public static final int SHIFTING_SYS_STATUS = 0x00;
        public static final int PAGE_1 = 0x01;
        public static final int BUTTON_STATUS = 0x02;
        public static final int GEAR_STATUS = 0x03;
        public static final int GEAR_SHIFTING_ADJUSTMENT = 0x04;
        public static final int SUSPENSION_STATUS = 0x05;
        public static final int UNKNOWN = 0xff;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntShiftingDi2Enum {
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
     * Like the other four getters, it forwards the stored handle and applies no Java-side check to
     * the returned long.
     */
    public long getButtonStatus() {
        return get_button_status(instance);
    }

    public long getGearAdjustmentStatus() {
        return get_gear_adjustment_status(instance);
    }

    public long getGearStatus() {
        return get_gear_status(instance);
    }

    public long getShiftingSysStatus() {
        return get_shifting_sys_status(instance);
    }

    public long getSuspensionStatus() {
        return get_suspension_status(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_button_status(long instance);

    public static native long get_gear_adjustment_status(long instance);

    public static native long get_gear_status(long instance);

    public static native long get_shifting_sys_status(long instance);

    public static native long get_suspension_status(long instance);
}
