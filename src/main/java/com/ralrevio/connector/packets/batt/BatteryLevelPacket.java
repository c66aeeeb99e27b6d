/*
 * Holds one battery percentage, either read from a characteristic value or given directly. Only
 * the decoding constructor maps out-of-range values to -1; the int constructor stores its argument
 * unchecked.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Battery Level characteristic (0x2A19): one uint8, the charge in percent from 0 to 100. A value
 * above 100 is not a percentage and is kept as -1, the unknown level.
 */
public class BatteryLevelPacket extends Packet {

    private final int mBatteryLevel;

    public BatteryLevelPacket(Decoder decoder) {
        super(1);
        int level = decoder.uint8();
        // 100 is kept, while 101 or 255 become -1.
        mBatteryLevel = level > 100 ? -1 : level;
    }

    public BatteryLevelPacket(int batteryLevel) {
        super(1);
        mBatteryLevel = batteryLevel;
    }

    /**
     * @return the battery level in percent, or -1 if unknown
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    @Override
    public String toString() {
        return "BatteryLevelPacket [" + mBatteryLevel + "%]";
    }
}
