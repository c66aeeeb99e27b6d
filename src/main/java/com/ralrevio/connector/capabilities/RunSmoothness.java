/*
 * Declares stride smoothness as a value that is worked out only while enabled. enableSmoothness
 * starts the work with a SpeedProvider and disableSmoothness stops it. Each reading pairs the
 * smoothness with the RunMotion.Data it was worked out from, so both can be shown side by side.
 */
package com.ralrevio.connector.capabilities;

/**
 * Smoothness of a runner's stride, worked out from the running dynamics and the running speed.
 */
public interface RunSmoothness extends Capability {

    public interface Data extends Capability.Data {

        public double getSmoothness();

        /**
         * @return the running dynamics the smoothness was worked out from.
         */
        public RunMotion.Data getRunMotionData();
    }

    /**
     * Starts working out smoothness, with speeds read from speedProvider.
     */
    public void enableSmoothness(SpeedProvider speedProvider);

    public void disableSmoothness();

    /**
     * @return the latest reading, or null if none.
     */
    public RunSmoothness.Data getRunSmoothnessData();
}
