/*
 * Declares a poll-only capability with no listener. getBikeTorqueEffectivenessData returns the
 * latest left and right torque effectiveness, each as a float percentage.
 */
package com.ralrevio.connector.capabilities;

/**
 * Torque effectiveness of each pedal reported by a bike power meter.
 */
public interface BikeTorqueEffectiveness extends Capability {

    public interface Data extends Capability.Data {

        public float getTorqueEffectivenessLeftPercent();

        public float getTorqueEffectivenessRightPercent();
    }

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikeTorqueEffectiveness.Data getBikeTorqueEffectivenessData();
}
