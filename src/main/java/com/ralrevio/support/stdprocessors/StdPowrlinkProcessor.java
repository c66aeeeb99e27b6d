/*
 * Turns a Powrlink capability's callbacks into app-local broadcasts and passes feature queries
 * straight through to that capability. The constructor registers a capability listener that logs
 * each event and re-sends it, tagged with this processor's sensor id, through the nested
 * Listener's static packers. Receivers subclass Listener, register it for the two actions, and
 * override its hooks to get the unpacked integers back. getValue supplies no workout values.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleWahooPowerPedalsCp.CruxCodecBtleWahooPowerPedalsCpCalibrationStatus;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdPowrlinkProcessor extends StdProcessor {

    private static final String TAG = "StdPowrlinkProcessor";

    public static class Listener extends LocalIntentListener {

        /**
         * Both action strings are built from this prefix, and populateFilter registers exactly
         * these two.
         */
        private static final String PREFIX = "StdPowrlinkProcessor.";

        private static final String VALUE_CHANGED = PREFIX + "VALUE_CHANGED";

        private static final String PEDAL_CALIB_STATUS = PREFIX + "PEDAL_CALIB_STATUS";

        // ////////////////////////////////////////////////////////
        // Packers

        static void notifyPowrlinkValueChanged(Context context, int sensorId) {
            notifyInteger(context, VALUE_CHANGED, sensorId);
        }

        static void notifyPedalOffsetCalibrationStatus(Context context, int sensorId, int calibrationStatus) {
            // Packs the sensor id first and the status second; onReceive reads them back by the
            // same positions, so the order must stay in step.
            notifyInteger(context, PEDAL_CALIB_STATUS, sensorId, calibrationStatus);
        }

        // ////////////////////////////////////////////////////////
        // Processor

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(VALUE_CHANGED);
            filter.addAction(PEDAL_CALIB_STATUS);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // Actions other than the two known ones fall through and are ignored.
            switch (action) {
                case VALUE_CHANGED:
                    onPowrlinkValueChanged(extractIntegers(intent)[0]);
                    break;

                case PEDAL_CALIB_STATUS:
                    int[] args = extractIntegers(intent);
                    onPedalOffsetCalibrationStatus(args[0], args[1]);
            }
        }

        /**
         * Does nothing by default; a subclass overrides it to react.
         */
        protected void onPowrlinkValueChanged(int sensorId) {
            // OVERRIDE ME
        }

        protected void onPedalOffsetCalibrationStatus(int sensorId, int calibrationStatus) {
            // OVERRIDE ME
        }
    }

    private final Powrlink mCap;

    public StdPowrlinkProcessor(Parent parent, final Powrlink cap) {
        super(parent);

        mCap = cap;

        // getContext and getSensorId are called inside each callback, not captured here, so every
        // broadcast uses the values current at that moment.
        cap.addListener(new Powrlink.Listener() {

            @Override
            public void onValueChanged() {
                Log.i(TAG, "<< Powrlink onValueChanged");
                Listener.notifyPowrlinkValueChanged(getContext(), getSensorId());
            }

            @Override
            public void onPedalOffsetCalibrationStatus(int calibrationStatus) {
                Log.i(TAG, "<< Powrlink onPedalOffsetCalibrationStatus",
                        CruxCodecBtleWahooPowerPedalsCpCalibrationStatus.toString(calibrationStatus));
                Listener.notifyPedalOffsetCalibrationStatus(getContext(), getSensorId(),
                        calibrationStatus);
            }

        });

    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Returns null for every definition, so callers must be ready for no value.
        return null;
    }

    /**
     * This and the next two methods delegate directly to the capability given at construction,
     * adding no logic of their own.
     */
    public Boolean isFeatureSupported(int featureId) {
        return mCap.isFeatureSupported(featureId);
    }

    public Boolean isFeatureEnabled(int featureId) {
        return mCap.isFeatureEnabled(featureId);
    }

    public boolean setFeatureEnabled(int featureId, boolean enable) {
        return mCap.setFeatureEnabled(featureId, enable);
    }

}
