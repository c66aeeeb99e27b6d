/*
 * Declares the torque capability of a bike power meter, handed to listeners per reading or polled
 * for the latest one. Each reading pairs typed values with plain numbers: torque and accumulated
 * torque in Nm, the accumulation period in ms, angular speed in rad/s and power in watts. It also
 * gives the torque source.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;

/**
 * Torque measured by a bike power meter.
 */
public interface BikeTorque extends Capability {

    /**
     * Where the torque is measured.
     */
    public enum TorqueSource {
        /**
         * This is the only source defined, so getTorqueSource can return no value other than this
         * one or null.
         */
        UNKNOWN
    }

    public interface Listener {

        public void onBikeTorqueData(BikeTorque.Data data);
    }

    public interface Data extends Capability.Data {

        public Torque getTorque();

        public double getTorqueNm();

        public Torque getAccumulatedTorque();

        public double getAccumulatedTorqueNm();

        public TimePeriod getAccumulatedTorquePeriod();

        public long getAccumulatedTorquePeriodMs();

        public TorqueSource getTorqueSource();

        public AngularSpeed getAngularSpeed();

        public double getAngularSpeedRadPerSec();

        public Power getPower();

        public double getPowerWatts();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public BikeTorque.Data getBikeTorqueData();
}
