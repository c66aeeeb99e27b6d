/*
 * Maps the 4-bit component identifier read from a shifting system's common pages to the part that
 * sent it. fromCode searches the cached VALUES array. Identifiers 11 to 14 match no constant and
 * yield null, while 15 yields UNKNOWN, so callers must handle both cases.
 */
package com.ralrevio.connector.pages.antplus.shifting;

/**
 * The components of an ANT+ shifting system, by the component identifier of their common pages
 * (4 bits).
 */
public enum ANTPlusShiftingComponentType {

    SYSTEM(0),
    FRONT_DERAILLEUR(1),
    REAR_DERAILLEUR(2),
    LEFT_SHIFTER(3),
    RIGHT_SHIFTER(4),
    EXTENSION_SHIFTER_ONE(5),
    LEFT_EXTENSION_SHIFTER_ONE(6),
    RIGHT_EXTENSION_SHIFTER_ONE(7),
    EXTENSION_SHIFTER_TWO(8),
    LEFT_EXTENSION_SHIFTER_TWO(9),
    RIGHT_EXTENSION_SHIFTER_TWO(10),
    UNKNOWN(0xF);

    /**
     * Kept as a field so that fromCode does not copy the array through values() on each call.
     */
    public static final ANTPlusShiftingComponentType[] VALUES = values();

    private final int code;

    ANTPlusShiftingComponentType(int code) {
        this.code = code;
    }

    /**
     * @return the component with that identifier, or null if none has it.
     */
    public static ANTPlusShiftingComponentType fromCode(int code) {
        for (ANTPlusShiftingComponentType value : VALUES) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
