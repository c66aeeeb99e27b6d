/*
 * Bridges a BikeRadar capability to local broadcasts and manages its wake lock over a workout
 * session. Capability callbacks for device state, error state and target state are re-sent as
 * intents carrying this processor's sensor id. The nested Listener unpacks those intents into
 * per-event hooks. Session events drive the wake lock: START or START_RECOVERY take it, and STOP
 * or CANCEL_RECOVERY release it.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class StdBikeRadarProcessor extends StdProcessor {
    
    private static final String TAG = "StdBikeRadarProcessor";

    /**
     * The same client id is used to register and deregister, so both calls refer to the same lock
     * holder.
     */
    private static final String WAKE_LOCK_CLIENT_ID = TAG;
    
    /**
     * Subclasses override only the three on...Changed hooks; onReceive and populateFilter are
     * final, so the action set and extra decoding stay fixed.
     */
    public static class Listener extends LocalIntentListener {
        
        private static final String PREFIX = "StdBikeRadarProcessor.";
        
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        
        private static final String DEVICE_STATE_CHANGED = PREFIX + "DEVICE_STATE_CHANGED";
        
        protected void onDeviceStateChanged(int sensorId) {}
        
        private static void notifyDeviceStateChanged(Context context, int sensorId) {
            final Intent intent = new Intent(DEVICE_STATE_CHANGED);
            // The sensor id goes in a named "sensorId" extra, which onReceive reads back by the
            // same key.
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        
        private static final String ERROR_STATE_CHANGED = PREFIX + "ERROR_STATE_CHANGED";      
        
        protected void onErrorStateChanged(int sensorId, int errorCode, int errorLevel) {}
        
        private static void notifyErrorStateChanged(Context context, int sensorId, int errorCode, int errorLevel) {
            // The intent carries the error code and level as of the callback, so receivers need no
            // access to the capability.
            final Intent intent = new Intent(ERROR_STATE_CHANGED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorLevel", errorLevel);
            sendLocalBroadcast(context, intent);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        
        private static final String TARTGET_STATE_CHANGED = PREFIX + "TARTGET_STATE_CHANGED";      

        protected void onTargetStateChanged(int sensorId) {}

        private static void notifyTargetStateChanged(Context context, int sensorId) {
            final Intent intent = new Intent(TARTGET_STATE_CHANGED);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(context, intent);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case DEVICE_STATE_CHANGED: {
                    // A missing sensorId extra defaults to -1, and such intents are dropped
                    // without calling the hook.
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;
                    Listener.this.onDeviceStateChanged(sensorId);
                    break;
                }
                    

                case ERROR_STATE_CHANGED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;
                    // Missing error extras default to 0 rather than causing the intent to be
                    // dropped.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    int errorLevel = intent.getIntExtra("errorLevel", 0);
                    Listener.this.onErrorStateChanged(sensorId, errorCode, errorLevel);
                    break;
                }
                    
                case TARTGET_STATE_CHANGED: {
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;
                    Listener.this.onTargetStateChanged(sensorId);
                    break;
                }
                    
                // Unknown actions are ignored.
                default:
                    break;
            }
        }
        
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(DEVICE_STATE_CHANGED);
            filter.addAction(ERROR_STATE_CHANGED);
            filter.addAction(TARTGET_STATE_CHANGED);
        }
    }
    
    /**
     * The capability is kept so that later reads (targets, error code) and wake-lock calls go to
     * the same radar the listener is attached to.
     */
    private final BikeRadar mCap;
    
    private final BikeRadar.Listener mListener = new BikeRadar.Listener() {

        @Override
        public void onDeviceStateChanged() {
            Log.v(TAG, "<< BikeRadar onDeviceStateChanged");

            Listener.notifyDeviceStateChanged(getContext(), getSensorId());
        }
        
        @Override
        public void onErrorStateChanged() {
            // The error code and level are read from the capability at callback time and both go
            // into the broadcast; only the code is logged.
            final int errorCode = mCap.getErrorCode();
            final int errorLevel = mCap.getErrorLevel();
            Log.v(TAG, "<< BikeRadar onErrorStateChanged", Integer.valueOf(errorCode));

            Listener.notifyErrorStateChanged(getContext(), getSensorId(), errorCode, errorLevel);
        }

        @Override
        public void onTargetStateChanged() {
            Log.v(TAG, "<< BikeRadar onTargetStateChanged");

            Listener.notifyTargetStateChanged(getContext(), getSensorId());
        }
    };
    
    /**
     * The listener is attached for the processor's lifetime; the shown code never removes it.
     */
    public StdBikeRadarProcessor(StdProcessor.Parent parent, BikeRadar cap) {
        super(parent);
        mCap = cap;
        cap.addListener(mListener);
    }
    
    public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
        // Delegates straight to the capability, so it returns whatever target list the capability
        // currently holds.
        return mCap.getBikeRadarTargets();
    }
    
    public int getErrorCode() {
        return mCap.getErrorCode();
    }
    
    @Override
    public void onSessionEvent(StdWorkoutId activityType, StdSessionManager.Event event) {
        // The base class handles the event first; this method then adjusts the radar's wake lock.
        super.onSessionEvent(activityType, event);

        switch (event) {
            // START and START_RECOVERY both begin an active session, so both take the lock.
            case START:
            case START_RECOVERY:
                
                mCap.registerWakeLock(WAKE_LOCK_CLIENT_ID);
                break;
            // CANCEL_RECOVERY and STOP both end a session, so both release the lock; other events
            // leave it unchanged.
            case CANCEL_RECOVERY:
            case STOP:
                mCap.deregisterWakeLock(WAKE_LOCK_CLIENT_ID);
                break;
            default:
                break;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // The radar contributes no workout values.
        return null;
    }
}
