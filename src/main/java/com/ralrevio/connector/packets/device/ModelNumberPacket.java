/*
 * Holds the model number text, either decoded from the characteristic value or built from a
 * number.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Model Number String characteristic (0x2A24): a UTF-8 string filling the whole value, with no
 * length and no
 * terminator. Trailing NUL padding that some devices add is dropped.
 */
public class ModelNumberPacket extends Packet {

    private final String mModelNumber;

    public ModelNumberPacket(Decoder decoder) {
        super(43);
        // No length prefix is read; the text comes from the bytes left in the decoder.
        mModelNumber = PacketStrings.decodeToEnd(decoder);
    }

    /**
     * Stores the decimal text of the number, so 42 becomes "42" and a negative value keeps its
     * minus sign.
     */
    public ModelNumberPacket(int value) {
        super(43);
        mModelNumber = String.valueOf(value);
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    @Override
    public String toString() {
        return "ModelNumberPacket [" + mModelNumber + "]";
    }
}
