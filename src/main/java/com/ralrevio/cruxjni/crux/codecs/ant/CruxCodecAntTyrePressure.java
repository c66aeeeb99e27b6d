/*
 * Wraps a native tyre-pressure codec handle with the same owned or borrowed scheme as the other
 * codec wrappers: an owned handle is passed to destroy in finalize, and a borrowed one is left to
 * its creator. decode and getMainPacket forward the stored handle to static natives, and the
 * nested classes give the int codes for packet type and alarm state.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecAntTyrePressure
{
    /**
     * Handle passed to every native call; an owned one is freed in finalize.
     */
    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxCodecAntTyrePressure(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxCodecAntTyrePressure createWrapperFromOwnedInstance(long instance) {
        return new CruxCodecAntTyrePressure(instance, true);
    }

    public static CruxCodecAntTyrePressure createWrapperFromBorrowedInstance(long instance) {
        return new CruxCodecAntTyrePressure(instance, false);
    }


    /**
     * MAIN is 1, not 0, and UNKNOWN is 255, so these codes are not a zero-based range.
     */
    public static class CruxPacketTypeAntTyrePressure {
        public static final int MAIN = 1;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPacketTypeAntTyrePressureEnum {}
    };

    /**
     * Alarm codes 0 to 3, where 3 stands for UNKNOWN rather than a reading.
     */
    public static class CruxCodecAntTyrePressureAlarm {
        public static final int OK = 0;
        public static final int HIGH = 1;
        public static final int LOW = 2;
        public static final int UNKNOWN = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecAntTyrePressureAlarmEnum {}
    };

    /**
     * Destroys the native object only when this wrapper owns it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if (instance_is_owned) {
            CruxCodecAntTyrePressure.destroy(instance);
        }
    }
    
    /**
     * The int result of the native decode is returned unchanged.
     */
    public int decode(long bytes, long frame_len) {
        return CruxCodecAntTyrePressure.decode(instance, bytes, frame_len);
    }
    public long getMainPacket() {
        return CruxCodecAntTyrePressure.get_main_packet(instance);
    }

    /**
     * Creates and owns a new native codec, which finalize later destroys.
     */
    public static CruxCodecAntTyrePressure createWrapper() {
        long instance = CruxCodecAntTyrePressure.create();
        return new CruxCodecAntTyrePressure(instance, true);
    }
    public static native long create();
    public static native void destroy(long instance);
    public static native int decode(long instance, long bytes, long frame_len);
    public static native long get_main_packet(long instance);
}
