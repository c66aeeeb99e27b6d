/*
 * Gives one pedal monitor sample: time, side code, cadence, torque and efficiency, plus normal and
 * tangent values read by index.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT Wahoo pedal monitor message. Getters that may return null return it when the field is
 * absent or invalid.
 */
public interface ICruxFitWahooPedalMonitorMesg extends ICruxFitMesg {

    @Nullable
    Short getCadenceRpm();

    @Nullable
    Short getEfficiencyPercent();

    /**
     * No count getter is declared, so the valid index range is set by the implementation.
     */
    @Nullable
    Short getNormal(int index);

    int getSideCode();

    @Nullable
    Short getTangent(int index);

    long getTimeMs();

    @Nullable
    Float getTorqueNm();
}
