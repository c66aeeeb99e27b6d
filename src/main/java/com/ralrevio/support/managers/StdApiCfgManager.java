/*
 * Fetches per-device BLE connection settings from a cloud model lookup and applies them to a
 * HardwareConnectorCfg. onStart logs device identity, registers a test broadcast receiver and
 * calls sync. sync needs a network and a current CloudId; if the network is down it arms a network
 * listener that retries on connect. The asynchronous result applies the connection event delay and
 * GATT refresh mode only when present and valid, and other fields are only logged. Broadcast
 * actions set, reset or resync the same settings by hand, and onStop unregisters both listeners.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.connector.HardwareConnectorCfg;
import com.ralrevio.connector.conn.devices.btle.BTLEGattCfg;
import com.ralrevio.support.cloud.CloudAndroidModelSearchResult;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudObject;

/**
 * Manage the HardwareConnectorCfg.
 */
public class StdApiCfgManager extends StdManager {

    private static final String TAG = "StdApiCfgManager";

    /**
     * Android id as a long, used here only in the start log.
     */
    private final long mAndroidId;

    /**
     * Created once per manager; both the cloud result and the test broadcasts write into it.
     */
    private final HardwareConnectorCfg mCfg;

    public StdApiCfgManager(Context context) {
        super(context);
        mAndroidId = AppEnv.getAndroidIdLong(context);
        mCfg = new HardwareConnectorCfg(context);
    }

    @Override
    protected void onStart() {

        Context context = getContext();

        Log.d(TAG, "onStart SDK:          ", Build.VERSION.SDK_INT);
        Log.d(TAG, "onStart MANUFACTURER: ", Build.MANUFACTURER);
        Log.d(TAG, "onStart MODEL:        ", Build.MODEL);
        Log.d(TAG, "onStart ANDROID:      ", mAndroidId);

        mTestReceiver.start(context);
        sync();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mTestReceiver.stop();
        // Cancels any pending network retry.
        mNetworkIntentListener.stop();
    }

