/*
 * Stores the BTLE connection settings for this device in a Prefs store named by TAG. The settings
 * are the connection-event delay, the GATT refresh mode and large-MTU support. Each getter reads
 * its key and falls back to a default when nothing is stored. Each setter logs the new value and
 * writes it. reset() wipes every key, so all getters fall back to their defaults again.
 */
package com.ralrevio.connector;

import android.content.Context;
import android.os.Build;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.btle.BTLEGattCfg;

public class HardwareConnectorCfg implements BTLEGattCfg {

    private static final String TAG = "HardwareConnectorCfg";

    /**
     * Only the manufacturer string "RalreVio" gets no delay; every other device defaults to
     * 2000 ms.
     */
    private int getRecommendedBtleConnectionEventDelayMs() {
        // The string switch needs an exact, case-sensitive match on the manufacturer, so any other
        // spelling falls to the 2000 ms default.
        switch (Build.MANUFACTURER) {
            case "RalreVio":
                return 0;
            default:
                return 2000;
        }
    }

    // ================================================================================================================

    private static final String KEY_BTLE_CONNECTION_EVENT_DELAY_MS = "btleConnectionEventDelayMs";

    public int getBtleConnectionEventDelayMs() {
        // The manufacturer-based value is only the fallback. Once a value is stored, even 0, it
        // wins over the recommendation.
        return mPrefs.getInt(KEY_BTLE_CONNECTION_EVENT_DELAY_MS, getRecommendedBtleConnectionEventDelayMs());
    }

    public void setBtleConnectionEventDelayMs(int delayMs) {
        Log.i(TAG, "setBtleConnectionEventDelayMs", delayMs);
        mPrefs.putInt(KEY_BTLE_CONNECTION_EVENT_DELAY_MS, delayMs);
    }

    // ================================================================================================================

    private static final String KEY_BTLE_GATT_REFRESH_MODE = "btleGattRefreshMode";

    public BTLEGattCfgGattRefreshMode getBtleGattRefreshMode() {
        BTLEGattCfgGattRefreshMode dfltMode = BTLEGattCfgGattRefreshMode.REFRESH_ON_DFU_IMMINENT_CONNECT;
        // The stored integer code is turned back into the enum. The same default is used as the
        // fallback when the key is absent, and it is also handed to fromCode.
        return BTLEGattCfgGattRefreshMode.fromCode(mPrefs.getInt(KEY_BTLE_GATT_REFRESH_MODE, dfltMode.getCode()), dfltMode);
    }

    public void setBtleGattRefreshMode(BTLEGattCfgGattRefreshMode refreshMode) {
        Log.i(TAG, "setBtleGattRefreshMode", refreshMode);
        // Only the numeric code is persisted, so the codes of the refresh modes must stay stable
        // for stored values to read back correctly.
        mPrefs.putInt(KEY_BTLE_GATT_REFRESH_MODE, refreshMode.getCode());
    }

    // ================================================================================================================

    private static final String KEY_IS_BTLE_LARGE_MTU_SUPPORTED = "isBtleLargeMtuSupported";

    public boolean isBtleLargeMtuSupported() {
        // The default is true, so the marker-file check matters only after false has been stored.
        // Because of the short-circuit, the file is not checked while the pref is true, and an
        // existing marker file makes the result true even when false is stored.
        return mPrefs.getBoolean(KEY_IS_BTLE_LARGE_MTU_SUPPORTED, true) ||
                FileHelper.isSdRootFileExists("cfg_HardwareConnectorCfg_BtleLargeMtuSupported");
    }

    public void setBtleLargeMtuSupported(boolean isBtleLargeMtuSupported) {
        Log.i(TAG, "setBtleLargeMtuSupported", isBtleLargeMtuSupported);
        mPrefs.putBoolean(KEY_IS_BTLE_LARGE_MTU_SUPPORTED, isBtleLargeMtuSupported);
    }

    // ================================================================================================================

    private final Prefs mPrefs;

    public HardwareConnectorCfg(Context context) {
        mPrefs = new Prefs(context, TAG);
    }

    public void reset() {
        Log.i(TAG, "reset");
        // After this, every getter returns its default again until a setter writes a new value.
        mPrefs.clearAll();
    }

}
