/*
 * Wraps a handle to a native packet codec, kept as a long, so Java code can run decode on it and
 * then read each decoded packet kind through the getters. The wrapper owns its handle when it
 * comes from createWrapper or createWrapperFromOwnedInstance, and then releases it with destroy
 * during finalization; when it comes from createWrapperFromBorrowedInstance it never releases it.
 * Each instance method passes the stored handle as the first argument of the matching static
 * native method, so decode and the getters share state only through that native object.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntBp {

    /**
     * The returned value does not transfer ownership: an owning wrapper still destroys it when
     * finalized, so keep the wrapper reachable while the raw value is in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private, so every wrapper comes from one of the three factories, and each factory fixes the
     * ownership flag.
     */
    private CruxCodecAntBp(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntBp createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntBp(instance, true);
    }

    /**
     * Borrowed wrappers skip destroy in finalize, so whoever supplied the handle stays responsible
     * for releasing it.
     */
    public static CruxCodecAntBp createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntBp(instance, false);
    }

    /**
     * Allocates a fresh native instance through create and marks it owned, so finalization will
     * destroy it.
     */
    public static CruxCodecAntBp createWrapper() {
        long instance = create();
        return new CruxCodecAntBp(instance, true);
    }

    private final long instance;
    /**
     * Set once at construction; it is the only thing finalize checks before calling destroy.
     */
    private final boolean instance_is_owned;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * The decimal number in each constant's name equals its hex value. For example,
     * _16_GENERAL_DATA is 0x10 = 16 and _32_CTF is 0x20 = 32, while UNKNOWN is 0xff = 255, outside
     * that set.
     */
    public static class CruxPacketTypeAntBp {
        public static final int UNKNOWN = 0xff;
        public static final int _01_CALIB_RSP = 0x01;
        public static final int _02_CRANK_LENGTH_RSP = 0x02;
        public static final int _16_GENERAL_DATA = 0x10;
        public static final int _17_WHEEL_TORQUE = 0x11;
        public static final int _18_CRANK_TORQUE = 0x12;
        public static final int _19_TORQUE_EFFECT = 0x13;
        public static final int _32_CTF = 0x20;

        /**
         * Source-retention marker: the compiler drops it, so it only tags int values meant to hold
         * one of these codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntBpEnum {
        }
    }

    /**
     * Both longs and this wrapper's handle go to native code unchanged, and the int result is
     * returned as the native side produced it.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    public long get01CalibRsp() {
        return get_01_calib_rsp(instance);
    }

    public long get02CrankParamsRsp() {
        return get_02_crank_params_rsp(instance);
    }

    public long get16PwrOnlyPacket() {
        return get_16_pwr_only_packet(instance);
    }

    /**
     * A single getter is named for both types 0x11 and 0x12, and it takes no packet-type argument.
     */
    public long get17Or18PwrTorquePacket() {
        return get_17_or_18_pwr_torque_packet(instance);
    }

    public long get19TorqueEffectPacket() {
        return get_19_torque_effect_packet(instance);
    }

    public long get32PwrCtfPacket() {
        return get_32_pwr_ctf_packet(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_01_calib_rsp(long instance);

    public static native long get_02_crank_params_rsp(long instance);

    public static native long get_16_pwr_only_packet(long instance);

    public static native long get_17_or_18_pwr_torque_packet(long instance);

    public static native long get_19_torque_effect_packet(long instance);

    public static native long get_32_pwr_ctf_packet(long instance);
}
