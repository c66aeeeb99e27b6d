/*
 * Declares a battery-level capability. Listeners are handed each new reading, and
 * getBatteryPercentData returns the latest one on demand. Each reading carries an integer
 * percentage plus the time that every Capability.Data holds.
 */
package com.ralrevio.connector.capabilities;

/**
 * Battery charge of a sensor in percent.
 */
public interface BatteryPercent extends Capability {

    public interface Listener {

        public void onBatteryPercentData(BatteryPercent.Data data);
    }

    public interface Data extends Capability.Data {

        /**
         * @return the charge, 0 to 100 percent.
         */
        public int getBatteryPercent();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BatteryPercent.Data getBatteryPercentData();
}
