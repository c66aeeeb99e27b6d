/*
 * Maps the 4-bit component identifier read from a common page to a pedal. fromCode scans the
 * cached VALUES array, and any identifier other than 0, 1 or 15 yields null rather than UNKNOWN.
 */
package com.ralrevio.connector.pages.antplus.bikepower;

/**
 * The components of a dual-sided ANT+ bike power system, by the component identifier of their
 * common pages (4 bits).
 */
public enum ANTPlusBikePowerComponentType {

    LEFT_PEDAL(0),
    RIGHT_PEDAL(1),
    UNKNOWN(0xF);

    /**
     * Cached once, because values() returns a new copy of the array on every call.
     */
    public static final ANTPlusBikePowerComponentType[] VALUES = values();

    private final int code;

    ANTPlusBikePowerComponentType(int code) {
        this.code = code;
    }

    /**
     * @return the component with that identifier, or null if none has it.
     */
    public static ANTPlusBikePowerComponentType fromCode(int code) {
        for (ANTPlusBikePowerComponentType value : VALUES) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
