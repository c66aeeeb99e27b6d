/*
 * Carries a battery percentage built in code rather than decoded. The value is stored and returned
 * exactly as given, with no range check, unlike the decoding path of BatteryLevelPacket.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.connector.packets.Packet;

/**
 * A battery charge in percent reported by a source other than the Battery Level characteristic
 * (a sensor engine or a simulated device).
 */
public class BatteryPercentPacket extends Packet {

    private final int mBatteryPercent;

    public BatteryPercentPacket(int batteryPercent) {
        super(207);
        mBatteryPercent = batteryPercent;
    }

    public int getBatteryPercent() {
        return mBatteryPercent;
    }

    @Override
    public String toString() {
        return "BatteryPercentPacket [" + mBatteryPercent + "%]";
    }
}
