/*
 * Decodes FE-C page 16 from an 8-byte array into plain fields, turning the speed and heart rate
 * invalid markers into null. Page byte 0 is not checked here, so the caller must already have
 * picked page 16.
 */
package com.ralrevio.connector.packets.fec;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.connector.packets.Packet;

/**
 * ANT+ fitness equipment (FE-C) data page 16, General FE Data, 8 bytes:
 * <pre>
 * 0    page number (16)
 * 1    equipment type
 * 2    elapsed time, 0.25 s, rolls over at 64 s
 * 3    distance travelled, m, rolls over at 256 m
 * 4-5  speed, 0.001 m/s, little endian; 0xFFFF invalid
 * 6    heart rate, bpm; 0xFF invalid
 * 7    bits 0-3 capabilities, bits 4-7 FE state
 * </pre>
 */
public class FECGeneralDataPacket extends Packet {

    private final int mEquipmentType;
    private final int mElapsedTime1_4Sec;
    private final int mDistanceM;
    private final Double mSpeedMps;
    private final Integer mHeartrateBpm;
    private final int mFEState;

    /**
     * @param page the 8 bytes of the page
     */
    public FECGeneralDataPacket(byte[] page) {
        // An array shorter than 8 bytes throws ArrayIndexOutOfBoundsException below.
        super(235);
        mEquipmentType = Decode.uint8(page[1]);
        mElapsedTime1_4Sec = Decode.uint8(page[2]);
        mDistanceM = Decode.uint8(page[3]);
        int speed = Decode.uint16(page[4], page[5]);
        // Example: bytes 0x34, 0x12 give 4660, so 4.66 m/s.
        mSpeedMps = speed == 0xFFFF ? null : speed / 1000.0;
        int heartrate = Decode.uint8(page[6]);
        mHeartrateBpm = heartrate == 0xFF ? null : heartrate;
        // Keeps only the upper nibble and drops the capability bits. Example: 0x35 gives state 3.
        mFEState = (Decode.uint8(page[7]) >> 4) & 0x0F;
    }

    /** @return elapsed time in 1/4 s, 0..255 (rolls over at 64 s) */
    public int getElapsedTime1_4Sec() {
        // Example: 200 means 50 s since the last rollover.
        return mElapsedTime1_4Sec;
    }

    /** @return distance travelled in m, 0..255 (rolls over at 256 m) */
    public int getDistanceM() {
        return mDistanceM;
    }

    /** @return speed in m/s, or null when the equipment marks it invalid */
    public Double getSpeedMps() {
        return mSpeedMps;
    }

    @Override
    public String toString() {
        return "FECGeneralDataPacket [type=" + mEquipmentType + " time=" + mElapsedTime1_4Sec + "/4s dist="
                + mDistanceM + "m speed=" + mSpeedMps + " hr=" + mHeartrateBpm + " state=" + mFEState + "]";
    }
}
