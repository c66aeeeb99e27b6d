/*
 * Decodes the equipment's current state name as a string through PacketStrings.decodeToEnd, the
 * same way as the program name.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Name of the fitness equipment's current state (characteristic 0xE020): a UTF-8 string filling the
 * whole value. Trailing NUL padding is dropped.
 */
public class GCStateNamePacket extends Packet {

    private final String mFEStateName;

    public GCStateNamePacket(Decoder decoder) {
        super(176);
        // Consumes everything left in the decoder.
        mFEStateName = PacketStrings.decodeToEnd(decoder);
    }

    public String getFEStateName() {
        return mFEStateName;
    }

    @Override
    public String toString() {
        return "GCStateNamePacket [" + mFEStateName + "]";
    }
}
