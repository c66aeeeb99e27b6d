/*
 * Gives the measurement read directly from legacy power devices its own type and prefixed
 * toString. Decoding is left wholly to CPMM_Packet.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmm;

import com.ralrevio.common.codecs.Decoder;

/**
 * Cycling Power Measurement as sent by legacy power devices that are read directly rather than
 * through the sensor engine. The bytes follow the standard layout of {@link CPMM_Packet}.
 */
public class CPMMW_Packet extends CPMM_Packet {

    private CPMMW_Packet(Decoder decoder) {
        super(decoder);
    }

    /**
     * Decodes one measurement. Throws when the data is shorter than its flags announce; the
     * caller logs that and returns null.
     */
    public static CPMM_Packet create(Decoder decoder) {
        // Returned as the base type, so callers treat both kinds of measurement alike.
        return new CPMMW_Packet(decoder);
    }

    @Override
    public String toString() {
        return "CPMMW_" + super.toString();
    }
}
