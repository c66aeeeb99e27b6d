/*
 * Gives the Angi feature one entry point by forwarding each request to a sibling Bolt helper:
 * notification requests go to BNotifHelper, workout queries to BWorkoutHelper, sensor statuses to
 * BSensorHelper and settings to BCfgHelper. Siblings are looked up by class through the narrowed
 * Observer on every call. A missing sibling makes the request log an error and return false
 * without sending. The listener set is filled from outside through the notify methods and
 * setSupported, as BNotifHelper does for the cancel-emergency-call event, and every notification
 * is posted to the callback handler rather than run on the caller's thread.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltAngi;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.utility.CruxPrefs;

import java.util.concurrent.CopyOnWriteArraySet;

public class BAngiHelper extends CharacteristicHelper implements BoltAngi {

    private static final String TAG = "BAngiHelper";

    /**
     * Adds the class lookup that lets this helper find its sibling helpers; getObserver narrows
     * the base observer to this type.
     */
    public interface Observer extends CharacteristicHelper.Observer {
        CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> cls);
    }

    /**
     * Holds the support flag and doubles as its monitor. supported has three states: null until
     * setSupported is first called, then true or false.
     */
    private static class MustLock {
        Boolean supported = null;
    }

    private final MustLock statusLock = new MustLock();

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public BAngiHelper(Observer observer) {
        super(observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Boolean isSupported() {
        // Returns null before the first setSupported call, so callers must handle the unknown case
        // rather than unbox the result directly.
        synchronized (statusLock) {
            return statusLock.supported;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendAngiActiveModeStatus(int activeMode, int status) {
        // The sibling is fetched anew on each call rather than cached, so the result follows the
        // observer's current answer. Null means nothing is sent and false is returned.
        BNotifHelper boltNotifHelper = getBNotifHelper();
        if (boltNotifHelper == null) {
            Log.e(TAG, "sendAngiActiveModeStatus no boltNotifHelper");
            return false;
        }

        return boltNotifHelper.sendAngiActiveModeStatus(activeMode, status);
    }

    @Override
    public boolean sendAngiAppKeepAlive(int notifReqId) {
        BNotifHelper boltNotifHelper = getBNotifHelper();
        if (boltNotifHelper == null) {
            Log.e(TAG, "sendAngiAppKeepAlive no boltNotifHelper");
            return false;
        }

        return boltNotifHelper.sendAngiAppKeepAlive(notifReqId);
    }

    @Override
    public boolean sendAngiEmergencyCallCanceled(int callId) {
        BNotifHelper boltNotifHelper = getBNotifHelper();
        if (boltNotifHelper == null) {
            Log.e(TAG, "sendAngiEmergencyCallCanceled no boltNotifHelper");
            return false;
        }

        return boltNotifHelper.sendAngiEmergencyCallCanceled(callId);
    }

    @Override
    public boolean sendAngiEmergencyCallImminent(int callId, long timestampEpoch) {
        BNotifHelper boltNotifHelper = getBNotifHelper();
        if (boltNotifHelper == null) {
            Log.e(TAG, "sendAngiEmergencyCallImminent no boltNotifHelper");
            return false;
        }

        return boltNotifHelper.sendAngiEmergencyCallImminent(callId, timestampEpoch);
    }

    @Override
    public boolean sendAngiEmergencyCallSent(int callId, String phoneNumber_8,
            String bannerInfo_85) {
        BNotifHelper boltNotifHelper = getBNotifHelper();
        if (boltNotifHelper == null) {
            Log.e(TAG, "sendAngiEmergencyCallSent no boltNotifHelper");
            return false;
        }

        return boltNotifHelper.sendAngiEmergencyCallSent(callId, phoneNumber_8, bannerInfo_85);
    }

    @Override
    public boolean sendGetWorkoutDataV1(int workoutId, CruxDataType cruxDataType,
            CruxAvgType cruxAvgType, Integer lapNum) {
        BWorkoutHelper boltWorkoutHelper = getBWorkoutHelper();
        if (boltWorkoutHelper == null) {
            Log.e(TAG, "sendGetWorkoutDataV1 no boltWorkoutHelper");
            return false;
        }

        return boltWorkoutHelper
                .sendGetWorkoutDataV1(workoutId, cruxDataType, cruxAvgType, lapNum);
    }

    @Override
    public boolean sendGetWorkoutStatus() {
        BWorkoutHelper boltWorkoutHelper = getBWorkoutHelper();
        if (boltWorkoutHelper == null) {
            Log.e(TAG, "sendGetWorkoutStatus no boltWorkoutHelper");
            return false;
        }

        return boltWorkoutHelper.sendGetWorkoutStatus();
    }

    @Override
    public boolean sendSetAngiStatuses(Array<BoltSensor.BAngiStatus> statuses) {
        BSensorHelper boltSensorHelper = getBSensorHelper();
        if (boltSensorHelper == null) {
            Log.e(TAG, "sendSetAngiStatuses no boltSensorHelper");
            return false;
        }

        return boltSensorHelper.sendSetAngiStatuses(statuses);
    }

    @Override
    public boolean sendSetAuthenticationToken(String authToken) {
        BCfgHelper boltCfgHelper = getBCfgHelper();
        if (boltCfgHelper == null) {
            Log.e(TAG, "sendSetAuthenticationToken no boltCfgHelper");
            return false;
        }

        // A fresh prefs object per call, so the message carries only the one key set below and no
        // earlier preference.
        CruxBoltPrefs cruxBoltPrefs = new CruxBoltPrefs();

        // Registers the app prefs section under id 0xFFFF. A null result stops the send before any
        // request id is taken from BCfgHelper.
        CruxPrefs specAppPrefs = cruxBoltPrefs.registerAppPrefs(0xFFFF);
        if (specAppPrefs == null) {
            Log.e(TAG, "sendSetAuthenticationToken no appPrefs");
            return false;
        }

        specAppPrefs.putStr(BoltCfg.BBoltCfg.SPECIALIZED_AUTH_KEY.getCode(), authToken);

        // The request id is drawn only once the prefs are built, so a failed build consumes no id.
        int requestId = boltCfgHelper.getNextRequestId();

        return boltCfgHelper.sendSetCruxBoltPrefs_V2(requestId, cruxBoltPrefs);
    }

    @Override
    public boolean sendSetStagingUrl(String stagingUrl) {
        BCfgHelper boltCfgHelper = getBCfgHelper();
        if (boltCfgHelper == null) {
            Log.e(TAG, "sendSetAuthenticationToken no boltCfgHelper");
            return false;
        }

        // Same flow as sendSetAuthenticationToken, except that the single string stored is the
        // staging URL under its own key.
        CruxBoltPrefs cruxBoltPrefs = new CruxBoltPrefs();

        CruxPrefs specAppPrefs = cruxBoltPrefs.registerAppPrefs(0xFFFF);
        if (specAppPrefs == null) {
            Log.e(TAG, "sendSetAuthenticationToken no appPrefs");
            return false;
        }

        specAppPrefs.putStr(BoltCfg.BBoltCfg.SPECIALIZED_STAGING_URL.getCode(), stagingUrl);

        int requestId = boltCfgHelper.getNextRequestId();

        return boltCfgHelper.sendSetCruxBoltPrefs_V2(requestId, cruxBoltPrefs);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getObserver() {
        return (Observer) super.getObserver();
    }

    @Override
    public void processPacket(Packet packet) {
    }

    protected void notifyNotifEventCancelEmergencyCall() {
        Log.v(TAG, "notifyNotifEventCancelEmergencyCall");

        // An empty set skips the post entirely. Otherwise the loop runs later on the callback
        // handler, over whatever listeners are registered at that time.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onNotifEventCancelEmergencyCall();
                }
            }
        });
    }

    protected void notifySupportedChanged(final boolean supported) {
        Log.v(TAG, "notifySupportedChanged supported=" + supported);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSupportedChanged(supported);
                }
            }
        });
    }

    /**
     * All values are final so the posted runnable can capture them. lapIndex and value are boxed,
     * may be null, and are passed through unchanged.
     */
    protected void notifyWorkoutDataV1(final int workoutNum, final CruxDataType cruxDataType,
            final CruxAvgType cruxAvgType, final Integer lapIndex, final Double value) {
        Log.v(TAG, "notifyWorkoutDataV1");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutDataV1(workoutNum, cruxDataType, cruxAvgType, lapIndex, value);
                }
            }
        });
    }

    protected void notifyWorkoutStatus(final BoltWorkout.BWorkoutStatus workoutStatus) {
        Log.v(TAG, "notifyWorkoutStatus", workoutStatus);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutStatus(workoutStatus);
                }
            }
        });
    }

    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");
        // The base class's connect handling runs before the capability decision.
        super.onDeviceConnected();

        // Registers the BoltAngi capability only when feature 24 is enabled. Otherwise the
        // connection goes on without it and only an error is logged.
        if (Features.isEnabled(24)) {
            registerCapability(Capability.CapabilityType.BoltAngi);
        } else {
            Log.e(TAG, "onDeviceConnected Feature BOLT_SPECIALIZED_ANGI not enabled");
        }
    }

    /* package */void setSupported(boolean supported) {
        synchronized (statusLock) {
            // The null check must come first, because comparing a null Boolean with the primitive
            // would unbox it and throw. Listeners hear only real changes: null to true notifies, a
            // second true does not, and true to false notifies again.
            if (statusLock.supported == null || statusLock.supported != supported) {
                statusLock.supported = supported;
                // Only the post happens while the lock is held; listener code runs later on the
                // callback handler, outside the lock.
                notifySupportedChanged(supported);
            }
        }
    }

    /**
     * Each lookup casts the observer's result to the requested class. A null passes through the
     * cast and is handled by the callers.
     */
    private BCfgHelper getBCfgHelper() {
        return (BCfgHelper) getObserver().getCharacteristicHelper(BCfgHelper.class);
    }

    private BNotifHelper getBNotifHelper() {
        return (BNotifHelper) getObserver().getCharacteristicHelper(BNotifHelper.class);
    }

    private BSensorHelper getBSensorHelper() {
        return (BSensorHelper) getObserver().getCharacteristicHelper(BSensorHelper.class);
    }

    private BWorkoutHelper getBWorkoutHelper() {
        return (BWorkoutHelper) getObserver().getCharacteristicHelper(BWorkoutHelper.class);
    }
}
