/*
 * Decodes a percent byte and, when any byte follows, hands that next byte to PowerStatePacket's
 * package-private int constructor, so the state fields are split the same way as a standalone
 * power state value. The percent is kept as read, with no check against 100.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Battery Level State characteristic (0x2A1B): the battery level as uint8 percent, optionally
 * followed by the Battery Power State byte.
 */
public class LevelStatePacket extends Packet {

    private final int mBatteryPercent;

    /** Null when the power state byte is absent. */
    private final PowerStatePacket mPowerState;

    public LevelStatePacket(Decoder decoder) {
        super(41);
        mBatteryPercent = decoder.uint8();
        mPowerState = decoder.remaining() > 0 ? new PowerStatePacket(decoder.uint8()) : null;
    }

    public int getBatteryPercent() {
        return mBatteryPercent;
    }

    @Override
    public String toString() {
        return "LevelStatePacket [" + mBatteryPercent + "% " + mPowerState + "]";
    }
}
