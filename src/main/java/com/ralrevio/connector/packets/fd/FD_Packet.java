/*
 * Wraps one debug stream notification as raw bytes, with no parsing.
 */
package com.ralrevio.connector.packets.fd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

/**
 * One notification of the firmware debug stream (characteristic 0xE004). The bytes are the
 * firmware's own debug output and are kept whole.
 */
public class FD_Packet extends Packet {

    private final byte[] mData;

    public FD_Packet(Decoder decoder) {
        super(48);
        // Takes every byte left in the decoder, so an empty notification gives an empty array.
        mData = decoder.bytes(decoder.remaining());
    }

    public byte[] getData() {
        // Returns the held array itself, so a caller that changes it changes this packet.
        return mData;
    }

    @Override
    public String toString() {
        return "FD_Packet " + Arrays.toString(mData);
    }
}
