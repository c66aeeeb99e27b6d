/*
 * Parses one RSC Measurement notification in its constructor and exposes the values in metres and
 * seconds. Each field is read in wire order. The optional stride and total distance are read only
 * when their flag bits are set, so the flags decide how long the buffer must be.
 */
package com.ralrevio.connector.packets.rscm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * RSC Measurement (0x2A53), laid out as the Bluetooth SIG Running Speed and Cadence Service
 * defines it, little endian:
 * <pre>
 * flags                      uint8   bit 0 stride length present, bit 1 total distance present,
 *                                    bit 2 running (else walking)
 * instantaneous speed        uint16  1/256 m/s
 * instantaneous cadence      uint8   steps/min
 * instantaneous stride       uint16  cm (bit 0)
 * total distance             uint32  1/10 m (bit 1)
 * </pre>
 * A buffer shorter than its flags announce throws, which Packet.create turns into null.
 */
public class RSCM_Packet extends Packet {

    private final double mSpeedMps;
    private final int mCadenceSpm;
    /**
     * A Double rather than a double, so that null can mark a field the flags left out.
     */
    private final Double mStrideLengthM;
    private final Double mTotalDistanceM;
    private final boolean mRunning;

    public RSCM_Packet(byte[] data) {
        super(95);
        Decoder decoder = new Decoder(data);
        int flags = decoder.uint8();
        mRunning = (flags & 0x04) != 0;
        // Scaled from 1/256 m/s, so a raw 640 gives 2.5 m/s.
        mSpeedMps = decoder.uint16() / 256.0;
        mCadenceSpm = decoder.uint8();
        // Read before total distance because that is the wire order; a raw 120 cm gives 1.2 m.
        mStrideLengthM = (flags & 0x01) != 0 ? decoder.uint16() / 100.0 : null;
        // A raw 12345 in tenths of a metre gives 1234.5 m.
        mTotalDistanceM = (flags & 0x02) != 0 ? decoder.uint32() / 10.0 : null;
    }

    public double getSpeedMps() {
        return mSpeedMps;
    }

    public int getCadenceSpm() {
        return mCadenceSpm;
    }

    /** @return the stride length in metres, or null when not sent */
    public Double getStrideLengthM() {
        return mStrideLengthM;
    }

    /** @return the sensor's total distance in metres, or null when not sent */
    public Double getTotalDistanceM() {
        return mTotalDistanceM;
    }

    @Override
    public String toString() {
        return "RSCM_Packet [" + mSpeedMps + "m/s " + mCadenceSpm + "spm stride=" + mStrideLengthM + " total="
                + mTotalDistanceM + (mRunning ? " running" : " walking") + "]";
    }
}
