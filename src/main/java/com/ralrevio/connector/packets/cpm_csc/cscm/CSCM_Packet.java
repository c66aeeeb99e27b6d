/*
 * Decodes or builds one CSC Measurement holding an optional wheel pair and an optional crank pair.
 * The decoding constructor reads the flags byte and then each pair when its bit is set, in the
 * fixed order wheel then crank. The value constructor takes the pairs ready-made along with the
 * time stamps that go to Packet. The has methods report a pair as present only when both of its
 * values are non-null.
 */
package com.ralrevio.connector.packets.cpm_csc.cscm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * CSC Measurement (0x2A5B), laid out as the Bluetooth SIG Cycling Speed and Cadence Service
 * defines it, little endian:
 * <pre>
 * flags                      uint8   bit 0 wheel data present, bit 1 crank data present
 * cumulative wheel revs      uint32  (bit 0)
 * last wheel event time      uint16  1/1024 s (bit 0)
 * cumulative crank revs      uint16  (bit 1)
 * last crank event time      uint16  1/1024 s (bit 1)
 * </pre>
 * Absent values are null.
 */
public class CSCM_Packet extends Packet {

    private final Integer mCrankRevs;
    private final Integer mCrankRevsTimeHires;
    /**
     * Long because the wheel count is a uint32 that can exceed the int range.
     */
    private final Long mWheelRevs;
    private final Integer mWheelRevsTimeHires;

    /**
     * Reads one measurement. A buffer shorter than its flags announce throws from the decoder,
     * which Packet.create turns into a null result.
     */
    public CSCM_Packet(Decoder decoder) {
        super(3);
        // For example, flags 0x02 skips the wheel pair and reads four crank bytes, so the whole
        // measurement is five bytes.
        int flags = decoder.uint8();
        // The wheel pair comes first on the wire, so it must be read before the crank pair.
        if ((flags & 0x01) != 0) {
            mWheelRevs = decoder.uint32();
            mWheelRevsTimeHires = decoder.uint16();
        } else {
            mWheelRevs = null;
            mWheelRevsTimeHires = null;
        }
        if ((flags & 0x02) != 0) {
            mCrankRevs = decoder.uint16();
            mCrankRevsTimeHires = decoder.uint16();
        } else {
            mCrankRevs = null;
            mCrankRevsTimeHires = null;
        }
    }

    /**
     * A measurement built from values, times in 1/1024 s. Either half may be null.
     */
    public CSCM_Packet(long timeMs, long upTimeMs, Integer crankRevs, Integer crankRevsTimeHires, Long wheelRevs,
            Integer wheelRevsTimeHires) {
        // Unlike the decoding constructor, this one passes the given time and up-time to Packet;
        // values are stored as given, without checks.
        super(3, timeMs, upTimeMs);
        mCrankRevs = crankRevs;
        mCrankRevsTimeHires = crankRevsTimeHires;
        mWheelRevs = wheelRevs;
        mWheelRevsTimeHires = wheelRevsTimeHires;
    }

    public boolean hasCrankRevs() {
        // Both count and time must be set, since the value constructor can receive one without the
        // other.
        return mCrankRevs != null && mCrankRevsTimeHires != null;
    }

    public boolean hasWheelRevs() {
        return mWheelRevs != null && mWheelRevsTimeHires != null;
    }

    /** @return cumulative crank revolutions (uint16 on the wire), or null if absent */
    public Integer getCrankRevs() {
        return mCrankRevs;
    }

    /** @return last crank event time in 1/1024 s (uint16 on the wire), or null if absent */
    public Integer getCrankRevsTimeHires() {
        return mCrankRevsTimeHires;
    }

    /** @return cumulative wheel revolutions (uint32 on the wire), or null if absent */
    public Long getWheelRevs() {
        return mWheelRevs;
    }

    /** @return last wheel event time in 1/1024 s (uint16 on the wire), or null if absent */
    public Integer getWheelRevsTimeHires() {
        return mWheelRevsTimeHires;
    }

    @Override
    public String toString() {
        // Absent values print as null.
        return "CSCM_Packet [crank=" + mCrankRevs + "@" + mCrankRevsTimeHires + " wheel=" + mWheelRevs + "@"
                + mWheelRevsTimeHires + "]";
    }
}
