/*
 * Follows a live attempt at a segment and answers progress questions about it. Each navigator
 * status passed to setStdCrumbNavigatorStatus is stored. While the user is on the route, the
 * status is also fed to a StdSegmentProgressTracker, which fills per-effort-type ahead/behind
 * times and an estimated end time. The tracker is loaded once on a background task the first time
 * it is needed; until it arrives, getters fall back to estimates built from the target effort time
 * or the actual average speed. All changing state sits in the MustLock holder and is read and
 * written under its monitor, so getters and status updates may run on different threads.
 */
package com.ralrevio.support.segments;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.routes.StdCrumbNavigatorStatus;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Tracks a user's progress around/on an StdSegment
 * </p>
 * Includes
 * <ul>
 * <li>actual distance/duration
 * <li>end estimates for each goal type
 * </ul>
 */

public class StdSegmentLiveInfo {

    private static final String TAG = "StdSegmentLiveInfo";

    private static final Logger L = new Logger(TAG);

    /**
     * Static, so it switches the final-push rule for every instance at once; isInFinalPush reads
     * it once per call.
     */
    public static void setUseTargetTimeForFinalPush(boolean useTargetTimeForFinalPush) {
        L.i("setUseTargetTimeForFinalPush", useTargetTimeForFinalPush);
        mUseTargetTimeForFinalPush = useTargetTimeForFinalPush;
    }

    /**
     * With true, the final push needs both closeness to the end and closeness to the target time;
     * with false, distance alone decides.
     */
    private static boolean mUseTargetTimeForFinalPush = true;

    private final Context mContext;

    private final TimeInstant mStartTime;

    private final StdSegment mSegment;

    /**
     * Effort types with a positive target time on this segment, kept in
     * StdSegmentEffortType.VALUES order and fixed after construction.
     */
    private final ReadOnlyArray<StdSegmentEffortType> mAvailableEffortTypes;

    /**
     * Holds every value that changes after construction; each access is made while holding the
     * monitor of the single instance ML.
     */
    private static class MustLock {

        /**
         * Filled by the progress tracker, one entry per effort type it could compare; entries stay
         * from the last successful calculation until overwritten, and are absent for types it
         * never produced.
         */
        final Map<StdSegmentEffortType, Long> aheadBehindTimesMs = new EnumMap<>(StdSegmentEffortType.class);

        StdCrumbNavigatorStatus crumbNavigatorStatus;

        StdSegmentEffortType selectedEffortType = null;

        StdSegmentProgressTracker progressTracker;

        /**
         * True from the start of the background load until it completes, so repeated status
         * updates do not start a second load.
         */
        boolean progressTrackerLoading;

        /**
         * Estimated total duration in ms returned by the tracker; 0 when no reference gave an
         * estimate, which makes getEstTotalDurationMs extrapolate instead.
         */
        long estEndTimesMs;

    }

    private final MustLock ML = new MustLock();

    public StdSegmentLiveInfo(Context context, TimeInstant startTime, StdSegment segment) {
        this.mContext = context;
        this.mStartTime = startTime;
        this.mSegment = segment;

        final List<StdSegmentEffortType> availableEffortTypes = new ArrayList<>();

        for (StdSegmentEffortType effortType : StdSegmentEffortType.VALUES) {
            // Only types with a positive target time can be selected; for example, a segment with
            // 300 s for one type and 0 for the others offers just that one type.
            if (segment.getEffortTimeSec(effortType) > 0) {
                availableEffortTypes.add(effortType);
            }
        }

        mAvailableEffortTypes = new ReadOnlyArray<>(availableEffortTypes);

        // The first available type starts selected; with none available, selectedEffortType stays
        // null and ahead/behind reads as 0.
        if (mAvailableEffortTypes.size() > 0) {
            ML.selectedEffortType = mAvailableEffortTypes.get(0);
        }
    }

    public void close() {
        synchronized (ML) {
            if (ML.progressTracker != null) {
                ML.progressTracker.close();
            }
        }
    }

    /**
     * Average speed is distance from start over time since mStartTime; the zero results for a
     * missing status or a non-positive elapsed time keep the division from running with no time.
     */
    private Speed getActualAvgSpeed() {
        synchronized (ML) {
            if (ML.crumbNavigatorStatus == null) {
                return Speed.ZERO;
            }

            final TimePeriod activeTime = TimePeriod.between(mStartTime, ML.crumbNavigatorStatus.getTime());
            if (!activeTime.isPositive()) {
                return Speed.ZERO;
            }

            return Speed.fromDistance(ML.crumbNavigatorStatus.getDistanceFromStart(), activeTime);
        }
    }

    public Distance getActualDistance() {
        synchronized (ML) {
            return (ML.crumbNavigatorStatus != null) ? ML.crumbNavigatorStatus.getDistanceFromStart() : Distance.ZERO;
        }
    }

    public int getNextCrumbIndex() {
        synchronized (ML) {
            return (ML.crumbNavigatorStatus != null) ? ML.crumbNavigatorStatus.getNextCrumbIndex() : -1;
        }
    }

