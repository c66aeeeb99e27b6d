/*
 * Mirrors fitness equipment state into the local session. Equipment START either starts a new
 * workout or resumes one, and PAUSE and STOP pause or stop it. Resume, pause and stop act only on
 * the workout whose id this manager recorded in mStdWorkoutId, and mismatches are logged and
 * ignored. Polling also joins a workout already running on the equipment when no session is live,
 * backdating its start by the equipment's elapsed time and pausing it if the equipment reports
 * paused. A session STOP from any source clears the recorded id, so later equipment events leave
 * that ended workout alone.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdFEMeasurementProcessor;
import com.ralrevio.support.stdprocessors.StdFEStateProcessor;
import com.ralrevio.support.stdsensors.StdSensorManager;

public class StdFEStateManager extends StdManager {
    
    private final static String TAG = "StdFEStateManager";
    private static final Logger L = new Logger(TAG);

    /**
     * Id of the workout this manager started or joined, or null when it owns none; it is set from
     * startWorkout's return value.
     */
    private StdWorkoutId mStdWorkoutId = null;

    public StdFEStateManager(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onPoll(long nowMs) {
        super.onPoll(nowMs);
        
        checkJoinWorkout();
    }

    private final StdFEStateProcessor.Listener mStdFEStateProcessorListener = new StdFEStateProcessor.Listener() {

        @Override
        protected void onFEStateEvent(final int fitEquipId, final long sessionTimeMs, final FEState.FEStateEvent fitEquipStateEvent) {
            L.i("<< FE onFEStateEvent", fitEquipId, sessionTimeMs, fitEquipStateEvent);
            
            final StdSessionManager mStdSessionManager = StdSessionManager.get();
            final StdSessionWorkout workout = mStdSessionManager.getLiveWorkout();

            switch (fitEquipStateEvent) {
            case START:
                // With a live workout, START only resumes it when it is the one this manager owns;
                // any other live workout is left running and an error is logged.
                if (workout != null) {
                    final StdWorkoutId workoutId = workout.getStdWorkoutId();
                    if (workoutId.equals(mStdWorkoutId)) {
                        L.i("onFEStateEvent", fitEquipStateEvent, "resuming workout");
                        mStdSessionManager.resumeWorkout();
                    } else {
                        L.e("onFEStateEvent", fitEquipStateEvent, "unexpected workout", workoutId, mStdWorkoutId);
                    }
                } else {
                    L.i("onFEStateEvent", fitEquipStateEvent, "starting workout");
                    // No live workout, so START begins one and records its id for later PAUSE and
                    // STOP events.
                    mStdWorkoutId = mStdSessionManager.startWorkout();
                }
                break;
            case PAUSE:
                if (workout != null) {
                    final StdWorkoutId workoutId = workout.getStdWorkoutId();
                    if (workoutId.equals(mStdWorkoutId)) {
                        L.i("onFEStateEvent", fitEquipStateEvent, "pausing workout");
                        mStdSessionManager.pauseWorkout();
                    } else {
                        L.e("onFEStateEvent", fitEquipStateEvent, "unexpected workout", workoutId, mStdWorkoutId);
                    }
                } else {
                    L.e("onFEStateEvent", fitEquipStateEvent, "no workout");
                }
                break;
            case STOP:
                if (workout != null) {
                    final StdWorkoutId workoutId = workout.getStdWorkoutId();
                    if (workoutId.equals(mStdWorkoutId)) {
                        L.i("onFEStateEvent", fitEquipStateEvent, "stopping workout");
                        mStdSessionManager.stopWorkout();
                        // Cleared after stopping; the session listener below also clears it on any
                        // STOP event.
                        mStdWorkoutId = null;
                    } else {
                        L.e("onFEStateEvent", fitEquipStateEvent, "unexpected workout", workoutId, mStdWorkoutId);
                    }
                } else {
                    L.e("onFEStateEvent", fitEquipStateEvent, "no workout");
                }
                break;
            default:
                break;
            }
        }
    };

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String extra) {
            L.i("<< StdSessionManager onSessionEvent", stdWorkoutId, event);
            switch (event) {
            case STOP:
                // Stops started elsewhere clear the id too, so a later equipment PAUSE or STOP is
                // logged instead of acting on a stale workout.
                mStdWorkoutId = null;
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onStart() {
        L.i("onStart");
        final Context context = getContext();
        mStdFEStateProcessorListener.start(context);
        mStdSessionManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        L.i("onStop");
        mStdFEStateProcessorListener.stop();
        mStdSessionManagerListener.stop();
    }

    private void checkJoinWorkout() {
        final StdSessionManager mStdSessionManager = StdSessionManager.get();
        // Joining is attempted only while no session is live, so once a workout exists polling
        // stops here.
        if (mStdSessionManager.isLive())
            return;
        
        final StdFEMeasurementProcessor stdFEMeasurementProcessor = getFEMeasurementProcessor();
        final StdFEStateProcessor stdFEStateProcessor = getFEStateProcessor();
        
        // Both processors are needed, one for state and one for elapsed time; if either is absent
        // nothing happens on this poll.
        if ((stdFEMeasurementProcessor == null) || (stdFEStateProcessor == null))
            return;
        
        final FEState.Data data = stdFEStateProcessor.getFEStateData();
        
        if (data == null)
            return;
        
        final FEState.FEStateCodeSimple simple = data.getFEStateCode().getFEStateCodeSimple();
        
        // Only equipment whose simple state code is live can be joined.
        if (!simple.isLive()) {
            return;
        }
        
        final TimePeriod elapsed = (TimePeriod) stdFEMeasurementProcessor.getFEMeasurementValue(FEMeasurement.FEMeasurementDataType.ELAPSED_WORKOUT_TIME);
        
        // A null or zero elapsed time gives no start time to backdate, so no join happens.
        if ((elapsed == null) || elapsed.isZero()) {
            return;
        }
        
        L.i("checkJoinWorkout remote workout detected elapsed", elapsed, "joining workout");
        
        // Backdates the start by the equipment's elapsed time: a clock of 1000000 ms with 300000
        // ms elapsed starts the workout at 700000 ms.
        mStdWorkoutId = mStdSessionManager.startWorkout(TimeInstant.nowMs() - elapsed.asMs());
        
        // Getting here needs isLive() to be true, so this catches a paused state that still counts
        // as live and pauses the new workout to match.
        if (simple == FEState.FEStateCodeSimple.PAUSED) {
            L.i("checkJoinWorkout remote workout paused, pausing workout");
            mStdSessionManager.pauseWorkout();
        }
    }
    
    private StdFEMeasurementProcessor getFEMeasurementProcessor() {
        return StdSensorManager.get().getProcessor(StdFEMeasurementProcessor.class);
    }
    
    private StdFEStateProcessor getFEStateProcessor() {
        return StdSensorManager.get().getProcessor(StdFEStateProcessor.class);
    }
}