    /**
     * Started when sync cannot run for lack of network; syncs once the network connects.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnected() {
            Log.d(TAG, "<< NetworkIntentListener onNetworkConnected");
            sync();
            // Stopped after sync returns, so one arming triggers at most one retry.
            mNetworkIntentListener.stop(); // single shot
        }
    };

    private void sync() {

        // First check to see if we have the network
        //
        Context context = getContext();
        // Only a missing network arms a retry. The other early returns below do not.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.w(TAG, "sync no network");
            mNetworkIntentListener.start(context); // resync on network connect
            return;
        }

        CloudId cloudId = CloudId.getCurrent();
        // Without a current cloud identity nothing is fetched and no retry is armed.
        if (cloudId == null) {
            Log.v(TAG, "sync no cloudId");
            return;
        }

        CloudAndroidModelSearchResult cloudAndroidModelSearchResult = CloudAndroidModelSearchResult.create(cloudId);
        if (cloudAndroidModelSearchResult == null) {
            Log.v(TAG, "sync no cloudAndroidModelSearchResult");
            return;
        }

        Log.v(TAG, ">> CloudAndroidModelSearchResult get in sync");
        cloudAndroidModelSearchResult.get(new CloudObject.CloudObjectCallback<CloudAndroidModelSearchResult>() {
            @Override
            public void onComplete(NetResult netResult, CloudAndroidModelSearchResult cloudAndroidModelSearchResult) {

                // Needs both a successful result and a non-null object. On failure the config
                // keeps its current values and no retry follows.
                boolean ok = netResult.success() && (cloudAndroidModelSearchResult != null);
                Log.ve(TAG, ok, "<< CloudAndroidModelSearchResult onComplete in sync", netResult);
                if (!ok) return;

                Integer btleConnectionEventDelayMs = cloudAndroidModelSearchResult.getInteger("btle_connection_event_delay_ms");
                Log.d(TAG, "sync btleConnectionEventDelayMs", btleConnectionEventDelayMs);

                // An absent key leaves the previous delay untouched.
                if (btleConnectionEventDelayMs != null)
                    mCfg.setBtleConnectionEventDelayMs(btleConnectionEventDelayMs);

                Integer btleGattRefreshModeCode = cloudAndroidModelSearchResult.getInteger("btle_gatt_refresh_mode");
                if (btleGattRefreshModeCode != null) {
                    BTLEGattCfg.BTLEGattCfgGattRefreshMode btleGattCfgGattRefreshMode = BTLEGattCfg.BTLEGattCfgGattRefreshMode.fromCode(btleGattRefreshModeCode);
                    Log.de(TAG, btleGattCfgGattRefreshMode != null, "sync btleGattRefreshMode", btleGattRefreshModeCode, btleGattCfgGattRefreshMode);
                    // Codes that fromCode cannot map return null and are ignored.
                    if (btleGattCfgGattRefreshMode != null)
                        mCfg.setBtleGattRefreshMode(btleGattCfgGattRefreshMode);
                }

                // Read and logged only; this value is not applied to mCfg.
                boolean isBtleAutoConnect = cloudAndroidModelSearchResult.getBoolean("is_btle_auto_connect", false);
                Log.d(TAG, "sync isBtleAutoConnect", isBtleAutoConnect, "no longer used");

                boolean isBtleToggleOnCharChangeImminent = cloudAndroidModelSearchResult.getBoolean("is_btle_toggle_on_char_change_imminent", false);
                Log.d(TAG, "sync isBtleToggleOnCharChangeImminent", isBtleToggleOnCharChangeImminent);
            }
        });
    }

    /**
     * For testing purposes
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Actions are the full names built on this prefix, for example PREFIX + "SYNC".
        static final String PREFIX = "com.ralrevio.support.managers.StdApiCfgManager.";

        static final String BTLE_CONNECTION_EVENT_DELAY_MS = PREFIX + "btleConnectionEventDelayMs";
        static final String BTLE_GATT_REFRESH_MODE = PREFIX + "btleGattRefreshMode";
        static final String RESET = PREFIX + "RESET";
        static final String SYNC = PREFIX + "SYNC";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case BTLE_CONNECTION_EVENT_DELAY_MS: {
                    int btleConnectionEventDelayMs = intent.getIntExtra("btleConnectionEventDelayMs", -1);
                    // -1 marks a missing extra, so a delay of -1 cannot be set by broadcast.
                    if (btleConnectionEventDelayMs == -1) {
                        Log.e(TAG, "onReceive invalid args");
                        return;
                    }

                    mCfg.setBtleConnectionEventDelayMs(btleConnectionEventDelayMs);
                    break;
                }
                case BTLE_GATT_REFRESH_MODE: {
                    int c = intent.getIntExtra("btleGattRefreshMode", -1);
                    BTLEGattCfg.BTLEGattCfgGattRefreshMode mode = BTLEGattCfg.BTLEGattCfgGattRefreshMode.fromCode(c);

                    // A missing extra arrives as -1. Any code fromCode rejects, that one included,
                    // aborts without change.
                    if (mode == null) {
                        Log.e(TAG, "onReceive invalid args");
                        return;
                    }

                    mCfg.setBtleGattRefreshMode(mode);
                    break;
                }
                case RESET: {
                    mCfg.reset();
                    break;
                }
                case SYNC: {
                    // Runs the same network and cloud checks as a start-up sync.
                    sync();
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            // Each action must be in the filter, or onReceive never sees it.
            intentFilter.addAction(BTLE_CONNECTION_EVENT_DELAY_MS);
            intentFilter.addAction(BTLE_GATT_REFRESH_MODE);
            intentFilter.addAction(RESET);
            intentFilter.addAction(SYNC);

        }
    };

    @Override
    protected String TAG() {
        return TAG;
    }
}
