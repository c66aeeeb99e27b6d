/*
 * Derives watch-support answers from the live workout of the remote source: getRemoteLiveWorkout
 * asks StdWorkoutLiveStateManager for the remote live workout id, then for its workout, and the
 * two checks test that workout's CruxWorkoutType. Nothing is cached, so each call reflects the
 * live state at that moment, and onStart and onStop only log.
 */
package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

/**
 * Watch support mode: this device supports a workout that a paired remote device (watch or
 * ELEMNT) records. While the remote workout is multisport, the remote device owns the workout
 * controls; while it is a bike workout, the remote device also handles the ride's segments.
 * Optional: apps that do not register it get null from opt().
 */
public class StdWatchSupportModeManager extends StdManager {

    private static final String TAG = "StdWatchSupportModeManager";

    public StdWatchSupportModeManager(Context context) {
        super(context);
    }

    @Nullable
    public static StdWatchSupportModeManager opt() {
        // Null when the app has not registered this manager, so callers must check before use.
        return StdApp.optManager(StdWatchSupportModeManager.class);
    }

    /**
     * @return true while the live remote workout is a multisport workout.
     */
    public boolean isMultisportEnabled() {
        final StdPeriod remoteWorkout = getRemoteLiveWorkout();
        // With no live remote workout both checks return false rather than throwing.
        return (remoteWorkout != null) && CruxWorkoutType.isMultiSport(remoteWorkout.getCruxWorkoutType());
    }

    /**
     * @return true while the live remote workout is a bike workout.
     */
    public boolean isRemoteWorkoutTypeBikeLive() {
        final StdPeriod remoteWorkout = getRemoteLiveWorkout();
        return (remoteWorkout != null) && CruxWorkoutType.isBike(remoteWorkout.getCruxWorkoutType());
    }

    @Nullable
    private StdPeriod getRemoteLiveWorkout() {
        final StdWorkoutLiveStateManager liveStateManager = StdWorkoutLiveStateManager.get();
        final StdWorkoutId remoteStdWorkoutId =
                liveStateManager.getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
        // No remote workout is live; this is the normal idle case and is not logged.
        if (remoteStdWorkoutId == null) {
            return null;
        }
        final StdPeriod workout = liveStateManager.getWorkout(remoteStdWorkoutId);
        if (workout == null) {
            // The id is live but its workout is not known; this is logged and null is still
            // returned, so both checks read false.
            Log.w(TAG, "getRemoteLiveWorkout no summary for", remoteStdWorkoutId);
        }
        return workout;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
    }
}
