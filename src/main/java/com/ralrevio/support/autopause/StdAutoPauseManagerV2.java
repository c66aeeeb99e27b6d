/*
 * Hands movement detection to a single CruxDerivedDataProcessorMotionDetector that is fed
 * rate-accumulation data from StdSensorManager. onAllStarted registers the sensor listener and
 * builds the detector; each poll advances the detector and passes its integer motion state to
 * updateMotionState, which pauses on state 1 and resumes on states 0, 2 and 3. All mutable state
 * sits in MustLock and is read and written only while holding that object's monitor, as the sensor
 * callback, the config listener and polling all share it. A zero or negative auto-pause speed
 * removes the detector, which turns both polling and sensor input into no-ops.
 */
package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorMotionDetector;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;

public class StdAutoPauseManagerV2 extends StdAutoPauseManager {

    private static final String TAG = "StdAutoPauseManagerV2";

    private static class MustLock {

        /**
         * Null while auto-pause is disabled or before onAllStarted; every reader checks for null
         * and returns early.
         */
        private CruxDerivedDataProcessorMotionDetector motionDetector = null;

        private Float autoPauseSpeedMps = null;

        /**
         * Reset to null when auto-pause is disabled, so re-enabling it always builds a new
         * detector even for the same type.
         */
        private Integer cruxWorkoutType = null;

        /**
         * Starts at 2, which isMoving reports as null and updateMotionState treats as a resume
         * state.
         */
        private int motionState = 2;

    }

    private final MustLock ML = new MustLock();

    public StdAutoPauseManagerV2(Context context) {
        super(context);
    }

    @Override
    public Boolean isMoving() {
        synchronized (ML) {
            // Motion states reported by CruxDerivedDataProcessorMotionDetector
            switch (ML.motionState) {
                case 0:
                case 3:
                    return true;
                case 1:
                    return false;
                case 2:
                    return null;
                default:
                    // Any state outside 0 to 3 is reported as not moving, while updateMotionState
                    // stores such a state without pausing or resuming.
                    return false;
            }
        }
    }

    @Override
    public void onAllStarted() {
        Log.i(TAG, "onAllStarted");
        super.onAllStarted();
        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerDataListener);
        // Not forced: the speed is read only if no value is cached yet.
        checkCreateProcessors(false);
    }

    @Override
    public void onPoll(long contentTimestampS) {
        super.onPoll(contentTimestampS);

        synchronized (ML) {
            // With no detector the motion state is left exactly as it was.
            if (ML.motionDetector == null) {
                return;
            }

            ML.motionDetector.onPoll();

            int motionState = ML.motionDetector.getMotionState();

            updateMotionState(motionState);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        final Context context = getContext();
        mStdCfgManagerListener.start(context);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        mStdCfgManagerListener.stop();
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerDataListener);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private void checkCreateProcessors(boolean force) {
        synchronized (ML) {
            // force is true only for an AUTO_PAUSE_SPEED change, so a workout-type change reuses
            // the cached speed.
            if (force || ML.autoPauseSpeedMps == null) {
                ML.autoPauseSpeedMps = StdCfgManager.get().getAppAutoPauseSpeed(null, null);
                Log.v(TAG, "getAutoPauseSpeedMps new cached value",
                        ML.autoPauseSpeedMps, Speed.mps_to_kph(ML.autoPauseSpeedMps), "kph");
            }

            // A zero or negative speed disables auto-pause: the detector is dropped and an
            // auto-paused workout is resumed.
            if (ML.autoPauseSpeedMps <= 0) {
                ML.motionDetector = null;
                ML.cruxWorkoutType = null;
                // Moving to state 2 goes through updateMotionState, which makes the resume call;
                // states 0 and 3 are left untouched.
                if (ML.motionState == 1) {
                    updateMotionState(2);
                }
                return;
            }

            int cruxWorkoutType = StdCfgManager.get().getAppWorkoutType(null, null);

            // The cached Integer is unboxed to compare with the int, hence the null check first;
            // the same type keeps the current detector and its history.
            if (ML.cruxWorkoutType != null &&
                    ML.cruxWorkoutType == cruxWorkoutType) {
                // noop
                return;
            }

            Log.d(TAG, "checkCreateProcessors CruxWorkoutType changed from", ML.cruxWorkoutType, "to", cruxWorkoutType);
            ML.cruxWorkoutType = cruxWorkoutType;
            // A fresh detector replaces the old one, but motionState is kept until the new
            // detector reports on the next poll.
            ML.motionDetector = new CruxDerivedDataProcessorMotionDetector();
        }
    }

    private void updateMotionState(int motionState) {
        synchronized (ML) {
            // Only a change is acted on, so the session manager is not called on every poll.
            if (ML.motionState == motionState) {
                return;
            }

            ML.motionState = motionState;
        }

        // State 2 also resumes, so dropping back to unknown never leaves the workout paused.
        switch (motionState) {
            case 0:
            case 2:
            case 3:
                Log.d(TAG, "setMoving autoResumeWorkout");
                StdSessionManager.get().autoResumeWorkout();
                break;
            case 1:
                Log.d(TAG, "setMoving autoPauseWorkout");
                StdSessionManager.get().autoPauseWorkout();
                break;
        }
    }

    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerDataListener =
            new StdSensorManager.StdSensorManagerDataListener() {

                @Override
                public void onRateAccumData(int serialNumber, CruxCapability.CruxRateAccumData data) {
                    synchronized (ML) {
                        // Samples that arrive while there is no detector are discarded, not kept
                        // for later.
                        if (ML.motionDetector == null) {
                            return;
                        }

                        final CruxDataType type = data.getInstantType();
                        final long nowMs = data.getUpTimeMs();
                        final long dtMs = data.getDeltaMs();
                        final float absTot = (float) data.getInstantValue();
                        final float absDelta = (float) data.getDeltaValue();

                        ML.motionDetector.addRateAccum(type, nowMs, dtMs, absTot, absDelta);
                    }
                }

            };

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String profileId, int workoutId,
                                    StdCfgType name, String value) {
            switch (name) {
                case WORKOUT_TYPE:
                case AUTO_PAUSE_SPEED:
                    Log.d(TAG, "<< StdCfgManager onCfgChanged", profileId, workoutId, name);
                    // Only a speed change forces the cached threshold to be reread.
                    checkCreateProcessors(name == StdCfgType.AUTO_PAUSE_SPEED);
                    break;
            }
        }
    };

}
