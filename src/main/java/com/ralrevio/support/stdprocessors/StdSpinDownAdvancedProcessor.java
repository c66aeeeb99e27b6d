/*
 * Wraps a SpinDownAdvanced capability and re-sends each of its callbacks as a local broadcast
 * intent tagged with this processor's sensor id, so screens can follow a spin-down without holding
 * the processor. The constructor registers mSpinDownListener with the capability, and each
 * callback there calls one of the private notify methods of the nested Listener. The matching
 * Listener.onReceive rebuilds the values from the intent extras and dispatches to overridable
 * no-op callbacks. The spin-down state is read from the capability rather than stored here, and
 * startSpinDown only starts a run from a null or READY state. getValue reports every definition as
 * not sourced.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.ErrorCode;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.SpinDownResult;
import com.ralrevio.connector.capabilities.SpinDownAdvanced.State;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdSpinDownAdvancedProcessor extends StdProcessor {

    private static final String TAG = "StdSpinDownAdvancedProcessor";

    public static class Listener extends LocalIntentListener {

        /**
         * The class-name prefix keeps these action strings apart from those of
         * StdSpinDownProcessor.Listener, which uses its own prefix for similar actions such as
         * FAILED.
         */
        private static final String PREFIX = "StdSpinDownAdvancedProcessor.";

        private static final String BRAKE_ON_SPIN_DOWN_COMPLETE = PREFIX + "BRAKE_ON_SPIN_DOWN_COMPLETE";

        private static final String BRAKE_OFF_SPIN_DOWN_COMPLETE = PREFIX + "BRAKE_OFF_SPIN_DOWN_COMPLETE";

        private static final String BRAKE_FACTOR_CALCULATED = PREFIX + "BRAKE_FACTOR_CALCULATED";

        private static final String STATE_CHANGED = PREFIX + "STATE_CHANGED";

        private static final String FAILED = PREFIX + "FAILED";

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent i) {
            switch (action) {
                // Each case reads the extra keys written by the matching notify method below; a
                // missing int or double extra falls back to 0 or 0.0, so a sensor id of 0 may mean
                // "not sent".
                case BRAKE_FACTOR_CALCULATED: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    double brakeFactor = i.getDoubleExtra("brakeFactor", 0.0);
                    onBrakeFactorCalculated(sensorId, brakeFactor);
                    break;
                }
                case BRAKE_ON_SPIN_DOWN_COMPLETE: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    double brakeOnPercent = i.getDoubleExtra("brakeOnPercent", 0.0);
                    // The anonymous result reads the intent extras each time a getter is called
                    // rather than copying them; missing string extras come back as null and
                    // missing numbers as 0.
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

                    onBrakeOnSpinDownComplete(sensorId, result, brakeOnPercent);
                    break;
                }
                case BRAKE_OFF_SPIN_DOWN_COMPLETE: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    // The brake-off broadcast reuses the "brakeOnPercent" key, and the sender
                    // always fills it with 0.0.
                    double brakeOnPercent = i.getDoubleExtra("brakeOnPercent", 0.0);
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
                    onBrakeOffSpinDownComplete(sensorId, result, brakeOnPercent);
                    break;
                }
                case STATE_CHANGED: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    // The state travels as its enum ordinal, so both sides must share the same
                    // State constant order; a missing extra maps to the first constant, and an
                    // ordinal outside values() would throw.
                    State state = State.values()[i.getIntExtra("state", 0)];
                    onSpinDownStateChanged(sensorId, state);
                    break;
                }
                case FAILED: {
                    int sensorId = i.getIntExtra("sensorId", 0);
                    // Error codes use the same ordinal scheme as states, so ErrorCode order must
                    // not change between sender and receiver.
                    ErrorCode errCode = ErrorCode.values()[i.getIntExtra("error", 0)];
                    onSpinDownFailed(sensorId, errCode);
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            // Every action handled in onReceive is registered here; an action left out of the
            // filter would not be delivered to this listener.
            filter.addAction(BRAKE_ON_SPIN_DOWN_COMPLETE);
            filter.addAction(BRAKE_OFF_SPIN_DOWN_COMPLETE);
            filter.addAction(BRAKE_FACTOR_CALCULATED);
            filter.addAction(STATE_CHANGED);
            filter.addAction(FAILED);
        }

        //
        // Callbacks
        //
        protected void onBrakeOnSpinDownComplete(int sensorId, @NonNull SpinDownResult result, double brakeOnPercent) {
        }

        /**
         * The callbacks default to no-ops, so subclasses override only the events they care about;
         * brakeOnPercent is 30.0 for brake-on results and 0.0 for brake-off results, as set by
         * mSpinDownListener.
         */
        protected void onBrakeOffSpinDownComplete(int sensorId, @NonNull SpinDownResult result, double brakeOnPercent) {
        }

        protected void onBrakeFactorCalculated(int sensorId, double brakeFactor) {
        }

        protected void onSpinDownStateChanged(int sensorId, @NonNull State state) {
        }

        protected void onSpinDownFailed(int sensorId, @NonNull ErrorCode errCode) {
        }

        //
        // Notifications
        //
        private static void notifyBrakeOnSpinDownComplete(@NonNull Context context, int sensorId,
                                                          @NonNull SpinDownResult result, double brakeOnPercent) {
            // The extra keys written here must match the ones onReceive reads; renaming one on a
            // single side silently yields null or 0 on the receiving side.
            Intent intent = new Intent(BRAKE_ON_SPIN_DOWN_COMPLETE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("version", result.getFirmwareVersion());
            intent.putExtra("offset", result.getResultOffset());
            intent.putExtra("temp", result.getResultTemp());
            intent.putExtra("time", result.getResultTime());
            intent.putExtra("serial", result.getSerialNumber());
            intent.putExtra("brakeOnPercent", brakeOnPercent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyBrakeOffSpinDownComplete(@NonNull Context context, int sensorId,
                                                           @NonNull SpinDownResult result, double brakeOnPercent) {
            Intent intent = new Intent(BRAKE_OFF_SPIN_DOWN_COMPLETE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("version", result.getFirmwareVersion());
            intent.putExtra("offset", result.getResultOffset());
            intent.putExtra("temp", result.getResultTemp());
            intent.putExtra("time", result.getResultTime());
            intent.putExtra("serial", result.getSerialNumber());
            intent.putExtra("brakeOnPercent", brakeOnPercent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyBrakeFactorCalculated(@NonNull Context context, int sensorId,
                                                        double brakeFactor) {
            Intent intent = new Intent(BRAKE_FACTOR_CALCULATED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("brakeFactor", brakeFactor);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySpinDownStateChanged(@NonNull Context context, int sensorId,
                                                       @NonNull State state) {
            Intent intent = new Intent(STATE_CHANGED);
            intent.putExtra("sensorId", sensorId);
            // Only the ordinal is sent, which onReceive turns back into a State through
            // State.values().
            intent.putExtra("state", state.ordinal());
            sendLocalBroadcast(context, intent);
        }

        private static void notifySpinDownFailed(@NonNull Context context, int sensorId,
                                                 @NonNull ErrorCode errCode) {
            Intent intent = new Intent(FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("error", errCode.ordinal());
            sendLocalBroadcast(context, intent);
        }

    }

    /**
     * This is the device capability that drives the spin-down; state, speed and warm-up queries
     * are passed straight through to it.
     */
    @NonNull
    private final SpinDownAdvanced mCap;

    public StdSpinDownAdvancedProcessor(@NonNull Parent parent, @NonNull SpinDownAdvanced cap) {
        super(parent);
        mCap = cap;
        // mSpinDownListener is already set here, because field initializers run before the
        // constructor body even though the field is declared further down.
        mCap.addListener(mSpinDownListener);
    }

    public void abortSpindown() {
        mCap.abortSpindown();
    }

    @Nullable
    public Speed getCurrentBikeSpeed() {
        return mCap.getCurrentBikeSpeed();
    }

    @Nullable
    public State getState() {
        return mCap.getSpindownState();
    }

    @Nullable
    public TimePeriod getWarmupTimeRemaining() {
        return mCap.getWarmupTimeRemaining();
    }

    /**
     * A run starts only when the capability reports no state yet (null) or READY; any other state
     * returns false without contacting the device. If the capability refuses the start, a FAILED
     * broadcast with ErrorCode.ABORTED is sent, so listeners see the refusal through the same path
     * as a device failure. The phone flag is passed through unchanged to the capability.
     */
    public boolean startSpinDown(boolean phone) {
        final State state = getState();
        if (state == null || state == State.READY) {
            boolean ok = mCap.startSpindown(phone);
            if (ok) {
                Log.i(TAG, "startSpinDown OK");
            } else {
                Log.e(TAG, "startSpinDown FAILED");
                Listener.notifySpinDownFailed(getContext(), getSensorId(), ErrorCode.ABORTED);
            }
            return ok;
        } else {
            Log.e(TAG, "startSpinDown already in progress");
            return false;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }
    
    @NonNull 
    private final SpinDownAdvanced.Listener mSpinDownListener = new SpinDownAdvanced.Listener() {
        @Override
        public void onBrakeOnSpindownComplete(SpinDownResult result) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeOnSpindownComplete", result);
            // The brake-on result is always sent with a brakeOnPercent of 30.0.
            Listener.notifyBrakeOnSpinDownComplete(getContext(), getSensorId(), result, 30.0);
        }

        @Override
        public void onBrakeOffSpindownComplete(SpinDownResult result) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeOffSpindownComplete", result);
            // The brake-off result is always sent with a brakeOnPercent of 0.0, under the same
            // extra key as brake-on.
            Listener.notifyBrakeOffSpinDownComplete(getContext(), getSensorId(), result, 0.0);
        }

        @Override
        public void onSpindownFailed(ErrorCode errCode) {
            Log.v(TAG, "<< SpinDownAdvanced onSpindownFailed", errCode);
            Listener.notifySpinDownFailed(getContext(), getSensorId(), errCode);
        }

        @Override
        public void onBrakeFactorCalculated(double brakeFactor) {
            Log.v(TAG, "<< SpinDownAdvanced onBrakeFactorCalculated", brakeFactor);
            Listener.notifyBrakeFactorCalculated(getContext(), getSensorId(), brakeFactor);
        }

        @Override
        public void onSpinDownStateChanged(State state) {
            Log.v(TAG, "<< SpinDownAdvanced onSpinDownStateChanged", state);
            Listener.notifySpinDownStateChanged(getContext(), getSensorId(), state);
        }
    };

    @Nullable
    @Override
    public StdValue getValue(@NonNull CruxDefn defn) {
        // No data values come from this processor; every definition is reported as not sourced,
        // not null.
        return StdValue.NotSourced(defn);
    }
}
