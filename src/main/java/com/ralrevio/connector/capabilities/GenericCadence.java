/*
 * Declares a cadence capability not tied to any sensor type, handed to listeners per reading or
 * polled for the latest one. Besides the current Rate, each reading counts movements over an
 * accumulation period, from which an average can be derived. For example, 300 movements over a
 * 5-minute period is 60 per minute.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Cadence from any kind of sensor (e.g. the strokes of a rower or the steps of a cross trainer
 * reported by fitness equipment).
 */
public interface GenericCadence extends Capability {

    public interface Listener {

        public void onCadenceData(GenericCadence.Data data);
    }

    public interface Data extends Capability.Data {

        public Rate getCadence();

        /**
         * @return the movements (revolutions, strokes, steps) counted since the sensor connected.
         */
        public int getAccumulatedMovements();

        /**
         * @return the period the movements were counted over.
         */
        public TimePeriod getAccumulationPeriod();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public GenericCadence.Data getCadenceData();
}
