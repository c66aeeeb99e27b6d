/*
 * Declares a poll-only capability with no listener. getBikePedalPowerContributionData returns the
 * latest power of each pedal. Each side is given both as a Power value and as a float percentage,
 * left and right being read separately.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Power;

/**
 * Power of each pedal of a dual-sided bike power meter.
 */
public interface BikePedalPowerContribution extends Capability {

    public interface Data extends Capability.Data {

        public Power getLeftPedalPowerContribution();

        public float getLeftPedalPowerContributionPercent();

        public Power getRightPedalPowerContribution();

        public float getRightPedalPowerContributionPercent();
    }

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikePedalPowerContribution.Data getBikePedalPowerContributionData();
}
