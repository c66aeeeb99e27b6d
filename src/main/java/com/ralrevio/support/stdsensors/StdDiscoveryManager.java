/*
 * Turns client wake locks into per-network hardware discovery. startDiscovery and stopDiscovery
 * add and remove locks in the shared ML state, and every change or onPoll calls
 * refreshTargetState. That method starts each enabled network type once its start delay has
 * passed, and stops every type when no lock remains. onPoll first expires locks by age, so the
 * delayed-stop lock keeps discovery alive for a set time after the last client leaves. Discovered
 * devices go to StdSensorManager when they pass the optional filter, and changes in the overall
 * discovering state are broadcast to Listener subclasses.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.Features;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.HardwareConnectorManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class StdDiscoveryManager extends StdManager {

    /**
     * Added by stopDiscovery when the last real lock goes away. Its max age is read from
     * sDiscoveryDelayedStopTimeSec at every expiry check, so 30 gives 30000 ms, and changing the
     * static value also affects a lock already registered.
     */
    public static final StdDiscoveryWakeLock DISCOVERY_WAKE_LOCK_DELAYED_STOP = new StdDiscoveryWakeLock() {
        @Override
        public Long getMaxAgeMs() {
            return sDiscoveryDelayedStopTimeSec * 1000L;
        }

        @Override
        public String toString() {
            return "StdDiscoveryManager-DelayedStop";
        }
    };

    /**
     * If set only sensors that pass this filter will be discovered.
     */
    private static StdSensorQuery sDiscoveryFilter = null;

    /**
     * Zero means no delayed stop: stopDiscovery only adds the delayed-stop lock when this is
     * positive.
     */
    private static int sDiscoveryDelayedStopTimeSec = 0;

    static {
        Features.enable("FEATURES_KEY_PLACEHOLDER");
    }

    /**
     * Every field is read and written only while holding this object's monitor, which is the ML
     * instance below.
     */
    private static class MustLock {
        /**
         * Maps each registered lock to the uptime in ms when it was last registered;
         * checkClearWakelocks measures expiry from that time. Any non-empty map means discovery is
         * wanted.
         */
        final Map<StdDiscoveryWakeLock, Long> discoveryWakeLocks = new HashMap<>();

        /**
         * Last result code per network type, either a start result or the reason a disabled type
         * was not started; a type with no entry has no recorded result.
         */
        final Map<NetworkType, DiscoveryResultCode> discoveryResults = new EnumMap<>(NetworkType.class);

        /**
         * Uptime when the current discovery session first had an enabled type, shared by all types
         * for their start delays; -1 means unset.
         */
        long discoveryStartTimeMs = -1;
        boolean networkTypeStartDelayEnabled = true;
    }

    private final MustLock ML = new MustLock();

    private static final String TAG = "StdDiscoveryManager";

    private static final Logger L = new Logger(TAG);

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Holds the per-network enabled flags under keys "enabled-" plus the network type code.
     */
    private final Prefs mPrefs;

    public StdDiscoveryManager(Context context) {
        super(context);
        mPrefs = new Prefs(context, "BDiscoveryManager");
    }

    /**
     * Returns null when no result has been recorded for that type.
     */
    public DiscoveryResultCode getLastDiscoveryResultCode(NetworkType networkType) {
        synchronized (ML) {
            return ML.discoveryResults.get(networkType);
        }
    }

    public DiscoveryResult getLastDiscoveryResult() {
        synchronized (ML) {
            // Built while holding ML, so no other ML holder changes discoveryResults while the
            // constructor reads it.
            return new DiscoveryResult(ML.discoveryResults);
        }
    }

    public boolean isAntSupported() {
        return isNetworkTypeEnabled(NetworkType.ANT);
    }

    /**
     * Looks the lock up by map key, so it is true only while that lock is registered and has not
     * expired or been cleared by forceStopDiscovery.
     */
    public boolean isDiscovering(StdDiscoveryWakeLock wakeLock) {
        synchronized (ML) {
            return ML.discoveryWakeLocks.containsKey(wakeLock);
        }
    }

    /**
     * Reports the actual hardware state, which can be false while locks are held, for example
     * during an ANT start delay.
     */
    public boolean isDiscovering() {
        return HardwareConnectorManager.get().isDiscovering();
    }

    public boolean isDiscovering(NetworkType networkType) {
        return HardwareConnectorManager.get().isDiscovering(networkType);
    }

    /**
     * Checks run in order. TNP depends only on Features.isEnabled(25) and ignores the stored
     * preference. Types whose isAnt() is true are off when Features.isEnabled(17) or when the ANT
     * connector is not ready. ANT_SHIMANO also needs Features.isEnabled(19). Anything left falls
     * through to the stored preference.
     */
    public boolean isNetworkTypeEnabled(NetworkType networkType) {
        if (networkType.isTnp()) {
            return Features.isEnabled(25); // Only if feature is enabled
        }
        if (networkType.isAnt()) {
            if (Features.isEnabled(17)) {
                return false;
            }
            HardwareConnectorState state = HardwareConnectorManager.get().getHardwareConnectorState(NetworkType.ANT);
            if (!state.ready()) {
                return false;
            }
        }
        if (networkType.isAntShimano()) {
            if (!Features.isEnabled(19)) {
                return false;
            }
        }
        // With no stored preference, ANT and BTLE types default to enabled and all others, such as
        // SIM, to disabled.
        return mPrefs.getBoolean("enabled-" + networkType.getCode(),
                networkType.isAnt() || networkType.isBtle());
    }

    /**
     * Registers the wake lock and clears any pending delayed stop.
     */
    public void startDiscovery(StdDiscoveryWakeLock wakeLock) {
        // Registering an existing lock again overwrites its timestamp, so its max age restarts.
        // The refresh applies the change at once instead of waiting for the next poll.
        synchronized (ML) {
            L.i("startDiscovery", wakeLock, "registered");

            ML.discoveryWakeLocks.put(wakeLock, TimePeriod.upTimeMs());
            ML.discoveryWakeLocks.remove(DISCOVERY_WAKE_LOCK_DELAYED_STOP); // Clear discovery DELAYED_STOP

            refreshTargetState();
        }
    }

    public void stopDiscovery(StdDiscoveryWakeLock wakeLock) {
        // The static value is read once, so the whole call uses a single delay even if it is
        // changed concurrently.
        final int discoveryDelayedStopTimeSec = sDiscoveryDelayedStopTimeSec;

        synchronized (ML) {
            // remove returns the registration time, or null for a lock that was never registered;
            // in that case nothing is refreshed.
            final Long wakeLockUpTimeMs = ML.discoveryWakeLocks.remove(wakeLock);

            if (wakeLockUpTimeMs != null) {
                L.i("stopDiscovery", wakeLock);
                // Example: with a value of 30, the delayed-stop lock keeps every network
                // discovering for about 30 s. The first poll after that removes it and stops
                // discovery. With 0, the refresh below stops discovery immediately.
                if (ML.discoveryWakeLocks.isEmpty() && discoveryDelayedStopTimeSec > 0) {
                    L.i("stopDiscovery adding DELAYED_STOP");
                    ML.discoveryWakeLocks.put(DISCOVERY_WAKE_LOCK_DELAYED_STOP, TimePeriod.upTimeMs());
                }
                refreshTargetState();
            } else {
                L.i("stopDiscovery", wakeLock, "unknown client");
            }
        }
    }

    protected boolean canBeDiscovered(ConnectionParams cp) {
        // Copied to a local so that a concurrent setDiscoveryFilter cannot change it between the
        // null check and passes. A null filter lets every device through.
        final StdSensorQuery discoveryFilter = sDiscoveryFilter;
        if (discoveryFilter == null || discoveryFilter.passes(cp)) {
            return true;
        } else {
            L.v("canBeDiscovered fails discovery filter", cp);
            return false;
        }
    }

    public void setNetworkTypeEnabled(NetworkType networkType, boolean enabled) {
        // The refresh runs only when Prefs reports that the stored value changed, so writing the
        // same value again touches no hardware.
        final boolean changed = mPrefs.putBoolean("enabled-" + networkType.getCode(), enabled);

        if (changed) {
            L.e("setNetworkTypeEnabled", networkType, enabled);
            refreshTargetState();
        }
    }

    /**
     * Enables waiting a per network type delay before starting discovery on that network type.
     */
    public void setNetworkTypeStartDelayEnabled(boolean enabled) {
        Log.v(TAG, "setNetworkTypeStartDelayEnabled", enabled);
        synchronized (ML) {
            ML.networkTypeStartDelayEnabled = enabled;
        }
    }

    /**
     * @return the number of MS the network should wait before being started during discovery.
     */
    protected int getNetworkTypeStartDelayMs(NetworkType networkType) {
        // Only the flag read needs ML. When delays are enabled, ANT types wait 10000 ms after
        // discoveryStartTimeMs and all others start at once. An unexpected type asserts and gets
        // Integer.MAX_VALUE, the longest possible delay.
        synchronized (ML) {
            if (!ML.networkTypeStartDelayEnabled) {
                return 0;
            }
        }
        switch (networkType) {
            case ANT:
            case ANT_SHIMANO:
            case ANT_PIONEER:
                return 10000;
            case BTLE:
            case GPS:
            case SIM:
            case INTERNAL:
                return 0;
            case TNP:
                return 0;
            default:
                Log.assert_(networkType);
                return Integer.MAX_VALUE;
        }
    }

    @Override
    protected void onStart() {
        L.i("onStart");
        final Context context = getContext();
        // Both receivers register with the manager's context and are stopped in onStop.
        mTestReceiver.start(context);
        mHardwareConnectorManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        L.i("onStop");
        mTestReceiver.stop();
        mHardwareConnectorManagerListener.stop();
        // The receivers are stopped first, then all locks and results are dropped and hardware
        // discovery is halted.
        forceStopDiscovery();
    }

    /**
     * Clears state directly rather than through refreshTargetState, so there are no per-type
     * stops, no setAllUnavailable or cleanupSensors, and no state-change broadcast. It stops the
     * whole hardware connector only when it is initialized.
     */
    public void forceStopDiscovery() {
        synchronized (ML) {
            ML.discoveryWakeLocks.clear();
            ML.discoveryResults.clear();
        }

        final HardwareConnectorManager hcm = HardwareConnectorManager.get();
        if (hcm.isInitialized()) {
            hcm.stopDiscovery();
        }
    }

    @Override
    public void onPoll(long pollCount) {
        synchronized (ML) {
            checkClearWakelocks();
            refreshTargetState();
            if (pollCount % 10 == 0) {
                L.v("onPoll", ToString.obj(ML.discoveryWakeLocks.keySet()));
            }
        }
    }

    //********************************************************************************************
    // Wake locks
    //********************************************************************************************

    /**
     * Removes wake locks whose max age has elapsed.
     */
    private void checkClearWakelocks() {
        // Reentrant with onPoll, which already holds ML. A lock with a null max age never expires.
        // Example: registered at 5000 ms with a 30000 ms max age, it is removed by the first check
        // at 35000 ms or later. iter.remove avoids a ConcurrentModificationException.
        synchronized (ML) {
            final long nowMs = TimePeriod.upTimeMs();

            Iterator<Entry<StdDiscoveryWakeLock, Long>> iter = ML.discoveryWakeLocks.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<StdDiscoveryWakeLock, Long> entry = iter.next();
                StdDiscoveryWakeLock wakeLock = entry.getKey();
                Long registerTimeMs = entry.getValue();

                Long maxAgeMs = wakeLock.getMaxAgeMs();

                if (maxAgeMs != null) {
                    if (nowMs - registerTimeMs >= maxAgeMs) {
                        L.i("onPoll wakeLock expired", wakeLock);
                        iter.remove();
                    }
                }
            }
        }
    }

    //********************************************************************************************
    // HardwareConnectorManager
    //********************************************************************************************

    private final HardwareConnectorManager.Listener mHardwareConnectorManagerListener = new HardwareConnectorManager.Listener() {

        @Override
        protected void onDeviceDiscovered(String deviceId) {
            // The lookup happens outside ML; a device whose parameters are already gone is only
            // logged.
            HardwareConnectorManager hcm = HardwareConnectorManager.get();
            ConnectionParams cp = hcm.getDiscoveredConnectionParams(deviceId);
            if (cp == null) {
                L.e("<< HardwareConnectorManager onDeviceDiscovered cp not found for", deviceId);
                return;
            }

            synchronized (ML) {
                // Results that arrive while no lock is held are ignored rather than registered.
                if (ML.discoveryWakeLocks.isEmpty()) {
                    L.e("<< HardwareConnectorManager onDeviceDiscovered unexpected discovery result", cp);
                    return;
                }

                if (canBeDiscovered(cp)) {
                    L.i("<< HardwareConnectorManager onDeviceDiscovered", cp);
                    StdSensorManager.get().registerCp(cp);
                } else {
                    L.w("<< HardwareConnectorManager onDeviceDiscovered discovery disallowed un-registering", cp);
                    StdSensorManager.get().unregisterCp(deviceId);
                }
            }
        }

        @Override
        protected void onDiscoveredDeviceLost(String deviceId) {
            L.i("<< HardwareConnectorManager onDiscoveredDeviceLost", deviceId);
            // Runs whether or not any lock is held.
            StdSensorManager.get().unregisterCp(deviceId);
        }
    };

    //********************************************************************************************
    // Discovery Per NetworkType
    //********************************************************************************************

    private void refreshTargetState() {
        // Without an initialized connector nothing changes, and the wanted state is applied on a
        // later call such as the next poll.
        final HardwareConnectorManager hcm = HardwareConnectorManager.get();
        if (!hcm.isInitialized()) {
            L.e("refreshTargetState HardwareConnector not initialized");
            return;
        }

        // The overall state is captured before any change so that a broadcast is sent only when
        // this call changes it.
        final boolean oldIsDiscovering = hcm.isDiscovering();

        synchronized (ML) {
            for (NetworkType networkType : NetworkType.VALUES) {
                final boolean oldNetworkTypeIsDiscovering = hcm.isDiscovering(networkType);
                final boolean targetNetworkTypeIsDiscovering;

                // No locks means the target is off for every type, which stops any type that is
                // still running.
                if (ML.discoveryWakeLocks.isEmpty()) {
                    targetNetworkTypeIsDiscovering = false;
                } else {
                    if (!isNetworkTypeEnabled(networkType)) {

                        final HardwareConnectorState hardwareConnectorState = hcm.getHardwareConnectorState(networkType);
                        // A disabled type records why it was not started. HARDWARE_READY maps to
                        // HARDWARE_NOT_ENABLED because here the preference or a feature switch,
                        // not the hardware, keeps it off. Other states keep the previous result.
                        switch (hardwareConnectorState) {
                            case HARDWARE_NOT_SUPPORTED:
                                ML.discoveryResults.put(networkType, DiscoveryResultCode.HARDWARE_NOT_SUPPORTED);
                                break;

                            case HARDWARE_NOT_ENABLED:
                            case HARDWARE_READY:
                                ML.discoveryResults.put(networkType, DiscoveryResultCode.HARDWARE_NOT_ENABLED);
                                break;

                            default:
                                break;
                        }

                        targetNetworkTypeIsDiscovering = false; // Do not start discovery

                    } else {
                        // Set by the first refresh that finds a lock and an enabled type. Example:
                        // set at 1000 ms, BTLE starts in the same call, while ANT starts at the
                        // first refresh at or after 11000 ms, usually a poll.
                        if (ML.discoveryStartTimeMs == -1) {
                            ML.discoveryStartTimeMs = TimePeriod.upTimeMs(); // Set discovery start time
                        }

                        if (TimePeriod.upTimeHasElapsed(ML.discoveryStartTimeMs, getNetworkTypeStartDelayMs(networkType))) {
                            targetNetworkTypeIsDiscovering = true;
                        } else {
                            targetNetworkTypeIsDiscovering = false; // still need to wait delay
                            L.v("refreshTargetState", networkType, "delaying the discovery start");
                        }
                    }
                }

                // Hardware is called only on a transition, so repeated polls in a steady state do
                // nothing here.
                if (!oldNetworkTypeIsDiscovering && targetNetworkTypeIsDiscovering) {
                    // BEGIN discovery for networkType
                    L.i("refreshTargetState startDiscovery", networkType);
                    DiscoveryResult discoveryResult = hcm.startDiscovery(networkType);
                    final DiscoveryResultCode discoveryResultCode = discoveryResult.getResult(networkType);
                    // The per-type code from the start call replaces any earlier reason recorded
                    // for this type.
                    ML.discoveryResults.put(networkType, discoveryResultCode);
                    L.iw(discoveryResultCode.success() || discoveryResultCode == DiscoveryResultCode.HARDWARE_NOT_SUPPORTED,
                            "refreshTargetState startDiscovery", networkType, discoveryResultCode);

                } else if (oldNetworkTypeIsDiscovering && !targetNetworkTypeIsDiscovering) {
                    // STOP discovery for networkType
                    L.i("refreshTargetState stopDiscovery", networkType);

                    // Stopping any single type marks all sensors unavailable, and it also resets
                    // the shared start time. Example: disabling ANT while BTLE keeps running means
                    // that re-enabling ANT waits a fresh 10000 ms.
                    hcm.stopDiscovery(networkType);
                    ML.discoveryResults.remove(networkType);
                    final StdSensorManager sensorManager = StdSensorManager.get();
                    sensorManager.setAllUnavailable();
                    sensorManager.cleanupSensors();

                    ML.discoveryStartTimeMs = -1;
                }
            }
        }

        // The broadcast is sent after ML is released.
        final boolean newIsDiscovering = hcm.isDiscovering();

        if (oldIsDiscovering != newIsDiscovering) {
            Listener.notifyDiscoveryStateChanged(getContext(), newIsDiscovering);
        }
    }

    //********************************************************************************************

    private static StdDiscoveryManager sInstance;

    /**
     * Fetched lazily from StdApp on first use and cached; the class lock keeps concurrent first
     * calls from racing.
     */
    public static synchronized StdDiscoveryManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdDiscoveryManager.class);
        }
        return sInstance;
    }

    /**
     * Does not refresh or re-check devices already registered; only devices discovered later are
     * filtered.
     */
    public static void setDiscoveryFilter(StdSensorQuery sDiscoveryFilter) {
        StdDiscoveryManager.sDiscoveryFilter = sDiscoveryFilter;
    }

    /**
     * Takes effect at the next stopDiscovery and at each later expiry check of the delayed-stop
     * lock.
     */
    public static void setDiscoveryDelayedStopTimeSec(int discoveryDelayedStopTimeSec) {
        StdDiscoveryManager.sDiscoveryDelayedStopTimeSec = discoveryDelayedStopTimeSec;
    }

    //********************************************************************************************
    // TEST RECEIVER
    //********************************************************************************************

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.stdsensors.StdDiscoveryManager.";

        static final String ENABLE_BTLE = PREFIX + "ENABLE_BTLE";

        static final String ENABLE_ANT = PREFIX + "ENABLE_ANT";

        static final String ENABLE_SIM = PREFIX + "ENABLE_SIM";

        static final String ENABLE_ALL_SENSORS = PREFIX + "ENABLE_ALL_SENSORS";

        @Override
        protected void onReceive(String action, Intent intent) {
            L.w("onReceive", action);

            switch (action) {
                case ENABLE_BTLE: {
                    // A missing "enable" extra defaults to 1, meaning enable; any other value
                    // disables.
                    final int onOff = intent.getIntExtra("enable", 1);
                    setNetworkTypeEnabled(NetworkType.BTLE, onOff == 1);
                    break;
                }

                case ENABLE_ANT: {
                    final int onOff = intent.getIntExtra("enable", 1);
                    // All three ANT types are switched together, and each one that actually
                    // changes triggers its own refresh.
                    setNetworkTypeEnabled(NetworkType.ANT, onOff == 1);
                    setNetworkTypeEnabled(NetworkType.ANT_PIONEER, onOff == 1);
                    setNetworkTypeEnabled(NetworkType.ANT_SHIMANO, onOff == 1);
                    break;
                }

                case ENABLE_SIM: {
                    final int onOff = intent.getIntExtra("enable", 1);
                    setNetworkTypeEnabled(NetworkType.SIM, onOff == 1);
                    break;
                }

                case ENABLE_ALL_SENSORS: {
                    // Clears the filter only for devices discovered from now on.
                    setDiscoveryFilter(null);
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(ENABLE_BTLE);
            filter.addAction(ENABLE_ANT);
            filter.addAction(ENABLE_SIM);
            filter.addAction(ENABLE_ALL_SENSORS);
        }

    };

    //********************************************************************************************
    // LISTENER
    //********************************************************************************************

    public static class Listener extends LocalIntentListener {

        /**
         * Subclasses override onDiscoveryStateChanged; the flag travels in the "isDiscovering"
         * extra and defaults to false when it is absent.
         */
        private static final String CHANGED = "com.ralrevio.support.stdsensors.StdDiscoveryManager.CHANGED";

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case CHANGED: {
                    final boolean isDiscovering = intent.getBooleanExtra("isDiscovering", false);
                    onDiscoveryStateChanged(isDiscovering);
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(CHANGED);
        }

        /**
         * Empty by default; called for each CHANGED broadcast that is received.
         */
        protected void onDiscoveryStateChanged(boolean isDiscovering) {

        }

        private static void notifyDiscoveryStateChanged(Context context, boolean isDiscovering) {
            // Sent as a local broadcast to every Listener that is registered.
            Intent intent = new Intent(CHANGED);
            intent.putExtra("isDiscovering", isDiscovering);
            sendLocalBroadcast(context, intent);
        }
    }

}
