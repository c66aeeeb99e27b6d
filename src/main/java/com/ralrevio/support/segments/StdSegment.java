package com.ralrevio.support.segments;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.support.routes.StdCrumbDefn;

import java.util.List;

/**
 * Std segment definition with basic segment info.
 */
public interface StdSegment extends StdCrumbDefn {

    /**
     * Must succeed before the crumb getters return real crumbs. Returns whether at least one crumb
     * is available.
     */
    boolean loadStdCrumbDefn(Context context);

    double getDistanceM();

    String getName();

    /**
     * Get the segment's best time for the specified effort type, or 0 if there is no effort of this type.
     */
    int getEffortTimeSec(StdSegmentEffortType type);

    /**
     * Get the best available effort for this segment. Returns null if there is no effort for this segment.
     */
    StdSegmentEffortType getBestEffortType();

    /**
     * Get the achievement for this effort time.
     *
     * @param efforTime time
     * @return KOM if better than a KOM, PR if better than a PR, or null otherwise
     */
    StdSegmentEffortType getAchievement(TimePeriod efforTime);

    /**
     * @return all the available segment efforts.
     */
    List<StdSegmentEffortType> getAvailableEffortTypes();

    StdSegmentId getStdSegmentId();

    /**
     * Requires a context, the same as loading crumbs.
     */
    StdSegmentProgressTracker loadStdSegmentProgressTracker(Context context);

}
