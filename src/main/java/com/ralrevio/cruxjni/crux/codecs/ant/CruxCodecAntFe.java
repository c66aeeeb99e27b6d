/*
 * Wraps a native codec handle for the packet types listed in CruxPacketTypeAntFe, offering decode
 * plus one getter for each listed type except UNKNOWN. The getters read from the same native
 * instance that decode receives. A wrapper made by createWrapper or createWrapperFromOwnedInstance
 * owns the handle and destroys it in finalize; a borrowed wrapper never releases it.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntFe {

    /**
     * Ownership is not transferred, so the value must not be used after an owning wrapper is
     * finalized.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntFe(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntFe createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntFe(instance, true);
    }

    /**
     * Finalize skips destroy for this wrapper, so the supplier of the handle keeps responsibility
     * for releasing it.
     */
    public static CruxCodecAntFe createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntFe(instance, false);
    }

    public static CruxCodecAntFe createWrapper() {
        long instance = create();
        return new CruxCodecAntFe(instance, true);
    }

    private final long instance;
    /**
     * Fixed at construction and checked only by finalize.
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
     * The decimal number in each name equals its hex value. For example, _21_STATIONARY_BIKE_DATA
     * is 0x15 = 21, _25_SPECIFIC_TRAINER_DATA is 0x19 = 25 and _26_SPECIFIC_TRAINER_TORQUE is 0x1a
     * = 26; UNKNOWN is 0xff = 255.
     */
    public static class CruxPacketTypeAntFe {
        public static final int UNKNOWN = 0xff;
        public static final int _01_CALIB_RSP = 0x01;
        public static final int _02_CALIB_IN_PROGRESS = 0x02;
        public static final int _16_GENERAL_DATA = 0x10;
        public static final int _21_STATIONARY_BIKE_DATA = 0x15;
        public static final int _25_SPECIFIC_TRAINER_DATA = 0x19;
        public static final int _26_SPECIFIC_TRAINER_TORQUE = 0x1a;

        /**
         * Source-retention marker: it is discarded at compile time and serves only to tag ints
         * meant to hold these codes.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntFeEnum {
        }
    }

    /**
     * Forwards both longs unchanged together with this wrapper's handle, and returns the native
     * int result as is.
     */
    public int decode(long packetDecoder, long packet_bytes) {
        return decode(instance, packetDecoder, packet_bytes);
    }

    public long get01CalibRsp() {
        return get_01_calib_rsp(instance);
    }

    /**
     * Like every getter here, it forwards the stored handle and applies no Java-side check to the
     * returned long.
     */
    public long get02CalibInProgress() {
        return get_02_calib_in_progress(instance);
    }

    public long get16GeneralData() {
        return get_16_general_data(instance);
    }

    public long get21StationaryBikeData() {
        return get_21_stationary_bike_data(instance);
    }

    public long get25SpecificTrainerData() {
        return get_25_specific_trainer_data(instance);
    }

    public long get26SpecificTrainerTorque() {
        return get_26_specific_trainer_torque(instance);
    }

    public static native long create();

    public static native void destroy(long instance);

    public static native int decode(long instance, long packetDecoder, long packet_bytes);

    public static native long get_01_calib_rsp(long instance);

    public static native long get_02_calib_in_progress(long instance);

    public static native long get_16_general_data(long instance);

    public static native long get_21_stationary_bike_data(long instance);

    public static native long get_25_specific_trainer_data(long instance);

    public static native long get_26_specific_trainer_torque(long instance);
}
