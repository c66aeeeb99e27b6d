/*
 * Holds one FIT segment effort: its segment id, an optional display name, a start time in
 * milliseconds and a duration in seconds. The name is the only field that can change after
 * construction.
 */
package com.ralrevio.support.workoutdetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.support.segments.StdSegmentId;

public class StdWorkoutDetailsDataSegment {

    @NonNull
    public final StdSegmentId stdSegmentId;

    @Nullable
    public String name;

    public final int durationSec;

    public final long startTimeMs;

    public StdWorkoutDetailsDataSegment(@NonNull StdSegmentId stdSegmentId,
                                        @Nullable String name,
                                        long startTimeMs,
                                        int durationSec) {
        this.stdSegmentId = stdSegmentId;
        this.name = name;
        this.durationSec = durationSec;
        this.startTimeMs = startTimeMs;
    }

    /**
     * Shows only the id and the name, so a null name prints as "null".
     */
    @Override
    public String toString() {
        return "StdWorkoutDetailsDataSegment [" + stdSegmentId + " " + name + "]";
    }
}
