/*
 * Formatter value states, each paired with its native cruxjni code so it can cross the JNI
 * boundary as an int.
 */
package com.ralrevio.crux.datatypes;

/**
 * The state of a value handed to the formatter. The codes are the native ones (cruxjni
 * CruxValueState).
 */
public enum CruxValueState {

    /**
     * There is real data.
     */
    KNOWN(com.ralrevio.cruxjni.crux.data_types.CruxValueState.KNOWN),
    /**
     * No workout is in progress, so there can be no value.
     */
    NO_WORKOUT(com.ralrevio.cruxjni.crux.data_types.CruxValueState.NO_WORKOUT),
    /**
     * A workout is in progress, but the value makes no sense in it.
     */
    NONSENSE(com.ralrevio.cruxjni.crux.data_types.CruxValueState.NONSENSE),
    /**
     * There is no data source for the value.
     */
    NOT_SOURCED(com.ralrevio.cruxjni.crux.data_types.CruxValueState.NOT_SOURCED),
    /**
     * The data has not arrived yet.
     */
    WAITING(com.ralrevio.cruxjni.crux.data_types.CruxValueState.WAITING);

    /**
     * The native code, fixed per constant; it is distinct from ordinal(), which depends on
     * declaration order.
     */
    private final int code;

    CruxValueState(int code) {
        this.code = code;
    }

    /**
     * Gives the int to pass to native code; the enum has no reverse lookup from a code.
     */
    public int getCode() {
        return code;
    }
}
