/*
 * Declares a speed capability not tied to any sensor type, handed to listeners per reading or
 * polled for the latest one. Each reading pairs the current Speed with a Distance accumulated over
 * a period, from which an average follows. For example, 1000 m over 200 s is 5 m/s.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Speed from any kind of sensor, e.g. fitness equipment.
 */
public interface GenericSpeed extends Capability {

    public interface Listener {

        public void onSpeedData(GenericSpeed.Data data);
    }

    /**
     * Speed with the distance accumulated since the sensor connected and the period it
     * accumulated over.
     */
    public interface Data extends Capability.Data {

        public Speed getSpeed();

        public Distance getAccumulatedDistance();

        public TimePeriod getAccumulationPeriod();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public GenericSpeed.Data getSpeedData();
}
