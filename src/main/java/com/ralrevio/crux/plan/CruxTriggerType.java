/*
 * Gives each live input a fixed int code for the native plan runner, read through getCode.
 */
package com.ralrevio.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Live inputs the native plan runner takes through set_value: whether the workout is active, and
 * the duration and distance covered since the previous update, which advance time and distance
 * based intervals.
 */
public enum CruxTriggerType {

    /**
     * Each constant sets its own code instead of using ordinal(), so reordering or inserting
     * constants leaves the numbers sent unchanged.
     */
    ACTIVE(0),
    DELTA_DURATION_SEC(1),
    DELTA_DISTANCE_M(2);

    /**
     * Marks an int that holds a trigger (or primary action) type code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxTriggerTypeEnum {
    }

    private final int code;

    CruxTriggerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
