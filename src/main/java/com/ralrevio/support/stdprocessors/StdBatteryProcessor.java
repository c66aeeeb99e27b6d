/*
 * Tracks battery state for one sensor from up to three capability sources: a Battery level feed, a
 * BatteryPercent feed and a BoltSensor manager status. It keeps the latest data from each source
 * in its own field, which the capability listeners overwrite as updates arrive. The
 * StdSensorBatteryInfo getters read those fields. Each update is broadcast locally as CHANGED with
 * the sensor id. A single LOW_BATT warning is also sent the first time the level turns low.
 * Receivers subclass the nested Listener and override its hooks.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyHashMap;
import com.ralrevio.common.util.ReadOnlyMap;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.BatteryPercent;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;
import com.ralrevio.support.stdworkout.StdValue;

public class StdBatteryProcessor extends StdProcessor implements StdSensorBatteryInfo {

    private static final String TAG = "StdBatteryProcessor";

    /**
     * Shared immutable empty map that getBatteryLevels returns when no Battery data has arrived,
     * so callers never get null.
     */
    public static final ReadOnlyHashMap<SensorComponent, Battery.BatteryLevel> EMPTY_BATTERY_LEVELS = new ReadOnlyHashMap<SensorComponent, Battery.BatteryLevel>();

    private Battery.Data mBatteryData;// set by onBatteryData(), may be null
    
    private BatteryPercent.Data mBatteryPercentData;// set by onBatteryPercentData(), may be null
    
    private BoltSensor.BSensorBatteryData mBSensorBatteryData;// set by onSensorManagerStatus(), may be null

    /**
     * Only ever set to true, never reset, so each processor instance sends at most one low-battery
     * warning.
     */
    private boolean mLowBatteryEventSent = false;
    
    /**
     * Receiving side of the local broadcasts; subclasses override onLowBatteryWarning and
     * onBatteryChanged, whose default bodies do nothing.
     */
    public static class Listener extends LocalIntentListener {
        
        private static final String PREFIX = "StdBatteryProcessor.";

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        
        private static final String LOW_BATT = PREFIX + "LOW_BATT";
        
        protected void onLowBatteryWarning(int sensorId) {}
        
        private static void notifyLowBatteryWarning(Context context, int sensorId) {
            // The sensor id travels as the intent's integer payload; onReceive reads it back as
            // element 0 of extractIntegers.
            final Intent intent = createIntegerIntent(LOW_BATT, sensorId);
            sendLocalBroadcast(context, intent);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////////

        private static final String CHANGED = PREFIX + "CHANGED";

        protected void onBatteryChanged(int sensorId) {}

        private static void notifyBatteryChanged(Context context, int sensorId) {
            final Intent intent = createIntegerIntent(CHANGED, sensorId);
            sendLocalBroadcast(context, intent);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected void onReceive(String action, Intent intent) {
            // Actions are matched by string. Any other action that reaches this receiver is
            // ignored, though populateFilter registers only these two.
            if (action.equals(LOW_BATT)) {
                final int[] integers = extractIntegers(intent);
                onLowBatteryWarning(integers[0]);
                
            } else if (action.equals(CHANGED)) {
                final int[] integers = extractIntegers(intent);
                onBatteryChanged(integers[0]);
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(LOW_BATT);
            filter.addAction(CHANGED);
        }
    }

    /**
     * Handles Battery updates: it broadcasts CHANGED, stores the new data, then may send the
     * one-shot low warning.
     */
    private final Battery.Listener mBatteryListener = new Battery.Listener() {

        @Override
        public void onBatteryData(Battery.Data data) {
            final Context context = getContext();

            Listener.notifyBatteryChanged(context, getSensorId());

            // The data must be stored before the low check, because getBatteryLevel reads
            // mBatteryData.
            mBatteryData = data;

            if (!mLowBatteryEventSent && getBatteryLevel().isLow()) {
                Listener.notifyLowBatteryWarning(context, getSensorId());
                mLowBatteryEventSent = true;
            }
        }
    };
    /**
     * Same sequence for BatteryPercent updates: broadcast CHANGED, store the data, then run the
     * one-shot low check through getBatteryLevel.
     */
    private final BatteryPercent.Listener mBatteryPercentListener = new BatteryPercent.Listener() {
        
        @Override
        public void onBatteryPercentData(BatteryPercent.Data data) {
            final Context context = getContext();

            Listener.notifyBatteryChanged(context, getSensorId());

            mBatteryPercentData = data;

            if (!mLowBatteryEventSent && getBatteryLevel().isLow()) {
                Listener.notifyLowBatteryWarning(context, getSensorId());
                mLowBatteryEventSent = true;
            }
        }
    };
    /**
     * Of the BoltSensor callbacks, only onSensorManagerStatus does anything; the rest are empty
     * because this processor only needs battery data.
     */
    private final BoltSensor.Listener mBoltSensorListener = new BoltSensor.Listener() {
        @Override
        public void onSensorStatus(CruxBoltSensorStatus status) {}
        
        @Override
        public void onSensorStatusRemoved(CruxBoltSensorStatus status) {}

        @Override
        public void onBroadcastRequestRsp(BoltSensor.BBroadcastType type, boolean success, BoltSensor.BBroadcastResult result) {}
        
        @Override
        public void onForgetSensorRsp(CruxBoltSensorId cruxBoltSensorId, BoltSensor.BPairResult result) {}
        
        @Override
        public void onPairSensorRsp(CruxBoltSensorId cruxBoltSensorId, BoltSensor.BPairResult result) {}
        
        @Override
        public void onSensorManagerStatus(BoltSensor.BSensorManagerStatus sensorManagerStatus) {
            Log.v(TAG, "<< BoltSensor onSensorManagerStatus", sensorManagerStatus);
            
            final Context context = getContext();
            
            // Replaces the Bolt battery snapshot on every status; this callback sends no low
            // warning.
            mBSensorBatteryData = sensorManagerStatus.getBatteryData();
            
            Listener.notifyBatteryChanged(context, getSensorId());
        }
        
        @Override
        public void onStartDiscoveryRsp(DiscoveryResult result) {}
        
        @Override
        public void onStopDiscoveryRsp() {}
    };

    /**
     * Registers for updates and seeds the field with the capability's current data, so the getters
     * work before the first callback. A level that is already low triggers the warning at once.
     */
    public StdBatteryProcessor(Parent parent, Battery cap) {
        super(parent);

        cap.addListener(mBatteryListener);
        mBatteryData = cap.getBatteryData();

        if (getBatteryLevel().isLow()) {
            Listener.notifyLowBatteryWarning(getContext(), getSensorId());
            mLowBatteryEventSent = true;
        }
    }
    
    /**
     * Seeds the percent data. Unlike the Battery constructor, it runs no low-battery check.
     */
    public StdBatteryProcessor(Parent parent, BatteryPercent cap) {
        super(parent);
        
        cap.addListener(mBatteryPercentListener);
        mBatteryPercentData = cap.getBatteryPercentData();
    }
    
    public StdBatteryProcessor(Parent parent, BoltSensor cap) {
        super(parent);
        
        cap.addListener(mBoltSensorListener);
        final BoltSensor.BSensorManagerStatus sensorManagerStatus = cap.getSensorManagerStatus();
        // The manager status may not be available yet; the field then stays null until
        // onSensorManagerStatus delivers one.
        if (sensorManagerStatus != null) {
            mBSensorBatteryData = sensorManagerStatus.getBatteryData();
        }
    }

    /**
     * Lets one processor collect several capabilities. Each addCap overwrites that source's field
     * with the newly added capability's current data.
     */
    public void addCap(Battery cap) {
        cap.addListener(mBatteryListener);
        mBatteryData = cap.getBatteryData();
    }
    
    public void addCap(BatteryPercent cap) {
        cap.addListener(mBatteryPercentListener);
        mBatteryPercentData = cap.getBatteryPercentData();
    }
    
    public void addCap(BoltSensor cap) {
        cap.addListener(mBoltSensorListener);
        final BoltSensor.BSensorManagerStatus sensorManagerStatus = cap.getSensorManagerStatus();
        if (sensorManagerStatus != null) {
            mBSensorBatteryData = sensorManagerStatus.getBatteryData();
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    
    @Override
    public int getBatteryCount() {
        // Returns zero when no Battery source has reported.
        if (mBatteryData == null)
            return 0;
        return mBatteryData.getBatteryCount();
    }

    @Override
    public ReadOnlyMap<SensorComponent, Battery.BatteryLevel> getBatteryLevels() {
        if (mBatteryData != null)
            return mBatteryData.getBatteryLevels();
        return EMPTY_BATTERY_LEVELS;
    }
    
    

    /**
     * Prefers the Bolt value only when it lies in 0..100; otherwise it falls back to
     * BatteryPercent data, then to -1. For example, if Bolt reports 150 and BatteryPercent holds
     * 40, the result is 40; with no percent data it is -1.
     */
    @Override
    public int getBatteryPercent() {
        if (mBSensorBatteryData != null) {
            final int batteryPercent = mBSensorBatteryData.getBatteryPercent();
            if (batteryPercent >= 0 && batteryPercent <= 100) {
                return batteryPercent;
            }
        }
        if (mBatteryPercentData != null) {
            return mBatteryPercentData.getBatteryPercent();
        }
        return -1;
    }
    
    @Override
    public Battery.BatteryLevel getBatteryLevel() {
        // Returns UNKNOWN when there is no Battery data, even if percent or Bolt data exists.
        // Otherwise the lowest level across components counts, so one low cell makes the whole
        // sensor low.
        if (mBatteryData == null) {
            return Battery.BatteryLevel.UNKNOWN;
        }
        return mBatteryData.getLowestBatteryLevel();
    }

    @Override
    public Float getBatteryVoltage() {
        if (mBatteryData == null)
            return null;
        // Like the level, the voltage is the lowest across components; it is null when there is no
        // Battery data.
        return mBatteryData.getLowestBatteryVoltage();
    }
    
    @Override
    public boolean isBatteryCharging() {
        // Only the Bolt source reports charging; without it the answer is false.
        if (mBSensorBatteryData == null) {
            return false;
        }
        return mBSensorBatteryData.isBatteryCharging();
    }

    
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // This processor produces no workout values.
        return null;
    }
}
