/*
 * Maps each native plan event code to a Java enum constant that keeps the code. fromCode looks a
 * code up and getCode gives it back, so native callback codes can be turned into constants and
 * back again.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.Nullable;

/**
 * Events the native plan manager reports while a plan runs. The codes are the native ones
 * (cruxjni CruxPlanCallback.CruxPlanEventType), 0 to 14 without gaps.
 */
public enum CruxPlanEventType {

    WORKOUT_STARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.WORKOUT_STARTED),
    WORKOUT_COMPLETE(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.WORKOUT_COMPLETE),
    STREAM_STARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.STREAM_STARTED),
    STREAM_COMPLETE(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.STREAM_COMPLETE),
    INTERVAL_STARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.INTERVAL_STARTED),
    INTERVAL_COMPLETE(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.INTERVAL_COMPLETE),
    INTERVAL_RESTARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.INTERVAL_RESTARTED),
    SUB_INTERVAL_STARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.SUB_INTERVAL_STARTED),
    SUB_INTERVAL_COMPLETE(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.SUB_INTERVAL_COMPLETE),
    SUB_INTERVAL_RESTARTED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.SUB_INTERVAL_RESTARTED),
    AUTO_LAP(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.AUTO_LAP),
    INTERVAL_IMMINENT(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.INTERVAL_IMMINENT),
    SELECTED_PLAN_CHANGED(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.SELECTED_PLAN_CHANGED),
    PLAN_INFO(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.PLAN_INFO),
    EARLY_POLL_REQUEST(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.EARLY_POLL_REQUEST);

    /**
     * Cached once because values() builds a new array on every call; fromCode reuses this one.
     */
    private static final CruxPlanEventType[] VALUES = values();

    /**
     * Holds the native code taken from the cruxjni constants, not the ordinal, so reordering the
     * constants here does not change which constant a code maps to.
     */
    private final int code;

    CruxPlanEventType(int code) {
        this.code = code;
    }

    /**
     * @return the event type with the native code, null for an unknown code
     */
    @Nullable
    public static CruxPlanEventType fromCode(int code) {
        // Linear scan over the 15 constants in which the first match wins; a code outside the
        // native set, such as -1, gives null.
        for (CruxPlanEventType eventType : VALUES) {
            if (eventType.code == code) return eventType;
        }
        return null;
    }

    /**
     * This code, not ordinal(), is the value to pass back to native code.
     */
    public int getCode() {
        return code;
    }
}
