/*
 * Drives a firmware upgrade on one sensor through the FirmwareUpgrade capability and mirrors its
 * progress for callers and other components. A startFwu overload raises the app log level and asks
 * the capability to begin. The capability's listener callbacks then update the download and flash
 * percentages and hold the sensor through the parent while work runs. On completion or failure
 * they restore the log level, record the result and release the sensor. Each callback tells the
 * parent the status changed and sends a local broadcast, which the nested Listener class decodes
 * into per-action hooks for subscribers.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFirmwareUpgradeProcessor extends StdProcessor {

    private static final String TAG = "StdFirmwareUpgradeProcessor";

    /**
     * Callbacks the processor needs from its owner: the version to install when none is given, a
     * status-change notice after every progress callback, and a way to hold and free the sensor,
     * keyed here by TAG.
     */
    public interface Parent extends StdProcessor.Parent {

        String getRecommendedFirmwareVersion();

        void onFwuStatusChanged();

        boolean requestSensor(Object id);

        boolean releaseSensor(Object id);

        ProductType getProductType();
    }

    private final FirmwareUpgrade mCap;

    // ~ Firmware Upgrades variables
    private int mDownloadProgress = -1; // -1 indicates no upgrade in progress

    private int mUpgradeProgress = -1; // -1 indicates no upgrade in progress

    /**
     * Version handed to the capability by the last successful startFwu; cleared when the upgrade
     * completes or fails.
     */
    private String mFirmwareUpgradeVersion;

    /**
     * Log level restored after the upgrade; setLogLevelPreFwu saves it, and it stays 5 if an
     * upgrade ends before any startFwu call on this object saved a level.
     */
    private int mPreviousAppLogLevel = 5;

    /**
     * Result code of the most recently finished upgrade, 0 for a completed flash; null until one
     * finishes.
     */
    private Integer mLastResult;

    /**
     * Every callback first opens the session when both progress values are -1, so the sensor is
     * requested before the completion path releases it.
     */
    private final FirmwareUpgrade.Listener mFirmwareUpgradeListener = new FirmwareUpgrade.Listener() {
        @Override
        public void onFirmwareUpgradeFailed(int result) {
            Log.i(TAG, "<< FirmwareUpgrade onFirmwareUpgradeFailed", result);

            if (mDownloadProgress == -1 && mUpgradeProgress == -1) { // Must receive Started first
                onFirmwareUpgradeStarted();
            }

            // Completion stores the result and resets both progress values to -1, so the getters
            // read idle even when the failure arrives mid-flash.
            onFirmwareUpgradeComplete(result);

            // Tags the saved logcat output with the result code, then restarts the saver.
            LogcatFileSaver.addTag("fwuResult=" + result);
            LogcatFileSaver.restart(null, false, null, false);

            getParent().onFwuStatusChanged();

            Listener.notifyFirmwareUpgradeFailed(getContext(), getSensorId(), result);
        }

        @Override
        public void onFirmwareDownloadProgressChanged(int progressPercent, boolean complete) {
            Log.v(TAG, "<< FirmwareUpgrade onFirmwareDownloadProgressChanged", progressPercent,
                  complete);

            if (mDownloadProgress == -1 && mUpgradeProgress == -1) { // Must receive Started first
                onFirmwareUpgradeStarted();
            }

            mUpgradeProgress = 0; // NOTE complete must be reported by onFirmwareUpgradeComplete

            // Clamped so 100 is stored only when complete is set: a report of 100 without complete
            // stores 99, and a report of 40 stores 40.
            mDownloadProgress = complete ? 100 : Math.min(progressPercent, 99);

            getParent().onFwuStatusChanged();

            Listener.notifyFirmwareDownloadProgress(getContext(), getSensorId(),
                    mDownloadProgress, complete);
        }

        @Override
        public void onFirmwareFlashProgressChanged(int progressPercent, boolean complete) {
            Log.v(TAG, "<< FirmwareUpgrade onFirmwareFlashProgressChanged", progressPercent,
                  "complete=" + complete);

            if (mDownloadProgress == -1 && mUpgradeProgress == -1) { // Must receive Started first
                onFirmwareUpgradeStarted();
            }

            // A complete flash counts as success with result 0; onFirmwareUpgradeComplete then
            // resets mUpgradeProgress to -1, so the broadcast below carries -1 with complete true
            // rather than 100.
            if (complete) {
                final int result = 0;
                onFirmwareUpgradeComplete(result);
            } else {
                // Capped at 99 for the same reason as the download value, so 100 is never stored
                // while flashing.
                mUpgradeProgress = Math.min(progressPercent, 99);
            }

            getParent().onFwuStatusChanged();

            Listener.notifyFirmwareFlashProgress(getContext(), getSensorId(), mUpgradeProgress,
                    complete);
        }
    };

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Listener callbacks reach this object from construction onward; none of the startFwu
     * overloads registers the listener again.
     */
    public StdFirmwareUpgradeProcessor(Parent parent, FirmwareUpgrade cap) {
        super(parent);
        mCap = cap;
        mCap.addListener(mFirmwareUpgradeListener);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Supplies no workout values; this processor only reports upgrade state.
        return null;
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    /**
     * Only forwards to the capability; progress reset and sensor release happen if the capability
     * then reports failure through the listener.
     */
    public void cancelFwu() {
        Log.v(TAG, "cancelFwu");

        mCap.cancelFirmwareUpgrade();
    }

    /**
     * Returns -1 when idle, else 0 to 100; flash callbacks leave it at its last download value.
     */
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    /**
     * Returns -1 when idle, 0 while downloading, then up to 99 while flashing; it goes back to -1
     * on completion rather than reaching 100.
     */
    public int getUpgradeProgress() {
        return mUpgradeProgress;
    }

    public Integer getLastResult() {
        return mLastResult;
    }

    /**
     * Asks the capability directly, so it can differ from the local progress fields, which change
     * only through listener callbacks.
     */
    public boolean isFirmwareUpgradeInProgress() {
        return mCap.isFirmwareUpgradeInProgress();
    }

    /**
     * Returns the capability's code, where 0 means the request was accepted; on any other code the
     * log level is restored here rather than waiting for a listener callback.
     */
    public int startFwu() {
        Log.v(TAG, "startFwu");

        setLogLevelPreFwu();

        // Read before the request and stored only on success; the parameterless upgradeFirmware
        // call does not receive it.
        final String desired = getParent().getRecommendedFirmwareVersion();

        final int result = mCap.upgradeFirmware();

        final boolean ok = (result == 0);
        Log.ve(TAG, ok, "startFwu upgradeFirmware", result);

        if (!ok) {
            resetLogLevelPostFwu();
        } else {
            mFirmwareUpgradeVersion = desired;
        }

        return result;
    }

    /**
     * Same sequence as startFwu(), but the target version string is passed to the capability and
     * stored on success.
     */
    public int startFwu(String desired) {
        Log.v(TAG, "startFwu", desired);

        setLogLevelPreFwu();

        final int result = mCap.upgradeFirmware(desired);

        final boolean ok = (result == 0);
        Log.ve(TAG, ok, "startFwu upgradeFirmware", result);

        if (!ok) {
            resetLogLevelPostFwu();
        } else {
            mFirmwareUpgradeVersion = desired;
        }

        return result;
    }

    /**
     * Same as the string overload but takes a FirmwareVersion; desired must be non-null when the
     * call succeeds, because getVersion is then called on it.
     */
    public int startFwu(FirmwareVersion desired) {
        Log.v(TAG, "startFwu", desired);

        setLogLevelPreFwu();

        final int result = mCap.upgradeFirmware(desired);

        final boolean ok = (result == 0);
        Log.ve(TAG, ok, "startFwu upgradeFirmware", result);

        if (!ok) {
            resetLogLevelPostFwu();
        } else {
            mFirmwareUpgradeVersion = desired.getVersion();
        }

        return result;
    }

    /**
     * Holds the sensor for the upgrade under this class's TAG; onFirmwareUpgradeComplete releases
     * it with the same key.
     */
    private void onFirmwareUpgradeStarted() {
        getParent().requestSensor(TAG);
    }

    /**
     * Ends the session for both success and failure: records the result, puts both progress values
     * back to -1 so the next callback opens a new session, restores the log level and frees the
     * sensor.
     */
    private void onFirmwareUpgradeComplete(int result) {
        mLastResult = result;
        mUpgradeProgress = -1;
        mDownloadProgress = -1;

        resetLogLevelPostFwu();

        mFirmwareUpgradeVersion = null;

        getParent().releaseSensor(TAG);
    }

    // Restore the log level saved before the FWU.
    private void resetLogLevelPostFwu() {
        final StdCfgManager cm = StdCfgManager.get();
        cm.setAppLogLevel(null, mPreviousAppLogLevel);
    }

    // Raise the log level during FWU so issues can be debugged.
    private void setLogLevelPreFwu() {
        final StdCfgManager cm = StdCfgManager.get();
        // Saved before the level changes, so a second startFwu with no completion in between would
        // save level 2 and later restore that.
        mPreviousAppLogLevel = cm.getAppLogLevel(null);
        cm.setAppLogLevel(null, 2);
    }

    /**
     * Maps a result code to a localized message; 0 is success, 1 to 21 each have their own string,
     * and any other code is passed to Log.assert_ and shown as the unknown-error message.
     */
    public static String getResultString(int result, Resources r) {
        switch (result) {
            case 0:
                return r.getString(R.string.ff_error_success);
            case 1:
                return r.getString(R.string.ff_error_busy);
            case 2:
                return r.getString(R.string.ff_error_device_connection_error);
            case 3:
                return r.getString(R.string.ff_error_device_crc_error);
            case 4:
                return r.getString(R.string.ff_error_device_error);
            case 5:
                return r.getString(R.string.ff_error_no_dfu_mode);
            case 6:
                return r.getString(R.string.ff_error_device_timeout);
            case 7:
                return r.getString(R.string.ff_error_download_connection_error);
            case 8:
                return r.getString(R.string.ff_error_download_server_error);
            case 9:
                return r.getString(R.string.ff_error_encrypted_not_supported);
            case 10:
                return r.getString(R.string.ff_error_firmware_missing_error);
            case 11:
                return r.getString(R.string.ff_error_firmware_parse_error);
            case 12:
                return r.getString(R.string.ff_error_firmware_upgrade_not_supported);
            case 13:
                return r.getString(R.string.ff_error_invalid_target_location_ab);
            case 14:
                return r.getString(R.string.ff_error_not_ready);
            case 15:
                return r.getString(R.string.ff_error_unrecognized_device);
            case 16:
                return r.getString(R.string.ff_error_upgrade_already_in_progress);
            case 17:
                return r.getString(R.string.ff_error_user_cancelled);
            case 18:
                return r.getString(R.string.ff_error_file_error);
            case 19:
                return r.getString(R.string.ff_error_battery_level_less_than_20);
            case 20:
                return r.getString(R.string.Remote_FWU_Sensor_not_found);
            case 21:
                return r.getString(R.string.Remote_FWU_Sensor_not_paired);
            default:
                Log.assert_(result);
                return r.getString(R.string.ff_error_unknown);
        }
    }

    /**
     * Used to pass FWU status to external objects.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Action names for the three broadcasts; populateFilter subscribes to all of them and
         * onReceive switches on them.
         */
        private static final String FLASH =
                "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.FLASH";

        private static final String DOWNLOAD =
                "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.DOWNLOAD";

        private static final String FAILED =
                "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.FAILED";

        /**
         * Progress extras use the keys that onReceive reads; flash and download broadcasts share
         * these keys and differ only in action.
         */
        private static void notifyFirmwareFlashProgress(Context context, int sensorId,
                                                        int progressPercent, boolean complete) {
            Intent intent = new Intent(FLASH);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("complete", complete);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyFirmwareDownloadProgress(Context context, int sensorId,
                                                           int progressPercent, boolean complete) {
            Intent intent = new Intent(DOWNLOAD);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("complete", complete);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Public, unlike the progress senders, so other code can broadcast a failure for a sensor
         * id; the code goes under the key result.
         */
        public static void notifyFirmwareUpgradeFailed(Context context, int sensorId,
                                                       int result) {
            Intent intent = new Intent(FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // Missing extras fall back to sensorId 0, progress -1 and complete false; a FAILED
            // intent carries no progress extras, so those defaults are read and then ignored for
            // it.
            final int sensorId = intent.getIntExtra("sensorId", 0);
            final int progressPercent = intent.getIntExtra("progressPercent", -1);
            final boolean complete = intent.getBooleanExtra("complete", false);

            // Actions not listed here are ignored.
            switch (action) {
                case FLASH:
                    onFirmwareFlashProgress(sensorId, progressPercent, complete);
                    break;
                case DOWNLOAD:
                    onFirmwareDownloadProgress(sensorId, progressPercent, complete);
                    break;
                case FAILED:
                    onFirmwareUpgradeFailed(sensorId,
                            intent.getIntExtra("result", 1));
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(DOWNLOAD);
            filter.addAction(FLASH);
            filter.addAction(FAILED);
        }

        /**
         * Hooks for subclasses; empty by default, so a subscriber overrides only the ones it
         * needs.
         */
        protected void onFirmwareFlashProgress(int sensorId, int progressPercent, boolean complete) {
        }

        protected void onFirmwareDownloadProgress(int sensorId, int progressPercent,
                                                  boolean complete) {
        }

        protected void onFirmwareUpgradeFailed(int sensorId, int result) {
        }
    }
}
