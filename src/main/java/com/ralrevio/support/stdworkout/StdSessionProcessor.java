/*
 * Holds the Parent a processor reports to. Subclasses compute values in onPoll or react in
 * setStdWorkoutType, and push their results through getParent().onNewDelta or onNewInstant. Both
 * hooks do nothing by default, so a subclass overrides only the one it needs.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.crux.track.CruxDataType;

/**
 * Base of the processors of a recorded workout, which derive values (zones, percentages,
 * efforts...) from the workout's sensor data and hand them back to the workout as new deltas and
 * instants.
 */
public abstract class StdSessionProcessor {

    /**
     * Receives the derived values; it is the workout.
     */
    public interface Parent {

        /**
         * A delta carries its duration twice, once by the system clock and once by the sensor's,
         * along with the change in value over that duration.
         */
        void onNewDelta(int sensorId, CruxDataType type, long timeMs, long deltaMs_sys, long deltaMs_sensor, double deltaV);

        void onNewInstant(int sensorId, CruxDataType type, long timeMs, double instantV);
    }

    @NonNull
    private final Parent mParent;

    protected StdSessionProcessor(@NonNull Parent parent) {
        mParent = parent;
    }

    @NonNull
    protected Parent getParent() {
        return mParent;
    }

    /**
     * Called on each poll of the workout; processors that derive values over time override it.
     */
    public void onPoll(long timeMs) {
    }

    /**
     * Called when the workout type changes; processors that depend on it override it.
     */
    public void setStdWorkoutType(int cruxWorkoutType) {
    }
}
