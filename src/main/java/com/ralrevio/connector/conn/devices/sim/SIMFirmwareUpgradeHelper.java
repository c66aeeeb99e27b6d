/*
 * Drives a simulated firmware update as a state machine on the main thread. upgradeFirmware
 * resolves a release and gets its BIN file, either from the local copy or through an
 * AsyncFileDownload. onFirmwareFile reads the file and starts a 100 ms RunPoller. Each poll does
 * one thing: sends one chunk to SIMFirmware, ends and checks the image, reports success, or, once
 * the image is dropped, stops and has the sensor report its version. A non-null mRelease marks an
 * update in progress, and finish is the single exit that clears it.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.data.BTLEDataStream;
import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * FirmwareUpgrade of the simulated sensors, the app's side of their firmware update: it takes the
 * release asked for (the firmware checker's recommended one, or one named), downloads the
 * release's file unless it has it, and sends the file to the sensor's bootloader
 * ({@link SIMFirmware}) in chunks, ten times a second. The flash progress is the share of the
 * image the sensor has received. Then the sensor checks the image, the update is complete, and the
 * sensor restarts and reports its new version. Used on the main thread.
 */
class SIMFirmwareUpgradeHelper extends CharacteristicHelper implements FirmwareUpgrade {

    private static final String TAG = "SIMFirmwareUpgradeHelper";

    /**
     * Image bytes sent to the sensor each poll.
     */
    private static final int CHUNK_BYTES = 128;

    // Results, as StdFirmwareUpgradeProcessor.getResultString names them
    private static final int RESULT_CRC_ERROR = 3;
    private static final int RESULT_DOWNLOAD_ERROR = 7;
    private static final int RESULT_FIRMWARE_MISSING = 10;
    private static final int RESULT_BUSY = 16;
    private static final int RESULT_CANCELLED = 17;
    private static final int RESULT_FILE_ERROR = 18;

    private final Context mContext;

    private final FirmwareVersionHelper mVersionHelper;

    private final SIMFirmware mFirmware;

    private final CopyOnWriteArraySet<FirmwareUpgrade.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Started only by onFirmwareFile; stopped by onPoll once the image is dropped, or by a failed
     * finish.
     */
    private final RunPoller mPoller = RunPoller.main(100, TAG, new Runnable() {
        @Override
        public void run() {
            onPoll();
        }
    });

    /**
     * The release being installed, null when no update runs.
     */
    private FirmwareVersion mRelease;

    /**
     * Set only while a download runs, so cancelFirmwareUpgrade knows whether there is one to
     * cancel.
     */
    private AsyncFileDownload mDownload;

    /**
     * The release's file once read, and the bytes of it sent so far.
     */
    private byte[] mImage;

    private int mSent;

    /**
     * Set once endImage has been called, so the check runs exactly once before the success poll.
     */
    private boolean mImageEnded;

    private int mDownloadProgress;

    private int mFlashProgress;

    /**
     * Null both before any result and after a success; otherwise it holds one of the RESULT_
     * codes.
     */
    private Integer mLastResult;

    SIMFirmwareUpgradeHelper(Context context, CharacteristicHelper.Observer observer,
                             FirmwareVersionHelper versionHelper, SIMFirmware firmware) {
        super(observer);
        mContext = context;
        mVersionHelper = versionHelper;
        mFirmware = firmware;
    }

