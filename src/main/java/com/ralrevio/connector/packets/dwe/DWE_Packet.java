/*
 * Decodes one environment measurement notification into two optional values. The flags byte is
 * read first because it decides which of the following fields are present, and so where each one
 * starts.
 */
package com.ralrevio.connector.packets.dwe;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Environment measurement (characteristic 0xE00B): a flags byte (bit 0 temperature present, bit 1
 * pressure present), then the temperature as sint16 in 0.01 degree C and the pressure as uint32 in
 * 0.1 Pa, the units of the Environmental Sensing Service fields. Absent values are null.
 */
public class DWE_Packet extends Packet {

    private final Double mTemperatureDegC;
    private final Double mPressureNpM2;

    public DWE_Packet(Decoder decoder) {
        super(144);
        int flags = decoder.uint8();
        // Example: raw -150 gives -1.5 C. When bit 0 is clear no bytes are read here, so a flagged
        // pressure starts right after the flags byte.
        mTemperatureDegC = (flags & 0x01) != 0 ? decoder.sint16() / 100.0 : null;
        // Example: raw 1013250 gives 101325.0 Pa.
        mPressureNpM2 = (flags & 0x02) != 0 ? decoder.uint32() / 10.0 : null;
    }

    public Double getTemperatureDegC() {
        return mTemperatureDegC;
    }

    /** @return pressure in N/m2 (Pa), or null when not sent */
    public Double getPressureNpM2() {
        return mPressureNpM2;
    }

    @Override
    public String toString() {
        return "DWE_Packet [" + mTemperatureDegC + "C " + mPressureNpM2 + "Pa]";
    }
}
