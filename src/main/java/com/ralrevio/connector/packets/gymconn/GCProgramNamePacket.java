/*
 * Decodes the equipment's current program name as a string through PacketStrings.decodeToEnd, the
 * same way as the state name and device name packets.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Name of the fitness equipment's current program (characteristic 0xE01B): a UTF-8 string filling
 * the
 * whole value. Trailing NUL padding is dropped.
 */
public class GCProgramNamePacket extends Packet {

    private final String mFEProgramName;

    public GCProgramNamePacket(Decoder decoder) {
        super(177);
        // Consumes everything left in the decoder.
        mFEProgramName = PacketStrings.decodeToEnd(decoder);
    }

    public String getFEProgramName() {
        return mFEProgramName;
    }

    @Override
    public String toString() {
        return "GCProgramNamePacket [" + mFEProgramName + "]";
    }
}
