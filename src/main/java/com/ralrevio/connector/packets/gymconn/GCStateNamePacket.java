package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

import java.nio.charset.StandardCharsets;

/**
 * Name of the fitness equipment's current state (characteristic 0xE020): a UTF-8 string filling the
 * whole value. Trailing NUL padding is dropped.
 */
public class GCStateNamePacket extends Packet {

    private final String mFEStateName;

    public GCStateNamePacket(Decoder decoder) {
        super(176);
        byte[] bytes = decoder.bytes(decoder.remaining());
        int len = bytes.length;
        while (len > 0 && bytes[len - 1] == 0) {
            len--;
        }
        mFEStateName = new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    public String getFEStateName() {
        return mFEStateName;
    }

    @Override
    public String toString() {
        return "GCStateNamePacket [" + mFEStateName + "]";
    }
}
