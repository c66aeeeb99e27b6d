/*
 * Holds the serial number text, either decoded from the characteristic value or built from a
 * number.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Serial Number String characteristic (0x2A25): a UTF-8 string filling the whole value, with no
 * length and no
 * terminator. Trailing NUL padding that some devices add is dropped.
 */
public class SerialNumberPacket extends Packet {

    private final String mSerialNumber;

    public SerialNumberPacket(Decoder decoder) {
        super(45);
        // No length prefix is read; the text comes from the bytes left in the decoder.
        mSerialNumber = PacketStrings.decodeToEnd(decoder);
    }

    /**
     * Builds the text from a long, so 123456789012 becomes "123456789012" and a negative value
     * keeps its minus sign.
     */
    public SerialNumberPacket(long value) {
        super(45);
        mSerialNumber = String.valueOf(value);
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String toString() {
        return "SerialNumberPacket [" + mSerialNumber + "]";
    }
}
