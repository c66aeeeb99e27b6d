/*
 * Reads the single location byte and maps it to a name only when printed; decode is the only way
 * to build it.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Sensor Location characteristic (0x2A5D): one uint8 naming where the sensor is fitted.
 */
public class SensorLocationPacket extends Packet {

    /** Location names by code; codes past the end are reserved. */
    private static final String[] NAMES = { "OTHER", "TOP_OF_SHOE", "IN_SHOE", "HIP", "FRONT_WHEEL", "LEFT_CRANK",
            "RIGHT_CRANK", "LEFT_PEDAL", "RIGHT_PEDAL", "FRONT_HUB", "REAR_DROPOUT", "CHAINSTAY", "REAR_WHEEL",
            "REAR_HUB", "CHEST", "SPIDER", "CHAIN_RING" };

    private final int mCode;

    private SensorLocationPacket(int code) {
        super(179);
        mCode = code;
    }

    public static SensorLocationPacket decode(Decoder decoder) {
        return new SensorLocationPacket(decoder.uint8());
    }

    @Override
    public String toString() {
        // The code is the array index, so 0 gives OTHER and 16 gives CHAIN_RING, while 17 prints
        // as RESERVED_17. A uint8 cannot be negative, so no lower bound check is needed.
        return "SensorLocationPacket [" + (mCode < NAMES.length ? NAMES[mCode] : "RESERVED_" + mCode) + "]";
    }
}
