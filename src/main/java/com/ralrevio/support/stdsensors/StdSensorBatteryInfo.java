/*
 * Declares the read-only battery view a sensor exposes: an overall level, a per-component level
 * map, a battery count, a percentage, an optional voltage and a charging flag. The UNKNOWN
 * constant gives callers a non-null value to use when nothing is known about the battery.
 */
package com.ralrevio.support.stdsensors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.common.util.ReadOnlyMap;
import com.ralrevio.connector.capabilities.Battery.BatteryLevel;
import com.ralrevio.connector.capabilities.SensorComponent;

/**
 * Represents the sensor's battery info.
 */
public interface StdSensorBatteryInfo {

    /**
     * Battery info for an unknown battery state.
     */
    StdSensorBatteryInfo UNKNOWN = new StdSensorBatteryInfo() {

        @Override
        public BatteryLevel getBatteryLevel() {
            return BatteryLevel.UNKNOWN;
        }

        @Override
        public ReadOnlyMap<SensorComponent, BatteryLevel> getBatteryLevels() {
            // A new empty map is built on each call, so the @NonNull contract holds without
            // sharing one instance.
            return new ReadOnlyHashMap<>();
        }

        @Override
        public int getBatteryCount() {
            return 0;
        }

        @Override
        public int getBatteryPercent() {
            // In this object, -1 marks an unknown percentage. It lies outside the 0 to 100 range
            // that a real fuel level would use.
            return -1;
        }

        @Override
        public Float getBatteryVoltage() {
            return null;
        }

        @Override
        public boolean isBatteryCharging() {
            return false;
        }

    };

    @NonNull
    BatteryLevel getBatteryLevel();

    @NonNull
    ReadOnlyMap<SensorComponent, BatteryLevel> getBatteryLevels();

    /**
     * UNKNOWN reports 0 here, which matches its empty per-component map.
     */
    int getBatteryCount();

    /**
     * @return the battery fuel level (%).
     */
    int getBatteryPercent();

    /**
     * @return the battery voltage or null if unknown.
     */
    @Nullable
    Float getBatteryVoltage();

    boolean isBatteryCharging();

}
