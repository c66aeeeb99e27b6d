/*
 * Holds one finished effort on a segment: its id, name, start and end times, and the effort time
 * derived from them when the object is built. populateIntent writes these to Intent extras and
 * fromIntent reads them back, returning null when the id or name is missing.
 */
package com.ralrevio.support.segments;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

public class StdSegmentResult {
    private final StdSegmentId mSegmentId;
    private final String mSegmentName;
    private final TimeInstant mStartTime;
    private final TimeInstant mEndTime;
    private final TimePeriod mEffortTime;

    public StdSegmentResult(@NonNull StdSegmentId segmentId, @NonNull String segmentName,
                            @NonNull TimeInstant startTime, @NonNull TimeInstant endTime) {
        mSegmentId = segmentId;
        mSegmentName = segmentName;
        mStartTime = startTime;
        mEndTime = endTime;
        // Computed once from the two instants, so the result stays consistent with them because
        // all fields are final.
        mEffortTime = TimePeriod.between(startTime, endTime);
    }

    @NonNull
    public TimePeriod getEffortTime() {
        return mEffortTime;
    }

    @NonNull
    public TimeInstant getEndTime() {
        return mEndTime;
    }

    @NonNull
    public StdSegmentId getSegmentId() {
        return mSegmentId;
    }

    @NonNull
    public String getSegmentName() {
        return mSegmentName;
    }

    @NonNull
    public TimeInstant getStartTime() {
        return mStartTime;
    }

    @Override
    public String toString() {
        return "StdSegmentResult [id=" + mSegmentId + " " + mSegmentName + " startTime=" + mStartTime + " endTime="
                + mEndTime + " effortTime=" + mEffortTime + "]";
    }

    public void populateIntent(@NonNull Intent intent) {
        // StdSegmentId writes its own extras; fromIntent must read the same keys that are written
        // here.
        mSegmentId.populateIntent(intent);
        intent.putExtra("StdSegmentResult.startTime", mStartTime.asMs());
        intent.putExtra("StdSegmentResult.endTime", mEndTime.asMs());
        intent.putExtra("StdSegmentResult.name", mSegmentName);
    }

    @Nullable
    public static StdSegmentResult fromIntent(@NonNull Intent intent) {
        StdSegmentId segmentId = StdSegmentId.fromIntent(intent);
        String segmentName = intent.getStringExtra("StdSegmentResult.name");
        // Missing times default to 0 ms and are still accepted; only the id and name decide
        // whether a result is returned.
        long startTimeMs = intent.getLongExtra("StdSegmentResult.startTime", 0L);
        long endTimeMs = intent.getLongExtra("StdSegmentResult.endTime", 0L);

        if (segmentId != null && segmentName != null) {
            return new StdSegmentResult(segmentId, segmentName, TimeInstant.fromMs(startTimeMs),
                    TimeInstant.fromMs(endTimeMs));
        }

        return null;
    }
}
