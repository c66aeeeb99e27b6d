/*
 * Maps each action to a fixed int code and back; fromCode scans a cached copy of values() so that
 * no lookup clones the array.
 */
package com.ralrevio.support.database;

/**
 * What a double tap on a sensor does (StdCfgType.DOUBLE_TAP_ACTION). The codes are persisted, so
 * they never change.
 */
public enum StdDoubleTapActionType {

    NONE(0),
    LAP(1),
    START_STOP_WORKOUT(2),
    START_STOP_MUSIC(3),
    SKIP_MUSIC(4);

    private static final StdDoubleTapActionType[] VALUES = values();

    private final int code;

    StdDoubleTapActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return null for an unknown code.
     */
    public static StdDoubleTapActionType fromCode(int code) {
        // Example: fromCode(3) gives START_STOP_MUSIC and fromCode(9) gives null, so callers must
        // handle a missing action.
        for (StdDoubleTapActionType type : VALUES) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
