/*
 * Identifies one segment effort by its segment uuid and name, with its timer time and its start in
 * ms; CruxFitSdkSegmentLapMesg supplies these from the SDK message.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT segment lap message: one effort on a segment. Getters return null when the field is absent
 * or invalid.
 */
public interface ICruxFitSegmentLapMesg extends ICruxFitMesg {

    /**
     * @return the id of the segment
     */
    @Nullable
    String getUuid();

    @Nullable
    String getName();

    /**
     * @return the timer time of the effort in seconds
     */
    @Nullable
    Float getTotalTimerTime();

    /**
     * @return the start of the effort in ms since 1970
     */
    @Nullable
    Long getStartTimeMs();
}
