/*
 * Reads the 16-bit appearance value and splits it into category and sub-category only when
 * printed.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Appearance characteristic (0x2A01): a uint16 whose upper 10 bits are the category and lower 6
 * bits the sub-category.
 */
public class AppearancePacket extends Packet {

    private final int mAppearance;

    public AppearancePacket(Decoder decoder) {
        super(0);
        mAppearance = decoder.uint16();
    }

    @Override
    public String toString() {
        // Example: 0x0481 (1153) gives category 18 and sub 1.
        return "AppearancePacket [category=" + (mAppearance >> 6) + " sub=" + (mAppearance & 0x3F) + "]";
    }
}
