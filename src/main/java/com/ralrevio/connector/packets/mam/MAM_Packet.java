package com.ralrevio.connector.packets.mam;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Running motion analysis measurement (characteristic 0xE010): a flags byte, then, each present
 * when its flag bit is set: cadence uint16 in 0.5 steps/min (bit 0), ground contact time uint16 in
 * ms (bit 1), vertical oscillation uint16 in mm (bit 2) and smoothness uint16 (bit 3). Absent
 * values are null.
 */
public class MAM_Packet extends Packet {

    private final Double mCadenceSpm;
    private final Integer mGroundContactTimeMs;
    private final Integer mVerticalOscillationMm;
    private final Integer mSmoothness;

    public MAM_Packet(Decoder decoder) {
        super(103);
        int flags = decoder.uint8();
        mCadenceSpm = (flags & 0x01) != 0 ? decoder.uint16() / 2.0 : null;
        mGroundContactTimeMs = (flags & 0x02) != 0 ? decoder.uint16() : null;
        mVerticalOscillationMm = (flags & 0x04) != 0 ? decoder.uint16() : null;
        mSmoothness = (flags & 0x08) != 0 ? decoder.uint16() : null;
    }

    @Override
    public String toString() {
        return "MAM_Packet [cadence=" + mCadenceSpm + " gct=" + mGroundContactTimeMs + "ms vo="
                + mVerticalOscillationMm + "mm smoothness=" + mSmoothness + "]";
    }
}
