package com.ralrevio.crux.plan;

import androidx.annotation.Nullable;

/**
 * Events the native plan manager reports while a plan runs. The codes are the native ones
 * (cruxjni CruxPlanCallback.CruxPlanEventType), 0 to 14 without gaps.
 */
public enum CruxPlanEventType {

    WORKOUT_STARTED(0),
    WORKOUT_COMPLETE(1),
    STREAM_STARTED(2),
    STREAM_COMPLETE(3),
    INTERVAL_STARTED(4),
    INTERVAL_COMPLETE(5),
    INTERVAL_RESTARTED(6),
    SUB_INTERVAL_STARTED(7),
    SUB_INTERVAL_COMPLETE(8),
    SUB_INTERVAL_RESTARTED(9),
    AUTO_LAP(10),
    INTERVAL_IMMINENT(11),
    SELECTED_PLAN_CHANGED(12),
    PLAN_INFO(13),
    EARLY_POLL_REQUEST(com.ralrevio.cruxjni.crux.plan.CruxPlanCallback.CruxPlanEventType.EARLY_POLL_REQUEST);

    private static final CruxPlanEventType[] VALUES = values();

    private final int code;

    CruxPlanEventType(int code) {
        this.code = code;
    }

    /**
     * @return the event type with the native code, null for an unknown code
     */
    @Nullable
    public static CruxPlanEventType fromCode(int code) {
        for (CruxPlanEventType eventType : VALUES) {
            if (eventType.code == code) return eventType;
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
