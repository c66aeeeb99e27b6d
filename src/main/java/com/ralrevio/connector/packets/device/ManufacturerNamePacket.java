/*
 * Holds the manufacturer name text, decoded from the characteristic value.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Manufacturer Name String characteristic (0x2A29): a UTF-8 string filling the whole value, with no
 * length and no
 * terminator. Trailing NUL padding that some devices add is dropped.
 */
public class ManufacturerNamePacket extends Packet {

    private final String mManufacturerName;

    public ManufacturerNamePacket(Decoder decoder) {
        super(42);
        // No length prefix is read; the name is whatever decodeToEnd makes of the bytes left in
        // the decoder.
        mManufacturerName = PacketStrings.decodeToEnd(decoder);
    }

    public String getManufacturerName() {
        return mManufacturerName;
    }

    @Override
    public String toString() {
        return "ManufacturerNamePacket [" + mManufacturerName + "]";
    }
}