    /**
     * Segment length minus distance covered; before any status arrives, the covered distance is
     * zero and this is the full length.
     */
    public Distance getActualDistanceRemaining() {
        return Distance.fromM(mSegment.getDistanceM() - getActualDistance().asM());
    }

    public TimePeriod getActualDuration() {
        synchronized (ML) {
            return (ML.crumbNavigatorStatus != null) ? TimePeriod.between(mStartTime, ML.crumbNavigatorStatus.getTime()) : TimePeriod.ZERO;
        }
    }

    /**
     * Returns the offset between the users actual time and the estimated time on the ReferenceEffort.<br>
     * A POSITIVE time implies the user is ahead of the ReferenceEffort.<br>
     * A NEGATIVE time implies the user is behind the ReferenceEffort.<br>
     */
    public long getAheadBehindTimeMs() {
        // Prefers the tracker's value for the selected type. Otherwise it assumes a constant
        // target pace: on a 1000 m segment with a 200 s target (5 m/s), at 400 m after 90 s, the
        // expected time is 80000 ms and the result is -10000, i.e. 10 s behind.
        synchronized (ML) {
            if (ML.selectedEffortType == null)
                return 0;

            final Long aheadBehindTimeMs = ML.aheadBehindTimesMs.get(ML.selectedEffortType);
            if (aheadBehindTimeMs != null)
                return aheadBehindTimeMs;

            if (ML.crumbNavigatorStatus == null) {
                L.e("getAheadBehindTimeMs no crumbNavigatorStatus");
                return 0;
            }

            final Distance actualDistance = ML.crumbNavigatorStatus.getDistanceFromStart();

            // The selected type always comes from the available types, whose target time is
            // positive.
            final double avgSpeedMps = getTargetAvgSpeedMps(ML.selectedEffortType);
            final double expectedDurationMs = 1000 * (actualDistance.asM() / avgSpeedMps);
            // getActualDuration synchronizes on ML again; Java monitors are reentrant, so this
            // nested call does not block.
            final double actualDuration = getActualDuration().asMs();

            return (long) expectedDurationMs - (long) actualDuration;
        }
    }

    public ReadOnlyArray<StdSegmentEffortType> getAvailableEffortTypes() {
        return mAvailableEffortTypes;
    }

    public StdSegment getSegment() {
        return mSegment;
    }

    public StdSegmentId getSegmentId() {
        return mSegment.getStdSegmentId();
    }

    public StdSegmentEffortType getSelectedEffortType() {
        synchronized (ML) {
            return ML.selectedEffortType;
        }
    }

    public TimeInstant getStartTime() {
        return mStartTime;
    }

    /**
     * The selected type's target in ms, or 0 when no type is selected.
     */
    public long getTargetEffortTimeMs() {
        return (long) (1000d * getTargetEffortTimeSec());
    }

    public int getTargetEffortTimeSec() {
        StdSegmentEffortType effortType = getSelectedEffortType();
        return (effortType != null) ? getTargetEffortTimeSec(effortType) : 0;
    }

    public int getTargetEffortTimeSec(StdSegmentEffortType effortType) {
        return mSegment.getEffortTimeSec(effortType);
    }

    /**
     * Maps each supported data type to a value stamped with the current time; unsupported types,
     * and durations that are not positive, give NotSourced.
     */
    public StdValue getValue(CruxDefn cruxDefn) {
        switch (cruxDefn.getCruxDataType()) {
            case SEGMENT_AHEAD_BEHIND_TIME: {
                double aheadBehindTimeMs = getAheadBehindTimeMs();
                return StdValue.Known(cruxDefn, TimeInstant.nowMs(), aheadBehindTimeMs);
            }
            case SEGMENT_DURATION_ACTIVE: {
                long elapsedTimeMs = getActualDuration().asMs();
                return StdValue.Known(cruxDefn, TimeInstant.nowMs(), elapsedTimeMs);
            }
            case SEGMENT_DISTANCE_REMAINING: {
                Distance distRemaining = getActualDistanceRemaining();
                return StdValue.Known(cruxDefn, TimeInstant.nowMs(), distRemaining.asMeters());
            }
            case SEGMENT_DURATION_TARGET: {
                long estDurationMs = getTargetEffortTimeMs();
                if (estDurationMs > 0)
                    return StdValue.Known(cruxDefn, TimeInstant.nowMs(), estDurationMs);
                return StdValue.NotSourced(cruxDefn);
            }
            case SEGMENT_DURATION_ESTIMATED: {
                long estDurationMs = getEstTotalDurationMs();
                if (estDurationMs > 0)
                    return StdValue.Known(cruxDefn, TimeInstant.nowMs(), estDurationMs);
                return StdValue.NotSourced(cruxDefn);
            }
            default:
                return StdValue.NotSourced(cruxDefn);
        }
    }

    /**
     * Zero counts as ahead, and zero is also what getAheadBehindTimeMs returns when no type is
     * selected or no status has arrived.
     */
    public boolean isAheadOfSegmentGoal() {
        final long aheadBehindTime = getAheadBehindTimeMs();

        return aheadBehindTime >= 0;
    }

