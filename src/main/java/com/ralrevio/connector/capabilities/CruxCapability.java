package com.ralrevio.connector.capabilities;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

/**
 * Delta data converts to a rate as getDeltaValue over getDeltaMs. For example, 12 over 6000 ms
 * gives 2 per second.
 */
public interface CruxCapability extends Capability {

    /** Instant value reported by EventSensors */
    interface CruxInstantData extends Capability.Data {

        /** @return {@link CruxDataType} for this instant */
        CruxDataType getInstantType();

        /** @return instant value for {@link #getInstantType()} */
        double getInstantValue();

        /** @return up-time (== uptime at the time the data was recorded in milliseconds) */
        long getUpTimeMs();
    }

    /** Values accumulated by EventSensors. This can be converted to a rate for comparison of Events. */
    interface CruxDeltaData extends Capability.Data {

        /** @return {@link CruxDataType} for this delta */
        CruxDataType getAccumType();

        /** @return the period in milliseconds over which {@link #getDeltaValue()} was accumulated */
        long getDeltaMs();

        /** @return the increment for {@link #getAccumType() }*/
        double getDeltaValue();

        /** @return up-time (== uptime at the time the data was recorded in milliseconds) */
        long getUpTimeMs();
    }

    /** Delta, accumulator with instant value */
    interface CruxRateAccumData extends CruxInstantData, CruxDeltaData {}

    /**
     * CruxRateAccumData is both instant and delta data, so it arrives through its own callback
     * rather than through the other two.
     */
    interface Listener {
        /** Event withOUT a Delta value */
        void onCruxInstantData(CruxInstantData data);

        /** Event with only a Delta value */
        void onCruxDeltaData(CruxDeltaData data);

        /** Event WITH a Delta value */
        void onCruxRateAccumData(CruxRateAccumData data);
    }

    /** Callback interface to be implemented by Snsr-capability to read CruxDefn value */
    interface CruxCapabilityCallback {
        /**
         * The returned CruxDefnValue answers a read for the given CruxDefn. The callback is
         * installed with setCruxCapabilityCallback.
         */
        CruxDefnValue onCruxGetValue(CruxDefn defn);
    }

    /**
     * @param cruxCapabilityCallback the {@link CruxCapabilityCallback} to set
     */
    void setCruxCapabilityCallback(CruxCapabilityCallback cruxCapabilityCallback);

    /**
     * @param workoutState new WorkoutState (as defined by WorkoutCfg)
     * @param prevWorkoutState previous WorkoutState (as defined by WorkoutCfg)
     * @param cookie cookie passed with the state-change event
     */
    void onWorkoutStateChanged(int workoutState, int prevWorkoutState, int cookie);

    /**
     * @param newCfg new Cfg (as defined by SnsrCfg)
     */
    void onSensorCfgChanged(int newCfg);

    /**
     * Add Listener
     * @param listener the {@link CruxCapability.Listener} to add.
     */
    void addListener(Listener listener);

	/*
     * Remove Listener
	 * @param listener the {@link CruxCapability.Listener} to remove.
	 */
    void removeListener(Listener listener);
}
