/*
 * Runs a spin-down on a SpinDown capability and keeps its own state, moving from READY to SPINUP
 * when the device reports a start, to SPINDN when polled bike speed rises above the target or the
 * device reports a state change, and then to COMPLETE or FAILED. Capability callbacks and onPoll
 * both change mState and mStartTime. Transitions are broadcast through the nested Listener as
 * STARTED, SPEED_REACHED, COMPLETE or FAILED intents carrying the sensor id. onPoll also acts as a
 * watchdog, failing the run after nine minutes without a poll above target speed. stopSpinDown
 * returns the state to READY.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDown.ErrorCode;
import com.ralrevio.connector.capabilities.SpinDown.SpinDownResult;
import com.ralrevio.connector.conn.characteristics.CPMCPW_Helper;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

public class StdSpinDownProcessor extends StdProcessor {

    private static final String TAG = "StdSpinDownProcessor";

    private static final Logger L = new Logger(TAG);

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdSpinDownProcessor.";

        private static final String FAILED = PREFIX + "FAILED";

        private static final String STARTED = PREFIX + "STARTED";

        private static final String COMPLETE = PREFIX + "COMPLETE";

        private static final String SPEED_REACHED = PREFIX + "SPEED_REACHED";

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent i) {
            switch (action) {
                case FAILED: {
                    // FAILED, STARTED and SPEED_REACHED carry only the sensor id, which is written
                    // by notifyInteger and read back as the first value from extractIntegers.
                    // COMPLETE uses named extras instead, so the two schemes must not be mixed.
                    int sensorId = extractIntegers(i)[0];
                    onSpinDownFailed(sensorId);
                    break;
                }
                case STARTED: {
                    int sensorId = extractIntegers(i)[0];
                    onSpinDownStarted(sensorId);
                    break;
                }
                case SPEED_REACHED: {
                    int sensorId = extractIntegers(i)[0];
                    onSpinDownSpeedReached(sensorId);
                    break;
                }
                case COMPLETE: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    // The result reads extras from the intent on each getter call, using the keys
                    // written by notifySpinDownComplete; a missing string gives null and a missing
                    // number gives 0.
                    SpinDownResult result = new SpinDownResult() {
                        @Override
                        public String getFirmwareVersion() {
                            return i.getStringExtra("version");
                        }

                        @Override
                        public int getResultOffset() {
                            return i.getIntExtra("offset",0);
                        }

                        @Override
                        public float getResultTemp() {
                            return i.getFloatExtra("temp",0);
                        }

                        @Override
                        public float getResultTime() {
                            return i.getFloatExtra("time",0);
                        }

                        @Override
                        public String getSerialNumber() {
                            return i.getStringExtra("serial");
                        }
                    };
                    onSpinDownComplete(sensorId, result);
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            // Registers the four actions handled by onReceive; an action left out here would not
            // reach it.
            filter.addAction(STARTED);
            filter.addAction(COMPLETE);
            filter.addAction(FAILED);
            filter.addAction(SPEED_REACHED);
        }

        //
        // Callbacks
        //
        protected void onSpinDownStarted(int sensorId) {
        }

        protected void onSpinDownComplete(int sensorId, @NonNull SpinDownResult result) {
        }

        protected void onSpinDownFailed(int sensorId) {
        }

        protected void onSpinDownSpeedReached(int sensorId) {
        }

        //
        // Notifications
        //
        private static void notifySpinDownStarted(@NonNull Context context, int sensorId) {
            notifyInteger(context, STARTED, sensorId);
        }

        private static void notifySpinDownComplete(@NonNull Context context, int sensorId,
                                                   @NonNull SpinDownResult result) {
            Intent intent = new Intent(COMPLETE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("version", result.getFirmwareVersion());
            intent.putExtra("offset", result.getResultOffset());
            intent.putExtra("temp", result.getResultTemp());
            intent.putExtra("time", result.getResultTime());
            intent.putExtra("serial", result.getSerialNumber());
            sendLocalBroadcast(context, intent);
        }

        private static void notifySpinDownFailed(@NonNull Context context, int sensorId) {
            notifyInteger(context, FAILED, sensorId);
        }

        private static void notifySpinDownSpeedReached(@NonNull Context context, int sensorId) {
            notifyInteger(context, SPEED_REACHED, sensorId);
        }

    }

    //
    // StdSpinDownProcessor
    //

    private final static CruxDefn SPEED_BIKE_DEFN = CruxDefn.instant(CruxDataType.SPEED_BIKE);

    /**
     * Only SPINUP and SPINDN count as in progress, so after COMPLETE or FAILED a new startSpinDown
     * is accepted without calling stopSpinDown first.
     */
    public enum State {
        COMPLETE, FAILED, READY, SPINDN, SPINUP;

        public boolean inProgress() {
            return (this == SPINDN) || (this == SPINUP);
        }
    }

    @Nullable
    private ErrorCode mErrorCode;

    @Nullable
    private TimeInstant mStartTime;

    @NonNull
    private final SpinDown mCap;

    /**
     * Holds the last completed result; later runs do not clear it until a new completion replaces
     * it.
     */
    @Nullable
    private SpinDownResult mResult;

    @NonNull
    private State mState = State.READY;

    public StdSpinDownProcessor(@NonNull Parent parent, @NonNull SpinDown cap) {
        super(parent);
        mCap = cap;
        mCap.addListener(mSpinDownListener);
    }

    public void abortSpindown() {
        mCap.abortSpindown();
    }

    @Nullable
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public SpinDownResult getResult() {
        return mResult;
    }

    @NonNull
    public State getState() {
        return mState;
    }

    @Nullable
    public Speed getTargetSpeed() {
        return mCap.getSpindownTargetSpeed();
    }

    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        // This processor supplies no data values and returns null for every definition.
        return null;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getProcessorPriority() {
        // The priority is 2 when the capability is a CPMCPW_Helper and 1 otherwise.
        if (mCap instanceof CPMCPW_Helper) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    @CallSuper
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        if (!mState.inProgress()) return;

        // Starts the watchdog on the first in-progress poll if no callback has set a start time
        // yet.
        if (mStartTime == null) {
            mStartTime = TimeInstant.now();
        }

        // Fail if no progress has been seen for nine minutes
        if (mStartTime.getAgeMs() > (1000 * 60 * 9)) {
            L.e("onPoll timeout");
            mState = State.FAILED;
            Listener.notifySpinDownFailed(getContext(), getSensorId());
            return;
        }

        // Current bike speed comes from the app-wide value store in metres per second;
        // asKnown(false) gives null when no known value exists, and then the poll leaves state and
        // timer untouched.
        StdValue.Known stdValue = StdApp.getValue(SPEED_BIKE_DEFN).asKnown(false);
        if (stdValue != null) {
            Speed speed = Speed.fromMps(stdValue.getValue());

            Speed targetSpeed = mCap.getSpindownTargetSpeed();
            // When the capability gives no target speed, 37 kph is used.
            double targetKph = (targetSpeed != null) ? targetSpeed.asKph() : 37.0;

            // For example, with a 37 kph target and 40 kph measured, a SPINUP run moves to SPINDN
            // and broadcasts SPEED_REACHED once. Every poll above target resets the timer, so the
            // timeout counts from the last time the rider was above target. Falling below target
            // does not change state, because completion comes only from the capability.
            if (speed.asKph() > targetKph) {

                if (mState == State.SPINUP) {
                    mState = State.SPINDN;
                    Listener.notifySpinDownSpeedReached(getContext(), getSensorId());
                }

                L.v("onPoll still above speed", targetKph);
                mStartTime = TimeInstant.now();
            }
        }
    }

    public boolean isSpindownInProgress() {
        return mState.inProgress();
    }

    /**
     * A successful send leaves mState unchanged; the run counts as in progress only once
     * onSpindownStarted sets SPINUP. A refused send sets FAILED and broadcasts it at once.
     */
    public boolean startSpinDown() {
        if (mState.inProgress()) {
            L.e("startSpindown already in progress");
            return false;
        } else {
            boolean ok = mCap.sendStartSpinDown();
            if (ok) {
                L.i("startSpindown sendStartSpinDown OK");
            } else {
                L.e("startSpindown sendStartSpindown FAILED");
                mState = State.FAILED;
                Listener.notifySpinDownFailed(getContext(), getSensorId());
            }
            return ok;
        }
    }

    /**
     * Only the local state is reset; the capability is not told. abortSpindown, by contrast, tells
     * the capability but leaves mState as it is.
     */
    public void stopSpinDown() {
        L.i("stopSpinDown");
        mState = State.READY;
    }

    @NonNull
    private final SpinDown.Listener mSpinDownListener = new SpinDown.Listener() {

        @Override
        public void onSpindownStarted() {
            L.i("<< SpinDown onSpindownStarted");
            mState = State.SPINUP;
            mStartTime = TimeInstant.now();
            Listener.notifySpinDownStarted(getContext(), getSensorId());
        }

        @Override
        public void onSpindownStateChanged() {
            L.i("<< SpinDown onSpindownStateChanged");
            // Sets SPINDN from any prior state, including READY or COMPLETE, and restarts the
            // watchdog.
            mState = State.SPINDN;
            mStartTime = TimeInstant.now();
        }

        @Override
        public void onSpindownFailed(ErrorCode errCode) {
            // Failures arriving when no run is in progress are logged but do not change state or
            // broadcast.
            if (mState.inProgress()) {
                L.w("<< SpinDown onSpindownFailed", errCode, "in", mState);
                mState = State.FAILED;
                mStartTime = null;
                mErrorCode = errCode;
                Listener.notifySpinDownFailed(getContext(), getSensorId());
            } else {
                L.w("<< SpinDown onSpindownFailed", errCode, "unexpected in", mState);
            }
        }

        @Override
        public void onSpindownComplete(SpinDownResult result) {
            // A completion is accepted only during a run, so a late result after a timeout or
            // stopSpinDown is logged and dropped.
            if (mState.inProgress()) {
                L.v("<< SpinDown onSpindownComplete", result, "in", mState);
                mResult = result;
                mState = State.COMPLETE;
                Listener.notifySpinDownComplete(getContext(), getSensorId(), result);
            } else {
                L.w("<< SpinDown onSpindownComplete", result, "unexpected in", mState);
            }
        }

    };
}
