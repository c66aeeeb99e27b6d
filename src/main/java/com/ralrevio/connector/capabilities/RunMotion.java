/*
 * Declares the running dynamics capability as a data shape only. A reading gives motion power
 * along three axes plus average ground contact time and average vertical oscillation; this
 * interface has no listener or request methods.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Running dynamics measured by a motion sensor worn by a runner.
 */
public interface RunMotion extends Capability {

    public interface Data extends Capability.Data {

        /** @return motion power along the forward axis. */
        public double getMotionPowerX();

        /** @return motion power along the sideways axis. */
        public double getMotionPowerY();

        /** @return motion power along the vertical axis. */
        public double getMotionPowerZ();

        public TimePeriod getAvgGroundContactTime();

        public Distance getAvgVerticalOscillation();
    }
}
