/*
 * Holds a diagnostic message that arrived whole. WSD_Packet.create passes in every byte after the
 * op code, and getClmMessage returns that same array, not a copy.
 */
package com.ralrevio.connector.packets.wsd;

import java.util.Arrays;

/**
 * A diagnostic message short enough for one packet (op code CLM_MESSAGE_SINGLE): the message is
 * every byte after the op code.
 */
public class WSD_ClmMessageSinglePacket extends WSD_Packet {

    private final byte[] mClmMessage;

    WSD_ClmMessageSinglePacket(byte[] clmMessage) {
        super(317);
        mClmMessage = clmMessage;
    }

    public byte[] getClmMessage() {
        return mClmMessage;
    }

    @Override
    public String toString() {
        return "WSD_ClmMessageSinglePacket " + Arrays.toString(mClmMessage);
    }
}
