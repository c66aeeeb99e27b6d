/*
 * Holds the hardware revision text, either decoded from the characteristic value or built from a
 * number.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Hardware Revision String characteristic (0x2A27): a UTF-8 string filling the whole value, with no
 * length and no
 * terminator. Trailing NUL padding that some devices add is dropped.
 */
public class HardwareRevisionPacket extends Packet {

    private final String mHardwareRevision;

    public HardwareRevisionPacket(Decoder decoder) {
        super(38);
        // No length is read first; the text is whatever decodeToEnd makes of the bytes left in the
        // decoder.
        mHardwareRevision = PacketStrings.decodeToEnd(decoder);
    }

    /**
     * Stores the decimal text of the number, so 3 becomes "3" and -1 becomes "-1".
     */
    public HardwareRevisionPacket(int value) {
        super(38);
        mHardwareRevision = String.valueOf(value);
    }

    public String getHardwareRevision() {
        return mHardwareRevision;
    }

    @Override
    public String toString() {
        return "HardwareRevisionPacket [" + mHardwareRevision + "]";
    }
}