    /**
     * Once connected the sensor can be updated, and the app reads the version it runs.
     */
    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.FirmwareUpgrade);
        // The version is sent on every connection, so the app sees an update's outcome even after
        // reconnecting.
        mFirmware.reportVersion();
    }

    private void onFirmwareFile(File file) {
        // A null read ends the update with RESULT_FILE_ERROR. Even when the file was local,
        // upgradeFirmware still returns 0 afterwards, so the failure reaches the app only through
        // listeners.
        mImage = FileHelper.readBytes(file);
        if (mImage == null) {
            finish(RESULT_FILE_ERROR);
            return;
        }
        mDownloadProgress = 100;
        notifyDownloadProgress(100, true);
        mSent = 0;
        mImageEnded = false;
        mFirmware.startImage(mRelease.getVersion());
        // Chunks start on the first poll, not in this call.
        mPoller.start();
    }

    private void onPoll() {
        if (mImage == null) {
            // The update is complete: the sensor restarts on the new release
            mPoller.stop();
            mFirmware.reportVersion();
        } else if (mSent < mImage.length) {
            // With a 300-byte image, the polls send 128, 128 and 44 bytes, and flash progress
            // reads 42, 85 and 100 because integer division rounds down; the next poll ends the
            // image.
            final int n = Math.min(CHUNK_BYTES, mImage.length - mSent);
            final int received = mFirmware.writeImage(Arrays.copyOfRange(mImage, mSent, mSent + n));
            mSent += n;
            mFlashProgress = received * 100 / mImage.length;
            notifyFlashProgress(mFlashProgress, false);
        } else if (!mImageEnded) {
            mImageEnded = true;
            // The helper computes the CRC-16 of the whole file and the sensor computes it over
            // what it received, so a mismatch means bytes were lost or changed on the way.
            if (!mFirmware.endImage(mImage.length, BTLEDataStream.computeCRC16(mImage))) {
                finish(RESULT_CRC_ERROR);
            }
        } else {
            // Reached one poll after a passed check. The poller keeps running, so the next poll
            // finds mImage null and restarts the sensor.
            finish(null);
        }
    }

    /**
     * Ends the update: a null result is a success, and the sensor then restarts at the next poll.
     */
    private void finish(Integer result) {
        Log.i(TAG, "finish", mRelease, result);
        // Clearing mRelease and mImage ends the update for isFirmwareUpgradeInProgress and for
        // both progress getters, which then read 0.
        mRelease = null;
        mImage = null;
        mLastResult = result;
        if (result == null) {
            notifyFlashProgress(100, true);
        } else {
            // A failure stops the poller at once, so the sensor is not restarted and keeps
            // reporting its old version.
            mPoller.stop();
            notifyFailed(result);
        }
    }

    //
    // FirmwareUpgrade
    //

    @Override
    public int upgradeFirmware() {
        final FirmwareChecker2 checker = mVersionHelper.getFirmwareChecker();
        // A missing checker gives a null release, which the overload below answers with
        // RESULT_FIRMWARE_MISSING.
        return upgradeFirmware(checker != null ? checker.getRecommendedVersion() : null);
    }

    @Override
    public int upgradeFirmware(String binaryName) {
        final FirmwareChecker2 checker = mVersionHelper.getFirmwareChecker();
        return upgradeFirmware(checker != null ? checker.getFirmwareVersion(binaryName) : null);
    }

    @Override
    public int upgradeFirmware(FirmwareVersion release) {
        Log.i(TAG, "upgradeFirmware", release);
        if (release == null) {
            return RESULT_FIRMWARE_MISSING;
        }
        // Only one update runs at a time: a second call while one runs gets RESULT_BUSY and
        // changes nothing.
        if (mRelease != null) {
            return RESULT_BUSY;
        }
        mRelease = release;
        mLastResult = null;
        mDownloadProgress = 0;
        mFlashProgress = 0;

        final File file = release.getDownloadFile(mContext, FirmwareVersion.FirmwareFileType.BIN);
        // A file already present skips the download, and its download progress is reported at once
        // as 100 and complete.
        if (file.isFile()) {
            onFirmwareFile(file);
            return 0;
        }
        mDownload = new AsyncFileDownload(release.getDownloadUrl(FirmwareVersion.FirmwareFileType.BIN), file,
                mContext, new AsyncFileDownload.Observer() {
            @Override
            public void onDownloadProgressChanged(AsyncFileDownload download, int percent) {
                mDownloadProgress = percent;
                notifyDownloadProgress(percent, false);
            }

            @Override
            public void onDownloadComplete(AsyncFileDownload download, File file) {
                mDownload = null;
                onFirmwareFile(file);
            }

            @Override
            public void onDownloadFailed(AsyncFileDownload download, AsyncDownload.AsyncDownloadError error) {
                mDownload = null;
                // A cancelled download needs no finish here, because cancelFirmwareUpgrade has
                // already called it.
                if (error != AsyncDownload.AsyncDownloadError.CANCELLED) {
                    finish(RESULT_DOWNLOAD_ERROR);
                }
            }
        });
        // If the download cannot start, the state is undone so a later call is not refused as
        // busy. No listener hears of this; only the returned code reports it.
        if (!mDownload.begin().success()) {
            mDownload = null;
            mRelease = null;
            return RESULT_DOWNLOAD_ERROR;
        }
        // 0 means the update has started; later outcomes arrive through listeners and
        // getLastFirmwareUpgradeResult().
        return 0;
    }

    @Override
    public void cancelFirmwareUpgrade() {
        if (mRelease == null) {
            return;
        }
        // The download is cancelled first; a CANCELLED failure callback from it is ignored, since
        // finish below already ends the update.
        if (mDownload != null) {
            mDownload.cancel();
            mDownload = null;
        }
        finish(RESULT_CANCELLED);
    }

    @Override
    public int getFirmwareDownloadProgess() {
        return mRelease != null ? mDownloadProgress : 0;
    }

    @Override
    public int getFirmwareFlashProgess() {
        return mImage != null ? mFlashProgress : 0;
    }

    @Override
    public Integer getLastFirmwareUpgradeResult() {
        return mLastResult;
    }

    @Override
    public boolean isFirmwareUpgradeInProgress() {
        return mRelease != null;
    }

    @Override
    public void addListener(FirmwareUpgrade.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(FirmwareUpgrade.Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyDownloadProgress(final int percent, final boolean complete) {
        // Posted through mCallbackHandler rather than called directly, so listeners do not run
        // inside the poll or the download callback.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mListeners) {
                    listener.onFirmwareDownloadProgressChanged(percent, complete);
                }
            }
        });
    }

    private void notifyFlashProgress(final int percent, final boolean complete) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mListeners) {
                    listener.onFirmwareFlashProgressChanged(percent, complete);
                }
            }
        });
    }

    private void notifyFailed(final int result) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mListeners) {
                    listener.onFirmwareUpgradeFailed(result);
                }
            }
        });
    }

    /**
     * The firmware comes from the simulation, not from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
