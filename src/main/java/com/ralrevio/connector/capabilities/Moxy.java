/*
 * Declares the muscle oxygen monitor capability as a two-way exchange. The sensor reports ambient
 * light errors and time requests through Listener. The app answers a time request with setUtcTime
 * and reports workout start, stop and lap through onWorkoutEvent.
 */
package com.ralrevio.connector.capabilities;

/**
 * Muscle oxygen monitor.
 */
public interface Moxy extends Capability {

    public interface Listener {

        /**
         * Too much ambient light reaches the sensor for a reading.
         */
        public void onAmbientLightError();

        /**
         * The sensor asks for the time; answer with {@link Moxy#setUtcTime()}.
         */
        public void onUtcTimeRequested();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * Tells the sensor of a workout event: 1 start, 2 stop, 4 lap.
     */
    public void onWorkoutEvent(int workoutState);

    /**
     * Sends the current UTC time to the sensor.
     */
    public void setUtcTime();
}
