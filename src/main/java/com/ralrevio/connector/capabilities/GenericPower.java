/*
 * Declares a power capability not tied to any sensor type, handed to listeners per reading or
 * polled for the latest one. Each reading gives power and accumulated work both as typed objects
 * and as watts and joules. It also gives the accumulation period, both as a TimePeriod and in ms.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Work;

/**
 * Power from any kind of sensor, e.g. fitness equipment.
 */
public interface GenericPower extends Capability {

    public interface Listener {

        public void onPowerData(GenericPower.Data data);
    }

    /**
     * Power with the work accumulated since the sensor connected and the period it accumulated
     * over.
     */
    public interface Data extends Capability.Data {

        public Power getPower();

        public double getPowerWatts();

        public Work getAccumulatedWork();

        /**
         * For example, 36000 J over 180000 ms is an average of 200 W.
         */
        public double getAccumulatedWorkJoules();

        public TimePeriod getAccumulationPeriod();

        public long getAccumulationPeriodMs();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public GenericPower.Data getPowerData();
}
