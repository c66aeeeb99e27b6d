/*
 * Describes one sensor component as an immutable pair of ints with value equality. Two instances
 * built from the same type and number are equal and hash alike, so a fresh instance finds the
 * entry stored under another instance in a map.
 */
package com.ralrevio.connector.capabilities;

/**
 * One part of a sensor that has its own battery or firmware, e.g. the left pedal of a pedal power
 * meter or the rear derailleur of a shifting system. Identified by a component type (0 unknown,
 * 1 the whole system, 2..11 shifting parts, 12 right pedal, 13 left pedal, 15 heart-rate strap...)
 * and a component number that tells apart several parts of the same type. Used as a map key.
 */
public class SensorComponent {

    /** The single component of a sensor that reports one battery/firmware for the whole system. */
    public static final SensorComponent SINGLE_COMPONENT_SYSTEM = new SensorComponent(1, 0);

    private final int mComponentType;
    private final int mComponentNumber;

    public SensorComponent(int componentType, int componentNumber) {
        mComponentType = componentType;
        mComponentNumber = componentNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorComponent)) return false;
        SensorComponent other = (SensorComponent) o;
        return mComponentType == other.mComponentType && mComponentNumber == other.mComponentNumber;
    }

    @Override
    public int hashCode() {
        // Mixes both fields so that equal objects hash alike. For example, type 13 and number 0
        // give 31 * 13 + 0 = 403. Different pairs can collide, as (0, 31) and (1, 0) both give 31,
        // which only costs extra equals checks.
        return 31 * mComponentType + mComponentNumber;
    }

    @Override
    public String toString() {
        return "SensorComponent [type=" + mComponentType + " num=" + mComponentNumber + "]";
    }
}
