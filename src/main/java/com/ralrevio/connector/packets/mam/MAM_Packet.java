/*
 * Decodes one motion measurement from the activity strap. The constructor reads the flags byte,
 * then walks bits 0 to 5 and reads a field only when its bit is set. The byte offset of each value
 * therefore depends on which earlier fields are present. Unset fields stay null, and the getters
 * return them as they are.
 */
package com.ralrevio.connector.packets.mam;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Motion measurement of an activity tracking strap (characteristic 0xE010): a flags byte, then,
 * each present when its flag bit is set and in this order:
 * <pre>
 * bit 0  run smoothness             uint16
 * bit 1  motion power x, y, z       sint16 x3, 1/100
 * bit 2  ground contact time        uint16 ms
 * bit 3  vertical oscillation       uint16 mm
 * bit 4  double tap count           uint8, wraps at 256
 * bit 5  repetition count           uint16
 * </pre>
 * Absent values are null.
 */
public class MAM_Packet extends Packet {

    private final Integer mSmoothness;
    private final Double mMotionPowerX;
    private final Double mMotionPowerY;
    private final Double mMotionPowerZ;
    private final Integer mGroundContactTimeMs;
    private final Integer mVerticalOscillationMm;
    private final Integer mDoubleTapCount;
    private final Integer mRepCount;

    public MAM_Packet(Decoder decoder) {
        super(103);
        // Example: flags 0x05 means smoothness (2 bytes) then ground contact time (2 bytes), 5
        // bytes in all after the flags. Bits 6 and 7 are ignored.
        int flags = decoder.uint8();
        mSmoothness = (flags & 0x01) != 0 ? decoder.uint16() : null;
        if ((flags & 0x02) != 0) {
            // One flag covers all three axes: 6 bytes, each in 1/100, so raw -250 gives -2.5.
            mMotionPowerX = decoder.sint16() / 100.0;
            mMotionPowerY = decoder.sint16() / 100.0;
            mMotionPowerZ = decoder.sint16() / 100.0;
        } else {
            mMotionPowerX = null;
            mMotionPowerY = null;
            mMotionPowerZ = null;
        }
        mGroundContactTimeMs = (flags & 0x04) != 0 ? decoder.uint16() : null;
        mVerticalOscillationMm = (flags & 0x08) != 0 ? decoder.uint16() : null;
        // A single byte, so a caller counting taps between packets must allow for the wrap from
        // 255 to 0.
        mDoubleTapCount = (flags & 0x10) != 0 ? decoder.uint8() : null;
        // Read last. Changing the order of these reads would shift every later field.
        mRepCount = (flags & 0x20) != 0 ? decoder.uint16() : null;
    }

    public Integer getSmoothness() {
        return mSmoothness;
    }

    public Double getMotionPowerX() {
        return mMotionPowerX;
    }

    public Double getMotionPowerY() {
        return mMotionPowerY;
    }

    public Double getMotionPowerZ() {
        return mMotionPowerZ;
    }

    public Integer getGroundContactTimeMs() {
        return mGroundContactTimeMs;
    }

    public Integer getVerticalOscillationMm() {
        return mVerticalOscillationMm;
    }

    /** @return the strap's double tap counter, 0..255, or null when not sent */
    public Integer getDoubleTapCount() {
        return mDoubleTapCount;
    }

    public Integer getRepCount() {
        return mRepCount;
    }

    @Override
    public String toString() {
        return "MAM_Packet [smoothness=" + mSmoothness + " power=" + mMotionPowerX + "," + mMotionPowerY + ","
                + mMotionPowerZ + " gct=" + mGroundContactTimeMs + "ms vo=" + mVerticalOscillationMm + "mm taps="
                + mDoubleTapCount + " reps=" + mRepCount + "]";
    }
}
