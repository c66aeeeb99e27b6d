/*
 * Reads the part index and count shared by both download part events before the subclass reads its
 * items; subclass constructors must pass it the same decoder.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;

/**
 * Base of the download part events: the part index and the part count as uint16, then the part's
 * items.
 */
public abstract class TXCPE_PartPacket extends TXCP_Packet {

    private final int mPartIndex;
    private final int mPartCount;

    TXCPE_PartPacket(int packetType, Decoder decoder) {
        super(packetType);
        mPartIndex = decoder.uint16();
        mPartCount = decoder.uint16();
    }

    public int getPartIndex() {
        return mPartIndex;
    }

    public int getPartCount() {
        return mPartCount;
    }

    /** @return true for the last part */
    public boolean isLast() {
        // The index is zero-based: with a count of 3, index 2 is the last part, and a count of 0
        // makes every part the last.
        return mPartIndex + 1 >= mPartCount;
    }
}
