package com.ralrevio.connector.capabilities;

import androidx.annotation.Nullable;

/**
 * The activity a device (e.g. a TICKR X) is set to track. The code is the value used on the
 * device's control point.
 */
public enum ActivityType {

    NONE(0),
    RUNNING(1),
    CYCLING(2),
    INDOOR_CYCLING(3),
    SWIMMING(4),
    X_COUNTING(5),
    ELLIPTICAL(6),
    RUNNING_FILTERED(7);

    public static final ActivityType[] VALUES = values();

    private final int code;

    ActivityType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with that code, or null if no type has it.
     */
    @Nullable
    public static ActivityType fromCode(int code) {
        for (ActivityType value : VALUES) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
