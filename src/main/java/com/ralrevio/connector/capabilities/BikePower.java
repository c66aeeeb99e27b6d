/*
 * Declares the bike power capability, handed to listeners per reading or polled for the latest
 * one. Each reading gives power both as a Power object and in watts, plus an instantaneous power,
 * the accumulated work and the accumulation period. The work and the period are also given as
 * plain numbers.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Work;

/**
 * Bike power meter.
 */
public interface BikePower extends Capability {

    public interface Listener {

        public void onBikePowerData(BikePower.Data data);
    }

    /**
     * Power with the work accumulated since the sensor connected and the period it accumulated
     * over; work / period is the average power.
     */
    public interface Data extends Capability.Data {

        public Work getAccumulatedWork();

        /**
         * Gives the same work as getAccumulatedWork, in joules. For example, 9000 J over a 60000
         * ms period gives an average of 150 W.
         */
        public double getAccumulatedWorkJoules();

        public TimePeriod getAccumulationPeriod();

        public long getAccumulationPeriodMs();

        public Power getInstantaneousPower();

        public Power getPower();

        public double getPowerWatts();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikePower.Data getBikePowerData();
}