    public boolean isInFinalPush() {
        // Segments shorter than 800 m never report a final push.
        if (mSegment.getDistanceM() < 800)
            return false;

        // The static flag is copied once so the whole check uses a single value even if it is
        // changed concurrently.
        final boolean useTargetTimeForFinalPush = mUseTargetTimeForFinalPush;

        synchronized (ML) {
            final double distanceRemainingM = getActualDistanceRemaining().asM();

            if (useTargetTimeForFinalPush) {
                final double aheadBehindTimeMs = getAheadBehindTimeMs();

                // True within the last 200 m when the user is within 2 s of the target on either
                // side: 150 m left and 1500 ms behind gives true, 3000 ms ahead gives false.
                return distanceRemainingM <= 200 && Math.abs(aheadBehindTimeMs) <= 2000;
            } else {
                return distanceRemainingM <= 200;
            }
        }
    }

    /**
     * Selects the next available StdSegmentEffortType, wrapping around to the first.
     */
    public void selectNextEffortType() {
        // With no available types there is nothing to cycle through and the selection stays null.
        if (mAvailableEffortTypes.isEmpty()) {
            L.e("selectNextEffortType no goal types supported");
            return;
        }

        synchronized (ML) {
            final int selectedIndex = mAvailableEffortTypes.indexOf(ML.selectedEffortType);
            // The index wraps cyclically; with three types, index 2 moves to 0.
            final int nextIndex = (selectedIndex + 1) % mAvailableEffortTypes.size();

            ML.selectedEffortType = mAvailableEffortTypes.get(nextIndex);
        }
    }

    public void setStdCrumbNavigatorStatus(StdCrumbNavigatorStatus crumbNavigatorStatus) {
        synchronized (ML) {
            // Every status update is stored and followed by a recalculation under the same lock,
            // so readers never see a status without its matching calculation attempt.
            ML.crumbNavigatorStatus = crumbNavigatorStatus;

            calcAheadBehindTimeMs();
        }
    }

    // PRIVATE

    private void calcAheadBehindTimeMs() {
        synchronized (ML) {
            // A missing status, an off-route status or a pending load leaves the previous
            // ahead/behind values and estimate in place.
            if (ML.crumbNavigatorStatus == null) {
                L.e("calcAheadBehindTimeMs no crumbNavigatorStatus");
                return;
            }

            if (!ML.crumbNavigatorStatus.getStdCrumbNavigatorState().isOnCrumb()) {
                L.e("calcAheadBehindTimeMs not on crumb");
                return;
            }

            if (ML.progressTrackerLoading) {
                L.w("calcAheadBehindTimeMs progressTrackerLoading");
                return;
            }

            // The tracker gets the elapsed ms and the distance since start, writes per-type values
            // into aheadBehindTimesMs, and returns the total estimate.
            if (ML.progressTracker != null) {
                final double actualDistanceM = ML.crumbNavigatorStatus.getDistanceFromStart().asM();
                final long actualDurationMs = getActualDuration().asMs();

                ML.estEndTimesMs = ML.progressTracker.getAheadBehindTimeMs(actualDurationMs, actualDistanceM, ML.aheadBehindTimesMs);
                return;
            }

            // Set before the task starts so later updates return early during the load; the status
            // that started the load is not compared, and only statuses after completion are.
            ML.progressTrackerLoading = true;
            new AsyncTask<Void, Void, StdSegmentProgressTracker>(TAG, "calcAheadBehindTimeMs") {

                @Override
                protected StdSegmentProgressTracker onBackground(Void[] params) {
                    return mSegment.loadStdSegmentProgressTracker(mContext);
                }

                @Override
                protected void onComplete(StdSegmentProgressTracker progressTracker, boolean success) {
                    synchronized (ML) {
                        // The success flag is not checked; a null result leaves progressTracker
                        // null with loading cleared, so the next on-route status starts another
                        // load.
                        ML.progressTracker = progressTracker;
                        ML.progressTrackerLoading = false;
                    }
                }

            }.start();
        }
    }

    /**
     * Prefers the tracker's estimate; otherwise it adds the remaining distance at the current
     * average speed to the elapsed time. For example, 600 m of 1000 m covered in 120 s (5 m/s)
     * gives 80 s + 120 s = 200000 ms; with no speed the result is 0.
     */
    private long getEstTotalDurationMs() {
        synchronized (ML) {
            if (ML.estEndTimesMs > 0) {
                return ML.estEndTimesMs;
            } else {
                final double avgSpeedMps = getActualAvgSpeed().asMps();
                if (avgSpeedMps <= 0)
                    return 0;

                final double distRemainingM = getActualDistanceRemaining().asM();
                final double durationMs = 1000 * (distRemainingM / avgSpeedMps) + getActualDuration().asMs();
                return (long) durationMs;
            }
        }
    }

    /**
     * Segment length over the type's target time, in m/s; 0 when that type has no target time.
     */
    private double getTargetAvgSpeedMps(StdSegmentEffortType goalType) {
        double distanceM = mSegment.getDistanceM();
        double durationSec = getTargetEffortTimeSec(goalType);
        if (durationSec == 0d)
            return 0;
        return distanceM / durationSec;
    }
}
