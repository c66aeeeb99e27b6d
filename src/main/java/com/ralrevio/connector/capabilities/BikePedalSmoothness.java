/*
 * Declares a poll-only smoothness capability with no listener. Callers read the latest Data
 * through getBikePedalSmoothnessData. They must check isCombinedSystem first to choose between the
 * combined value and the left and right pair.
 */
package com.ralrevio.connector.capabilities;

/**
 * Pedal smoothness reported by a bike power meter.
 */
public interface BikePedalSmoothness extends Capability {

    public interface Data extends Capability.Data {

        /**
         * @return true if the sensor reports one smoothness for both pedals (read
         *         {@link #getPedalSmoothnessCombinedPercent()}), false if it reports each pedal.
         */
        public boolean isCombinedSystem();

        public float getPedalSmoothnessCombinedPercent();

        public float getPedalSmoothnessLeftPercent();

        public float getPedalSmoothnessRightPercent();
    }

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikePedalSmoothness.Data getBikePedalSmoothnessData();
}
