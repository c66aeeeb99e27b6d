/*
 * Declares the running step rate capability as a reading to poll, with no listener.
 * getRunStepRateData returns the latest Data, which holds the current rate and a step count with
 * its accumulation period. The count is a double, so it can hold a fraction of a step.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Running step rate (both feet) from a foot pod or a motion sensor worn by a runner.
 */
public interface RunStepRate extends Capability {

    public interface Data extends Capability.Data {

        /**
         * @return steps per unit of time, counting both feet.
         */
        public Rate getStepRate();

        /**
         * @return the steps counted since the sensor connected, both feet.
         */
        public double getAccumulatedSteps();

        public TimePeriod getAccumulationPeriod();
    }

    /**
     * @return the latest reading, or null if none.
     */
    public RunStepRate.Data getRunStepRateData();
}
