/*
 * Declares a grade capability not tied to any sensor type. Each reading holds one Angle and is
 * handed to listeners or polled for the latest one.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Angle;

/**
 * Grade (incline) from any kind of sensor, e.g. a treadmill.
 */
public interface GenericGrade extends Capability {

    public interface Listener {

        public void onGradeData(GenericGrade.Data data);
    }

    public interface Data extends Capability.Data {

        public Angle getGrade();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest reading, or null if none has arrived.
     */
    public GenericGrade.Data getGradeData();
}
