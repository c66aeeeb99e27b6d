/*
 * Declares the temperature sensor capability. Each reading is pushed through onTemperatureData and
 * can also be polled with getTemperatureData. Every reading carries a monotonic timestamp, so
 * readings can be ordered and spaced without wall-clock jumps.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Temperature;

/**
 * Temperature sensor.
 */
public interface TemperatureCapability extends Capability {

    public interface Listener {

        public void onTemperatureData(TemperatureCapability.Data data);
    }

    public interface Data extends Capability.Data {

        public Temperature getTemperature();

        /**
         * @return when the sensor took the reading, in ns of the monotonic clock.
         */
        public long getTimeNs();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none.
     */
    public TemperatureCapability.Data getTemperatureData();
}
