/*
 * Holds the software revision text, either decoded from the characteristic value or given as a
 * string.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.PacketStrings;

/**
 * Software Revision String characteristic (0x2A28): a UTF-8 string filling the whole value, with no
 * length and no
 * terminator. Trailing NUL padding that some devices add is dropped.
 */
public class SoftwareRevisionPacket extends Packet {

    private final String mSoftwareRevision;

    public SoftwareRevisionPacket(Decoder decoder) {
        super(46);
        // No length prefix is read; the text comes from the bytes left in the decoder.
        mSoftwareRevision = PacketStrings.decodeToEnd(decoder);
    }

    public SoftwareRevisionPacket(String value) {
        super(46);
        // String.valueOf(Object) returns a non-null string unchanged and turns null into the four
        // letters null, so this constructor never stores null.
        mSoftwareRevision = String.valueOf(value);
    }

    public String getSoftwareRevision() {
        return mSoftwareRevision;
    }

    @Override
    public String toString() {
        return "SoftwareRevisionPacket [" + mSoftwareRevision + "]";
    }
}
