package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Heartrate sensor.
 * 
 */
public interface Heartrate extends Capability {

    /**
     * Receive notifications that occur for any connected hardware or simulated heartrate sensor.
     */
    public interface Listener {

        /**
         * Notification that the sensor has a new heartrate measurement.
         */
        public void onHeartrateData(Heartrate.Data heartrateData);

        /**
         * Notification that the heartrate {@link Data} has reset.
         */
        public void onHeartrateDataReset();

        /**
         * Interface members are implicitly public, so implementers must still declare this method
         * public although it has no modifier here.
         */
        void onRrIntervalData(int[] rrIntervals);
    }

    /**
     * The two accumulation pairs return different numeric types (double beats vs float beat
     * count). Keep each count with its own period getter.
     */
    public interface Data extends Capability.Data {

        public Rate getHeartrate();

        public int getHeartrateBpm();

        public double getAccumulatedBeats();

        public TimePeriod getAccumulationPeriod();

        public Rate getAvgHeartrate();

        public int getAvgHeartrateBpm();

        public float getAccumBeatCount();

        public TimePeriod getAccumBeatCountPeriod();

    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public Heartrate.Data getHeartrateData();

    public void resetHeartrateData();

}
