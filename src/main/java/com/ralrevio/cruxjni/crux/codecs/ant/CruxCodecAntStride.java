/*
 * Wraps a native stride codec object that is held as a long handle, and forwards decode and the
 * packet getters to static native methods that take that handle first. A wrapper either owns the
 * handle, in which case its finalizer passes it to destroy, or borrows it and leaves its lifetime
 * to whoever created it. decode and every getter act on the same handle. The nested classes hold
 * int constants for packet type, sensor location, health and battery status, and each has a
 * source-retained annotation for marking int values that should hold one of them.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntStride
{
    /**
     * Native handle given as the first argument to every native call; it is final, so one wrapper
     * never points at a different object.
     */
    private final long instance;
    /**
     * True only for wrappers made by createWrapper or createWrapperFromOwnedInstance, and it alone
     * decides whether finalize destroys the handle.
     */
    private final boolean instance_is_owned;

    /**
     * Hands out the raw handle without giving up ownership, so if this wrapper owns it the caller
     * must stop using it once the wrapper can be collected.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private so that ownership is always chosen through one of the static factories.
     */
    private CruxCodecAntStride(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The caller gives up the handle here and must not destroy it too, or it would be destroyed
     * twice.
     */
    public static CruxCodecAntStride createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntStride(instance, true);
    }

    /**
     * The real owner must keep the native object alive for as long as this wrapper is used.
     */
    public static CruxCodecAntStride createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntStride(instance, false);
    }


    /**
     * Packet type codes run 0 to 4, with UNKNOWN set apart at 255.
     */
    public static class CruxPacketTypeAntStride {
        public static final int MAIN = 0;
        public static final int COMMON = 1;
        public static final int CALORIES = 2;
        public static final int SUMMARY = 3;
        public static final int CAPABILITIES = 4;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntStrideEnum {}
    };

    public static class CruxCodecAntStrideLocation {
        public static final int LACES = 0;
        public static final int MIDSOLE = 1;
        public static final int OTHER = 2;
        public static final int ANKLE = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntStrideLocationEnum {}
    };

    public static class CruxCodecAntStrideHealth {
        public static final int OK = 0;
        public static final int ERROR = 1;
        public static final int WARNING = 2;
        public static final int RESERVED = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntStrideHealthEnum {}
    };

    public static class CruxCodecAntStrideBatteryStatus {
        public static final int OK_NEW = 0;
        public static final int OK_GOOD = 1;
        public static final int OK = 2;
        public static final int LOW = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntStrideBatteryStatusEnum {}
    };

    /**
     * super.finalize runs first, then an owned handle is destroyed; a borrowed handle is never
     * touched.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (instance_is_owned) {
            CruxCodecAntStride.destroy(instance);
        }
    }
    
    /**
     * Both arguments are longs passed straight to native code, and the int result is returned
     * unchanged.
     */
    public int decode(long bytes, long frame_len) {
        return CruxCodecAntStride.decode(instance, bytes, frame_len);
    }
    public long getCaloriesPacket() {
        return CruxCodecAntStride.get_calories_packet(instance);
    }
    public long getCapabilitiesPacket() {
        return CruxCodecAntStride.get_capabilities_packet(instance);
    }
    public long getCommonPacket() {
        return CruxCodecAntStride.get_common_packet(instance);
    }
    public long getMainPacket() {
        return CruxCodecAntStride.get_main_packet(instance);
    }
    public long getSummaryPacket() {
        return CruxCodecAntStride.get_summary_packet(instance);
    }

    /**
     * Allocates a new native object and wraps it as owned, so it is freed when the wrapper is
     * finalized.
     */
    public static CruxCodecAntStride createWrapper() {
        long instance = CruxCodecAntStride.create();
        return new CruxCodecAntStride(instance, true);
    }
    /**
     * Static natives take the handle explicitly, so they can also be called on a bare or borrowed
     * handle without a wrapper.
     */
    public static native long create();
    public static native void destroy(long instance);
    public static native int decode(long instance, long bytes, long frame_len);
    public static native long get_calories_packet(long instance);
    public static native long get_capabilities_packet(long instance);
    public static native long get_common_packet(long instance);
    public static native long get_main_packet(long instance);
    public static native long get_summary_packet(long instance);
}
