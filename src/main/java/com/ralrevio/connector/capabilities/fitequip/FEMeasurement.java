/*
 * Declares the measurement feed of fitness equipment. Each report is a Data holding any subset of
 * the value kinds. Listener.onFEMeasurementData delivers it, and getFEMeasurementData returns the
 * latest one. Values come back as Object, so callers cast to the type listed for each kind and
 * must check for null, since a report need not carry every kind.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The measurements fitness equipment (treadmill, bike, rower...) reports: a set of values, each
 * of one {@link FEMeasurementDataType}.
 */
public interface FEMeasurement extends Capability {

    /**
     * The kinds of value a measurement holds, with the Java type of each value.
     */
    public enum FEMeasurementDataType {
        /** {@code com.ralrevio.common.datatypes.Speed} */
        SPEED,
        /** {@code com.ralrevio.common.datatypes.Distance} */
        HORIZONTAL_DISTANCE,
        /** {@code com.ralrevio.common.datatypes.Angle} */
        GRADE,
        /** {@code com.ralrevio.common.datatypes.Rate} */
        CADENCE,
        /** {@code Integer}: strokes, steps or revolutions counted. */
        MOVEMENTS,
        /** {@code com.ralrevio.common.datatypes.Power} */
        POWER,
        /** {@code com.ralrevio.common.datatypes.Energy} */
        ENERGY,
        /** {@code Integer} */
        HEARTRATE_BPM,
        /** {@code com.ralrevio.common.datatypes.TimePeriod} */
        ELAPSED_WORKOUT_TIME
    }

    /**
     * One measurement.
     */
    public interface Data {

        /**
         * @return the value of that type (see {@link FEMeasurementDataType} for its Java type),
         *         or null if the measurement has none.
         */
        public Object getValue(FEMeasurementDataType dataType);
    }

    /**
     * Called once per report. A caller that wants heart rate reads (Integer)
     * data.getValue(HEARTRATE_BPM), which is null when that report has none.
     */
    public interface Listener {

        public void onFEMeasurementData(FEMeasurement.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the latest measurement, or null if none.
     */
    public FEMeasurement.Data getFEMeasurementData();
}
