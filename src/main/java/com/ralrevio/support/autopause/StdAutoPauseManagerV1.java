/*
 * Decides whether the workout is moving by running one or two speed processors chosen from the
 * configured workout type, and pauses or resumes the session when the combined verdict changes.
 * Each poll first rebuilds the processor set if the workout type changed, then polls every
 * processor, then merges their flags into mIsMoving through setMoving, which is the step that
 * calls StdSessionManager. The auto-pause speed is read lazily from StdCfgManager, cached, and
 * handed to the processors through the Parent callback. The config listener started in onStart
 * clears that cache and rechecks the processors when the workout type, profile or speed setting
 * changes.
 */
package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdworkout.StdSessionManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class StdAutoPauseManagerV1 extends StdAutoPauseManager {

    private static final String TAG = "StdAutoPauseManagerV1";

    private static final Logger L = new Logger(TAG);

    private static final CruxDefn SPEED_BIKE = CruxDefn.instant(CruxDataType.SPEED_BIKE);
    private static final CruxDefn SPEED_GPS = CruxDefn.instant(CruxDataType.SPEED_GPS);
    private static final CruxDefn SPEED_RUN = CruxDefn.instant(CruxDataType.SPEED_RUN);
    private static final CruxDefn SPEED = CruxDefn.instant(CruxDataType.SPEED);

    /**
     * Cached auto-pause speed in m/s; null means not loaded, and the config listener sets it back
     * to null so the next read fetches the setting again.
     */
    private final AtomicReference<Float> mAutoPauseSpeedMps = new AtomicReference<>();

    /**
     * Gives every processor the same view of the cached threshold, so a settings change reaches
     * all of them on their next poll without rebuilding them.
     */
    private final StdAutoPauseProcessor.Parent mStdAutoPauseProcessorParent = new StdAutoPauseProcessor.Parent() {
        @Override
        public float getAutoPauseSpeedMps() {
            return StdAutoPauseManagerV1.this.getAutoPauseSpeedMps();
        }
    };

    private final Set<StdAutoPauseProcessor> mStdAutoPauseProcessors = new HashSet<>();

    /**
     * Workout type the current processor set was built for; it starts as null, so the first poll
     * always builds a set.
     */
    private Integer mCruxWorkoutType;

    /**
     * Combined verdict: true is moving, false is not moving, null is unknown; setMoving acts only
     * when this changes.
     */
    private Boolean mIsMoving = null;

    public StdAutoPauseManagerV1(Context context) {
        super(context);
    }

    @Override
    public Boolean isMoving() {
        return mIsMoving;
    }

    @Override
    public void onPoll(long contentTimestampS) {
        super.onPoll(contentTimestampS);
        // Processors must exist before they are polled, and all of them must be polled before the
        // verdict is merged, or the merge would read flags from the previous poll.
        checkCreateProcessors();
        for (StdAutoPauseProcessor stdAutoPauseProcessor : mStdAutoPauseProcessors)
            stdAutoPauseProcessor.onPoll(contentTimestampS);
        checkUpdateMovingStatus();
    }

    @Override
    public void onStart() {
        L.d("onStart");
        mStdCfgManagerListener.start(getContext());
    }

    @Override
    public void onStop() {
        L.d("onStop");
        mStdCfgManagerListener.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private void checkCreateProcessors() {
        int cruxWorkoutType = StdCfgManager.get().getAppWorkoutType(null, null);

        // The stored Integer and the int are compared by the null-tolerant equals; an unchanged
        // type keeps the existing processors and their accumulated averages.
        if (equals(mCruxWorkoutType, cruxWorkoutType)) {
            // noop
            return;
        }

        L.d("checkCreateProcessors CruxWorkoutType changed from", mCruxWorkoutType, "to", cruxWorkoutType);
        mCruxWorkoutType = cruxWorkoutType;

        // Old processors are dropped with their history, so detection restarts from unknown; a
        // type matching no case leaves the set empty.
        mStdAutoPauseProcessors.clear();

        switch (mCruxWorkoutType) {
            case 0:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 49:
                L.d("checkCreateProcessors outdoor bike, using gps", mCruxWorkoutType);
                // Two processors watch different speed sources, and checkUpdateMovingStatus treats
                // either one reporting moving as enough to resume.
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_BIKE));
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_GPS));
                break;
            case 1:
            case 3:
            case 4:
            case 67:
                L.d("checkCreateProcessors outdoor run, using gps", mCruxWorkoutType);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_RUN));
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_GPS));
                break;
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 62:
            case 63:
            case 66:
                L.d("checkCreateProcessors", mCruxWorkoutType);
                // Types in this group watch only the generic speed value.
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED));
                break;
            case 5:
                L.d("checkCreateProcessors indoor run, no gps", mCruxWorkoutType);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_RUN));
                break;
            case 12:
            case 61:
                L.d("checkCreateProcessors indoor bike, no gps", mCruxWorkoutType);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_BIKE));
                break;
            default:
                break;
        }
    }

    private void checkUpdateMovingStatus() {
        // Moving wins over not-moving: for example a bike-speed processor at false and a GPS
        // processor at true give true.
        for (StdAutoPauseProcessor stdAutoPauseProcessor : mStdAutoPauseProcessors) {
            if (stdAutoPauseProcessor.isMoving()) {
                setMoving(true);
                return;
            }
        }

        // Reached only when no processor is moving; one not-moving processor is enough to pause
        // even if the others are unknown.
        for (StdAutoPauseProcessor stdAutoPauseProcessor : mStdAutoPauseProcessors) {
            if (stdAutoPauseProcessor.isNotMoving()) {
                setMoving(false);
                return;
            }
        }

        // Auto-pause disabled in settings while auto-paused: the workout is resumed.
        if (Boolean.FALSE.equals(mIsMoving) && getAutoPauseSpeedMps() <= 0) {
            // setMoving(null) below never calls the session manager, so this explicit resume is
            // what releases a workout left paused when the speed setting drops to zero or below.
            StdSessionManager.get().autoResumeWorkout();
        }
        // Reached with an empty set or when every processor is unknown; apart from the resume
        // above, the session is left as it is.
        setMoving(null);
    }

    private float getAutoPauseSpeedMps() {
        Float value = mAutoPauseSpeedMps.get();

        // The first call after construction or after a config change loads the value; later calls
        // reuse it until the listener clears it.
        if (value == null) {
            value = StdCfgManager.get().getAppAutoPauseSpeed(null, null);
            mAutoPauseSpeedMps.set(value);
            L.v("getAutoPauseSpeedMps new cached value", value, Speed.mps_to_kph(value), "kph");
        }

        return value;
    }

    private void setMoving(Boolean isMoving) {
        // Repeated verdicts are ignored, so the session is paused or resumed only on a transition,
        // not on every poll.
        if (equals(isMoving, mIsMoving))
            return;

        L.d("setMoving changed from", mIsMoving, "to", isMoving);
        mIsMoving = isMoving;

        // A change to null only records the unknown state and neither pauses nor resumes.
        if (isMoving != null) {
            if (isMoving) {
                L.d("setMoving autoResumeWorkout");
                StdSessionManager.get().autoResumeWorkout();
            } else {
                L.d("setMoving autoPauseWorkout");
                StdSessionManager.get().autoPauseWorkout();
            }
        }
    }

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String profileId, int workoutId,
                                    StdCfgType name, String value) {
            switch (name) {
                case WORKOUT_TYPE:
                case PROFILE_ID:
                case AUTO_PAUSE_SPEED:
                    L.d("<< StdCfgManager onCfgChanged", profileId, workoutId, name);
                    // The cache is cleared after the recheck, which is harmless because processors
                    // read the threshold only when polled, so their next poll loads the new value.
                    checkCreateProcessors();
                    mAutoPauseSpeedMps.set(null);
                    break;
            }
        }
    };

    /**
     * Handles null.
     */
    private static boolean equals(Object a, Object b) {
        if (a == null)
            return b == null;
        else
            return a.equals(b);
    }
}
