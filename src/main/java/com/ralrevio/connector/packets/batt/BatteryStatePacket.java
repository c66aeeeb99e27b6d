/*
 * Answers Battery.Data queries from two maps keyed by sensor component, one of levels and one of
 * voltages, plus a battery count. Both lowest-value getters walk the map keys and skip missing
 * entries, and the level walk also skips UNKNOWN. getSensorComponents lists only components that
 * have a level entry, not ones that have only a voltage.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.common.util.ReadOnlyMap;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.Battery.BatteryLevel;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.packets.Packet;

/**
 * Battery levels and voltages per sensor component, as reported by ANT common pages or the sensor
 * engine. The packet is itself the Battery.Data it publishes.
 */
public class BatteryStatePacket extends Packet implements Battery.Data {

    /**
     * The count is stored as given and is not checked against the number of map entries.
     */
    private final int mBatteryCount;
    private final ReadOnlyHashMap<SensorComponent, BatteryLevel> mBatteryLevels;
    private final ReadOnlyHashMap<SensorComponent, Float> mBatteryVoltages;

    public BatteryStatePacket(int batteryCount, ReadOnlyHashMap<SensorComponent, BatteryLevel> batteryLevels,
            ReadOnlyHashMap<SensorComponent, Float> batteryVoltages) {
        super(206);
        mBatteryCount = batteryCount;
        mBatteryLevels = batteryLevels;
        mBatteryVoltages = batteryVoltages;
    }

    @Override
    public int getBatteryCount() {
        return mBatteryCount;
    }

    /**
     * @return the lowest known level over all components, UNKNOWN when none is known
     */
    @Override
    public BatteryLevel getBatteryLevel() {
        return getLowestBatteryLevel();
    }

    @Override
    public BatteryLevel getBatteryLevel(SensorComponent component) {
        return mBatteryLevels.get(component);
    }

    @Override
    public ReadOnlyMap<SensorComponent, BatteryLevel> getBatteryLevels() {
        return mBatteryLevels;
    }

    @Override
    public BatteryLevel getLowestBatteryLevel() {
        // Starts at null so the first known level is taken outright. UNKNOWN and null entries
        // never become the result, so a map holding only UNKNOWN levels yields UNKNOWN through the
        // final fallback.
        BatteryLevel lowest = null;
        ReadOnlyArray<SensorComponent> components = mBatteryLevels.keys();
        for (int i = 0; i < components.size(); i++) {
            BatteryLevel level = mBatteryLevels.get(components.get(i));
            if (level == null || level == BatteryLevel.UNKNOWN) {
                continue;
            }
            // A level replaces the current lowest only when BatteryLevel.isLowerLevel reports it
            // lower, so that method's ordering decides the result.
            if (lowest == null || level.isLowerLevel(lowest)) {
                lowest = level;
            }
        }
        return lowest == null ? BatteryLevel.UNKNOWN : lowest;
    }

    @Override
    public ReadOnlyArray<SensorComponent> getSensorComponents() {
        return mBatteryLevels.keys();
    }

    @Override
    public Float getLowestBatteryVoltage() {
        // Returns null, not zero, when no component has a voltage, so callers must null-check.
        // Example: voltages {A: 3.0, B: 2.8} give 2.8.
        Float lowest = null;
        ReadOnlyArray<SensorComponent> components = mBatteryVoltages.keys();
        for (int i = 0; i < components.size(); i++) {
            Float voltage = mBatteryVoltages.get(components.get(i));
            if (voltage != null && (lowest == null || voltage < lowest)) {
                lowest = voltage;
            }
        }
        return lowest;
    }

    @Override
    public String toString() {
        return "BatteryStatePacket [count=" + mBatteryCount + " levels=" + mBatteryLevels + " voltages="
                + mBatteryVoltages + "]";
    }
}
