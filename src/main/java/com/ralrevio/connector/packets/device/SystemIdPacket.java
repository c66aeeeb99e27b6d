/*
 * Keeps the raw System ID bytes exactly as decoded.
 */
package com.ralrevio.connector.packets.device;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

/**
 * System ID characteristic (0x2A23): 8 bytes, a 40-bit manufacturer-defined identifier followed
 * by the 24-bit organizationally unique identifier, least significant byte first. The bytes are
 * kept as received.
 */
public class SystemIdPacket extends Packet {

    private final byte[] mSystemId;

    public SystemIdPacket(Decoder decoder) {
        super(47);
        // Takes every byte left in the decoder. The array holds however many bytes arrived, not
        // necessarily 8.
        mSystemId = decoder.bytes(decoder.remaining());
    }

    public byte[] getSystemId() {
        // Returns the stored array itself, so a caller that changes it also changes this packet.
        return mSystemId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints signed values, so a 0xFF byte shows as -1.
        return "SystemIdPacket " + Arrays.toString(mSystemId);
    }
}
