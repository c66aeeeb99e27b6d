/*
 * Wraps a Headwind fan capability for one sensor: getters read its cached state, converting fan
 * speed limits from millimetres per second to Speed, and the send methods forward commands. Each
 * configuration setter calls sendSetConfiguration with one slot filled and null in every other
 * slot. On construction, unless a per-sensor preference says a configuration was already
 * confirmed, it sends the user's HR zone 1 and zone 4 ceilings. A capability listener caches the
 * latest mode and fan speed and rebroadcasts changes and configuration results as local intents.
 * The nested Listener receives those intents and dispatches them to overridable hooks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdHeadwindProcessor extends StdProcessor {

    private static final String TAG = "StdHeadwindProcessor";

    private final Headwind mCap;

    /**
     * Latest known values used by the capability listener to decide whether a reported value is a
     * change worth broadcasting; both are seeded from the capability in the constructor.
     */
    private Double mCurrentFanSpeed;
    private Integer mCurrentHeadwindMode;
    /**
     * Last mode set through sendSetMode, other than modes 1 and 5; it stays 4 until such a mode is
     * sent.
     */
    private int mPreviousHeadwindMode = 4;

    private final Prefs mPrefs;

    public StdHeadwindProcessor(StdProcessor.Parent parent, Headwind capability) {
        super(parent);
        mCap = capability;
        mCap.addListener(mHeadwindListener);
        mCurrentHeadwindMode = getMode();
        mCurrentFanSpeed = getFanSpeedPercent();

        mPrefs = new Prefs(getContext(), TAG);

        // The flag is keyed by the sensor id as a string and is set only when onConfiguration
        // reports result 1, so the initial configuration is sent again on every construction until
        // a success is seen.
        boolean sentInitialConfig = mPrefs.getBoolean("" + getSensorId(), false);

        if (!sentInitialConfig) {
            StdCfgManager cfgManager = StdCfgManager.get();
            // Zone 1 is index 0 and zone 4 is index 3, so the array needs at least four entries.
            ZoneTracker.ZoneDef[] zoneDefs = cfgManager.getUserHrZoneDefs();

            ZoneTracker.ZoneDef z1 = zoneDefs[0];
            ZoneTracker.ZoneDef z4 = zoneDefs[3];

            if (z1 != null && z4 != null) {
                Log.v(TAG, "StdHeadwindProcessor sending initialisation");
                // The zone ceilings are truncated to whole beats per minute, so 149.8 becomes 149,
                // and they fill the first and fourth configuration slots, the same slots used by
                // sendSetHrCeiling1 and sendSetHrCeiling4.
                mCap.sendSetConfiguration((int) z1.getCeil(), null, null, (int) z4.getCeil(), null, null);
            }
        }
    }


    public Speed getFanSpeedMax() {
        final Integer millimetresPerSec = mCap.getFanSpeedMax();
        if (millimetresPerSec != null) {
            // Dividing by 1000.0 keeps the fraction, so 5500 mm/s becomes 5.5 m/s; null means the
            // capability has no value yet.
            return Speed.fromMetersPerSecond(millimetresPerSec / 1000.0);
        }
        return null;
    }

    public Speed getFanSpeedMin() {
        final Integer millimetresPerSec = mCap.getFanSpeedMin();
        if (millimetresPerSec != null) {
            return Speed.fromMetersPerSecond(millimetresPerSec / 1000.0);
        }
        return null;
    }

    public Double getFanSpeedPercent() {
        return mCap.getFanSpeedPercent();
    }

    /**
     * The stored configuration of the HR ceiling for HR mode 1.
     * @return a possibly null number of beats per minute.
     */
    public Integer getHrCeiling1() {
        return mCap.getHrCeiling1();
    }

    /**
     * The stored configuration of the HR ceiling for HR mode 4.
     * @return a possibly null number of beats per minute.
     */
    public Integer getHrCeiling4() {
        return mCap.getHrCeiling4();
    }

    public Integer getMode() {
        return mCap.getMode();
    }

    public void sendGetFanSpeedPercent() {
        mCap.sendGetFanSpeedPercent();
    }

    public void sendGetMode() {
        mCap.sendGetMode();
    }

    public void sendSetFanSpeedPercent(double percent) {
        mCap.sendSetFanSpeedPercent(percent);
    }

    /**
     * Set the stored HR ceiling for HR fan mode 1.
     * @param bpm The HR ceiling value
     */
    public void sendSetHrCeiling1(int bpm) {
        mCap.sendSetConfiguration(bpm, null, null, null, null, null);
    }

    /**
     * Set the stored HR ceiling for HR fan mode 4.
     * @param bpm The HR ceiling value
     */
    public void sendSetHrCeiling4(int bpm) {
        mCap.sendSetConfiguration(null, null, null, bpm, null, null);
    }

    public void sendSetMode(int mode) {
        // Modes 1 and 5 are not remembered as the previous mode
        if (mode != 1 && mode != 5) {
            // Remembered locally before sending, whether or not the device accepts the mode.
            mPreviousHeadwindMode = mode;
        }
        mCap.sendSetMode(mode);
    }

    /**
     * Configure the maximum speed to associate with maximum fan speed [m/s]
     * @param maxHeadwindSpeedMps Maximum speed to associate with maximum fan speed [m/s]
     */
    public void sendSetSpeedSensorMpsMax(double maxHeadwindSpeedMps) {
        // Converted to whole millimetres per second and truncated, so 7.2549 m/s is sent as 7254;
        // the maximum uses the sixth configuration slot.
        mCap.sendSetConfiguration(null, null, null, null, null, (int) (maxHeadwindSpeedMps * 1000));
    }

    /**
     * Configure the minimum speed to associate with minimum fan speed [m/s]
     * @param minHeadwindSpeedMps Minimum speed to associate with minimum fan speed [m/s]
     */
    public void sendSetSpeedSensorMpsMin(double minHeadwindSpeedMps) {
        // Same conversion as the maximum, but in the fifth configuration slot.
        mCap.sendSetConfiguration(null, null, null, null, (int) (minHeadwindSpeedMps * 1000), null);
    }

    public int getPreviousHeadwindMode() {
        return mPreviousHeadwindMode;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // None
        return null;
    }

    private final Headwind.Listener mHeadwindListener = new Headwind.Listener() {

        @Override
        public void onMode(int mode, Integer currentMode) {
            // When the first argument is 1 the cache is overwritten before the comparison below,
            // so no broadcast follows; for other values a broadcast is sent only when a non-null
            // mode differs from the cached one.
            if (mode == 1) {
                mCurrentHeadwindMode = currentMode;
            }

            if (currentMode != null && !currentMode.equals(mCurrentHeadwindMode)) {
                mCurrentHeadwindMode = currentMode;
                Listener.notifyModeChanged(getContext(), getSensorId(), currentMode);
            }
        }

        @Override
        public void onFanSpeedPercent(int fanSpeed, Double currentFanSpeed) {
            // Same pattern as onMode: result 1 only refreshes the cache, while other results
            // broadcast a non-null speed that differs from the cached one.
            if (fanSpeed == 1) {
                mCurrentFanSpeed = currentFanSpeed;
            }

            if (currentFanSpeed != null && !currentFanSpeed.equals(mCurrentFanSpeed)) {
                mCurrentFanSpeed = currentFanSpeed;
                Listener.notifyFanSpeedChanged(getContext(), getSensorId(), currentFanSpeed);
            }
        }

        @Override
        public void onConfiguration(int configuration, CruxHeadwindCfg cruxHeadwindConfig) {
            if (configuration == 1) {
                // Result 1 records the per-sensor flag that stops the constructor resending the
                // initial configuration, then broadcasts success; result 2 broadcasts failure; any
                // other result is ignored.
                StdHeadwindProcessor.this.mPrefs.putBoolean("" + getSensorId(), true);
                Listener.notifyOnConfiguration(getContext(), getSensorId(), true);
            } else if (configuration == 2) {
                Listener.notifyOnConfiguration(getContext(), getSensorId(), false);
            }
        }

        @Override
        public void onConfigurationReset(boolean success) {
        }

    };

    /**
     * Subclasses override the empty hooks; populateFilter registers all three actions, and
     * onReceive routes each intent to its hook on whatever thread LocalIntentListener uses.
     */
    public static class Listener extends LocalIntentListener {

        private static final String MODE = "com.ralrevio.support.stdprocessors.StdHeadwindProcessor.Listener.MODE";
        private static final String FAN_SPEED = "com.ralrevio.support.stdprocessors.StdHeadwindProcessor.Listener.FAN_SPEED";
        private static final String CONFIG = "com.ralrevio.support.stdprocessors.StdHeadwindProcessor.Listener.CONFIG";

        protected void onModeChanged(int sensorId, Integer mode) {
        }

        protected void onFanSpeedChanged(int sensorId, Double fanSpeedPcnt) {
        }

        protected void onConfiguration(int sensorId, boolean success) {
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(CONFIG);
            filter.addAction(MODE);
            filter.addAction(FAN_SPEED);
        }

        @Override
        protected void onReceive(String intentAction, Intent intent) {
            // Missing extras fall back to 0 or false, so a receiver cannot tell a missing value
            // from a real zero; actions other than the three are ignored.
            switch (intentAction) {
                case MODE:
                    onModeChanged(//
                            intent.getIntExtra("sensorId", 0), //
                            intent.getIntExtra("mode", 0)//
                    );
                    return;

                case CONFIG:
                    onConfiguration(//
                            intent.getIntExtra("sensorId", 0), //
                            intent.getBooleanExtra("success", false)//
                    );
                    return;

                case FAN_SPEED:
                    onFanSpeedChanged(//
                            intent.getIntExtra("sensorId", 0), //
                            intent.getDoubleExtra("fanSpeed", 0d)//
                    );
                    return;
            }
        }

        /**
         * Each notify method sets the same extra keys that onReceive reads, so renaming a key on
         * one side breaks delivery.
         */
        private static void notifyFanSpeedChanged(Context context, int sensorId, Double fanSpeed) {
            Intent intent = new Intent(FAN_SPEED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("fanSpeed", fanSpeed);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyModeChanged(Context context, int sensorId, Integer mode) {
            Intent intent = new Intent(MODE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("mode", mode);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyOnConfiguration(Context context, int sensorId, boolean success) {
            Intent intent = new Intent(CONFIG);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("success", success);
            sendLocalBroadcast(context, intent);
        }

    }
}
