/*
 * Keeps the ActivityControl capability's activity type in step with the app's workout type by
 * sending RUNNING or CYCLING through refreshActivityType. That refresh runs at construction, on
 * profile or workout-type config changes, every 30th poll, and when run calibration starts or
 * stops. While calibration is running, RUNNING is sent whatever the workout type. The calibration
 * listener is started in the constructor and stopped in onReleased. getValue supplies no values;
 * this processor only sends commands.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Processor for ActivityControl
 */
public class StdActivityControlProcessor extends StdProcessor {

    private static final String TAG = "StdActivityControlProcessor";

    private final ActivityControl mCap;

    /**
     * Set only by the calibration listener and read by refreshActivityType, where it takes
     * priority over the workout type.
     */
    private boolean mIsCalibrating = false;

    private StdRunCalibrationProcessor.Listener mRunCalibListener = new StdRunCalibrationProcessor.Listener() {
        @Override
        public void onCalibrationStarted(int webToken) {
            mIsCalibrating = true;
            // Resent at once, so the device switches to RUNNING when calibration starts without
            // waiting for the periodic refresh.
            refreshActivityType();
        }

        @Override
        public void onCalibrationStopped(int webToken, RunCalibration.Result result) {
            mIsCalibrating = false;
            // Clearing the flag first makes this refresh fall back to the workout's own type.
            refreshActivityType();
        }
    };

    public StdActivityControlProcessor(Parent parent, ActivityControl cap) {
        super(parent);
        mCap = cap;
        refreshActivityType();
        // refreshActivityType has already run with mIsCalibrating false, so the first command
        // reflects the workout type alone.
        mRunCalibListener.start(getContext());
    }

    @Override
    public void onReleased() {
        super.onReleased();
        // Stops the listener so calibration events no longer send commands after release.
        mRunCalibListener.stop();
    }

    // -----------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    @Override
    public void onCfgChanged(StdCfgType type) {
        switch (type) {
            case PROFILE_ID:
            case WORKOUT_TYPE:
                Log.v(TAG, "onCfgChanged", type);
                refreshActivityType();
                break;
        }
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        // At pollCount 0, 30, 60 and so on, the type is sent again even when nothing has changed.
        if (pollCount % 30 == 0) {   // reset activity type periodically
            refreshActivityType();
        }
    }

    private void refreshActivityType() {
        StdCfgManager cfgMgr = StdCfgManager.get();
        int workoutType = cfgMgr.getAppWorkoutType(null, null);

        ActivityType activityType = null;
        // Bike is tested before run, so a workout type that counts as both sends CYCLING. A type
        // that is neither sends nothing and only logs a warning.
        if (mIsCalibrating) {
            activityType = ActivityType.RUNNING;
        } else if (CruxWorkoutType.isBike(workoutType)) {
            activityType = ActivityType.CYCLING;
        } else if (CruxWorkoutType.isRun(workoutType)) {
            activityType = ActivityType.RUNNING;
        }

        if (activityType != null) {
            boolean sent = mCap.sendSetActivityType(activityType);
            Log.ve(TAG, sent, "refreshActivityType sendSetActivityType", ToString.ok(sent),
                    activityType, workoutType);
        } else {
            Log.w(TAG, "refreshActivityType no activity type for", workoutType);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
