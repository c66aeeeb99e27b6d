/*
 * Triggers a session lap during live polling once the workout's accumulated distance or active
 * duration passes the last lap mark plus a configured step, picked by the auto-lap mode setting.
 * The lap marks live in the locked ML holder. The session listener resets them to zero on START
 * and STOP, and moves them to the current totals on other laps, skipping lap events whose extra
 * equals TAG, the value this class passes to lap(). When the config asks for laps on plan
 * intervals and a plan is selected, polling does nothing; laps then come from the plan listener's
 * AUTO_LAP events instead.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.plan.CruxPlanEventType;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.plan.StdPlanManager;

public class StdAutoLapManager extends StdManager {
    
    private static final String TAG = "StdAutoLapManager";
    /**
     * Workout-wide accumulated totals, compared on every poll against the lap marks plus the
     * configured step.
     */
    private static final CruxDefn DISTANCE = CruxDefn.overWorkout(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
    private static final CruxDefn DURATION_ACTIVE = CruxDefn.overWorkout(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
    
    private static final Logger L = new Logger(TAG);

    public StdAutoLapManager(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onPoll(long nowMs) {
        super.onPoll(nowMs);

        StdSessionManager stdSessionManager = StdSessionManager.get();

        // Nothing is checked outside a live, active session, so the marks keep whatever value they
        // last had.
        if (!stdSessionManager.isLiveActive()) {
            return;
        }

        StdCfgManager stdCfgManager = StdCfgManager.get();
        
        // Plan-interval mode takes over only while a plan is selected; with the setting on but no
        // plan, the distance or duration mode below still applies.
        if (stdCfgManager.isAppPlansAutoLapOnInterval(null, null)) {
            StdPlanManager stdPlanManager = StdPlanManager.get();
            
            if (stdPlanManager.getSelectedPlan() != null)
                return;
        }
        
        // Any mode value other than the two handled cases turns auto-lap off.
        final int unit = stdCfgManager.getAppAutoLapMode(null, null);

        // 1 = auto-lap by distance, 2 = auto-lap by duration
        switch (unit) {
        case 1:
            final double autoLapDistanceM = stdCfgManager.getAppAutoLapDistance(null, null).asM();
            updateState_Distance(autoLapDistanceM);
            break;
        case 2:
            final long autoLapTimeMs = stdCfgManager.getAppAutoLapTime(null, null).asMs();
            updateState_Duration(autoLapTimeMs);
            break;
        default:
            break;
        }
    }

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        
        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String lapEventExtras) {
            switch (event) {
            case STOP:
            case START:
                L.d("<< StdSessionManager onSessionEvent", stdWorkoutId, event, "resetting");
                synchronized (ML) {
                    ML.lastLapDistanceM = 0;
                    ML.lastLapDurationMs = 0;
                }
                break;
            case LAP:
                // Laps raised by this class are skipped, so the mark stays on the exact step set
                // in updateState rather than on the total read at event time, which may already be
                // past it.
                if (lapEventExtras != null && lapEventExtras.equals(TAG)) {
                    L.d("<< StdSessionManager onSessionEvent ignoring", stdWorkoutId, event, lapEventExtras);
                } else {
                    L.d("<< StdSessionManager onSessionEvent", stdWorkoutId, event, lapEventExtras);
                    synchronized (ML) {
                        // For laps from elsewhere, such as a manual lap, the next auto-lap is
                        // measured from the totals at that moment; a null total leaves that mark
                        // unchanged.
                        Double lastLapDistanceM = StdApp.getValue(DISTANCE).getValue();
                        if (lastLapDistanceM != null) {
                            L.d("onSessionEvent lastLapDistanceM=" + lastLapDistanceM);
                            ML.lastLapDistanceM = lastLapDistanceM;
                        } else {
                            L.e("onSessionEvent no lastLapDistanceM");
                        }
                        Double lastLapDurationActiveM = StdApp.getValue(DURATION_ACTIVE).getValue();
                        if (lastLapDurationActiveM != null) {
                            L.d("onSessionEvent lastLapDurationMs=" + lastLapDurationActiveM);
                            // The active duration arrives as a Double and is truncated to whole
                            // milliseconds.
                            ML.lastLapDurationMs = lastLapDurationActiveM.longValue();
                        } else {
                            L.e("onSessionEvent no lastLapDurationMs");
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    private final StdPlanManager.Listener mStdPlanManagerListener = new StdPlanManager.Listener() {
        
        @Override
        protected void onEvent(CruxPlanEventType cruxPlanEventType, int selectedSegmentIndex) {
            switch (cruxPlanEventType) {
            case AUTO_LAP:
                // The plan's AUTO_LAP event is obeyed only when the setting is on; lap() is called
                // without TAG, so the session listener treats it like any other lap and moves the
                // marks to the current totals.
                if (!StdCfgManager.get().isAppPlansAutoLapOnInterval(null, null))
                    return;
                L.d("<< StdPlanManager onEvent", cruxPlanEventType, selectedSegmentIndex);
                final StdSessionManager ssm = StdSessionManager.get();
                ssm.lap();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onStart() {
        final Context context = getContext();
        mStdSessionManagerListener.start(context);
        mStdPlanManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdSessionManagerListener.stop();
        mStdPlanManagerListener.stop();
    }

    private void updateState_Distance(double autoLapDistanceM) {
        // Steps under 100 m are rejected and logged on every poll, and no lap is taken.
        if (autoLapDistanceM < 100) {
            L.e("updateState_Distance invalid autoLapDistM", autoLapDistanceM);
            return;
        }
        
        synchronized (ML) {
            final double nextDistanceM = ML.lastLapDistanceM + autoLapDistanceM;
            
            final Double distanceM = StdApp.getValue(DISTANCE).getValue();
            
            if (distanceM == null) {
                L.e("updateState_Distance no distanceM");
            } else if (distanceM >= nextDistanceM) {
                L.d("updateState_Distance AUTO-LAP autoLapDistM=" + autoLapDistanceM, "lastLapDistanceM=" + ML.lastLapDistanceM, "nextM=" + nextDistanceM, "distanceM=" + distanceM);
                
                final StdSessionManager ssm = StdSessionManager.get();
                ssm.lap(TAG);
                
                ML.lastLapDistanceM = nextDistanceM;
            }
        }
    }
    
    private void updateState_Duration(long autoLapDurationMs) {
        // Steps under 60000 ms, one minute, are rejected and logged, and no lap is taken.
        if (autoLapDurationMs < 60000) {
            L.e("updateState_Duration invalid autoLapDurationMs", autoLapDurationMs);
            return;
        }
        
        synchronized (ML) {
            final long nextDurationMs = ML.lastLapDurationMs + autoLapDurationMs;

            final Double durationMs = StdApp.getValue(DURATION_ACTIVE).getValue();
            
            if (durationMs == null) {
                L.e("updateState_Duration no durationMs");
            } else if (durationMs >= nextDurationMs) {
                L.d("updateState_Duration AUTO-LAP autoLapDurationMs=" + autoLapDurationMs, "lastLapDurationMs=" + ML.lastLapDurationMs, "nextMs=" + nextDurationMs, "durationMs=" + durationMs);
                
                final StdSessionManager ssm = StdSessionManager.get();
                ssm.lap(TAG);
                
                ML.lastLapDurationMs = nextDurationMs;
            }
        }
    }

    /**
     * Lap marks in metres and milliseconds, read and written only inside synchronized (ML), by
     * both polling and listener callbacks.
     */
    private static class MustLock {
        double lastLapDistanceM = 0;
        long lastLapDurationMs = 0;
    }
    private final MustLock ML = new MustLock();
}
