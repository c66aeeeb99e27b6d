/*
 * Declares the running speed capability as a reading to poll, with no listener. getRunSpeedData
 * returns the latest Data, which holds the current speed and the accumulated distance together
 * with its accumulation period.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Running speed and distance from a foot pod or a motion sensor worn by a runner.
 */
public interface RunSpeed extends Capability {

    public interface Data extends Capability.Data {

        public Speed getSpeed();

        /**
         * @return the distance run since the sensor connected.
         */
        public Distance getAccumulatedDistance();

        public TimePeriod getAccumulationPeriod();
    }

    /**
     * @return the latest reading, or null if none.
     */
    public RunSpeed.Data getRunSpeedData();
}
