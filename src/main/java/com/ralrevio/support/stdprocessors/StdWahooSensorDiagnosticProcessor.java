/*
 * Receives CLM diagnostic messages from the sensor capability's listener and sends each one to up
 * to two places. For left power pedals, a FIT message is sent at once if a FIT device index
 * exists, or else queued until a workout state change supplies the index. Every message is also
 * hex-encoded and buffered for a timestamped text file. All buffer state lives in one private lock
 * object, and every access to it is synchronized on that object. A background task writes the
 * buffered lines, and a pending rotation closes the file and registers it for cloud upload; only
 * one such task runs at a time. The CLM types the sensor should send are pushed to it on
 * construction, reconnect, config change and enable toggle.
 */
package com.ralrevio.support.stdprocessors;

import com.garmin.fit.Mesg;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.clm.CruxClmHexEncoder;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.stdsensors.StdSensorFwuStatus;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StdWahooSensorDiagnosticProcessor extends StdProcessor {
    private static final String TAG = "StdWahooSensorDiagnosticProcessor";

    /**
     * The owning sensor supplies the FIT device index, firmware status, name and product type that
     * routing and upload need.
     */
    public interface Parent extends StdProcessor.Parent {

        @Override
        int getFitDeviceIndex();

        StdSensorFwuStatus getFwuStatus();

        String getDeviceInfo(DeviceInfo.Type deviceInfoType);

        String getSensorName();

        ProductType getProductType();
    }

    /**
     * Holds one raw CLM payload and its arrival time in milliseconds. The device index starts at
     * -1 and is set before the message is passed to notifyStdFitMesg, either directly or once a
     * workout provides it. getClmData returns the stored array itself.
     */
    public static class WahooClmFitMesg implements StdFitUtils.StdFitMesg {

        final long mTimeMs;

        /**
         * Not final because the processor assigns it after construction, when the index becomes
         * known.
         */
        int mFitDeviceIndex;

        final byte[] mClmMessage;

        WahooClmFitMesg(long timeMs, byte[] clmMessage) {
            mTimeMs = timeMs;
            mFitDeviceIndex = -1;
            mClmMessage = clmMessage;
        }

        @Override
        public Mesg getMesg() {
            return StdFitUtils.encodeWahooClmMesg(mTimeMs, mFitDeviceIndex, mClmMessage);
        }

        @Override
        public String toString() {
            return "WahooClmFitMesg [" + mFitDeviceIndex + " " + Arrays.toString(mClmMessage) + "]";
        }

        public byte[] getClmData() {
            return mClmMessage;
        }

    }

    private final WahooSensorDiagnostic mCap;

    /**
     * Guards every field of MustLock; each read and write of those fields in this class happens
     * inside synchronized (mustLock).
     */
    private final MustLock mustLock = new MustLock();

    public StdWahooSensorDiagnosticProcessor(Parent parent, WahooSensorDiagnostic wahoosDiagnostic) {
        super(parent);

        mCap = wahoosDiagnostic;
        // The listener is registered before the enabled types are pushed, so CLM messages the
        // sensor sends in response reach onClmFromApi.
        mCap.addListener(mListener);
        updateEnabledClmTypes("connected");

    }

    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // Listeners
    //

    private final WahooSensorDiagnostic.Listener mListener = new WahooSensorDiagnostic.Listener() {
        @Override
        public void onClmMessage(byte[] clmMessage) {
            onClmFromApi(clmMessage);
        }
    };

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState scs) {
        super.onConnectionStateChanged(scs);
        // On disconnect, clmEnabled is forced back to true, which undoes an earlier
        // setClmEnabled(false). A rotation is also requested, so the current file is written,
        // closed and registered for upload.
        switch (scs) {
            case CONNECTED:
                updateEnabledClmTypes("reconnected");
                break;
            case DISCONNECTED:
            case DISCONNECTING:
                synchronized (mustLock) {
                    Log.i(TAG, "onConnectionStateChanged clm enabling");
                    mustLock.clmEnabled = true;
                    mustLock.rotatePending = true; // trigger the rotation on the next flush
                    flush("sensor disconnecting");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReleased() {
        // The listener is removed first, so no new message can reopen a file while this final
        // rotating flush runs.
        mCap.removeListener(mListener);

        synchronized (mustLock) {
            // trigger the rotation on the next flush which will be immediate
            mustLock.rotatePending = true;
            flush("sensor released");
        }
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null; // Not implemented
    }

    @Override
    public void onWorkoutStateChanged(int oldState, int newState, int calendarYield) {
        // Only when calendarYield is 0 are queued FIT messages stamped with the index and
        // forwarded in arrival order, then cleared. A negative index leaves them queued.
        if (calendarYield == 0) {
            int fitDeviceIndex = getParent().getFitDeviceIndex();
            if (fitDeviceIndex < 0) {
                Log.e(TAG, "onWorkoutStateChanged unexpected fitDeviceIndex=" + fitDeviceIndex);
                return;
            }

            synchronized (mustLock) {
                for (WahooClmFitMesg clmFitMesg : mustLock.pendingClmFitMesgs) {
                    clmFitMesg.mFitDeviceIndex = fitDeviceIndex;
                    notifyStdFitMesg(clmFitMesg);
                }
                mustLock.pendingClmFitMesgs.clear();
            }
        }
    }

    @Override
    public void onSensorCfgChanged(StdSensorCfgType stdSensorCfgType) {
        switch (stdSensorCfgType) {
            case ENABLED_CLM_TYPES:
                Log.v(TAG, "<< onSensorCfgChanged ENABLED_CLM_TYPES");
                updateEnabledClmTypes("enabled CLM Types changed");
                break;
        }
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    private static class MustLock {

        final List<WahooClmFitMesg> pendingClmFitMesgs = new ArrayList<>();

        /**
         * The current clm text file we are writing this bundle.
         *
         * Holds the timestamp when the file was created and the file itself.
         *
         * If null then waiting for the next CLM to create a new file.
         */
        PairNonNull<TimeInstant, File> clmTmpFileInfo;

        /**
         * Pending messages to write.
         */
        List<String> clmMessages = new ArrayList<>();

        // TODO expand this to also BUFFER messages to prevent lost of BLE messages if device
        // TODO connection is lost.

        AsyncTask<Void, Void, Void> flushTask;

        /**
         * Set by each completed flush and by each config push while enabled. While it is null, the
         * two-minute flush trigger in sendClmToClmFile cannot fire.
         */
        TimeInstant timeSinceFlush;

        /**
         * Should the upload be performed on the next flush.
         */
        boolean rotatePending;

        /**
         * Set when a flush is asked for while a task is running. onComplete consumes it and runs
         * one more flush, so several such requests collapse into one.
         */
        boolean flushPending;

        boolean clmEnabled = true;

    }

    //
    // CLM - UPDATE CFG
    //

    public boolean isClmEnabled() {
        synchronized (mustLock) {
            return mustLock.clmEnabled;
        }
    }

    /**
     * Disabling pushes an empty type list to the sensor and then rotates and uploads the current
     * file. Enabling pushes the saved types and restarts the two-minute timer.
     */
    public void setClmEnabled(boolean enabled) {
        synchronized (mustLock) {
            mustLock.clmEnabled = enabled;

            updateEnabledClmTypes("setClmEnabled");

            if (!enabled) {
                // Rotate the file and upload it
                mustLock.rotatePending = true;

                // Perform the rotation and upload ASAP
                flush("set clm disabled");
            } else {
                mustLock.timeSinceFlush = TimeInstant.now();
            }
        }
    }

    /**
     * Set the CLM messages from the server by sending a CLM message to the sensor which will in turn send us CLM messages.
     */
    private void updateEnabledClmTypes(String because) {
        synchronized (mustLock) {
            Log.v(TAG, "updateEnabledClmTypes because", because);

            List<Integer> enabledTypes;

            // Example: if the config was updated 3 hours ago, the age is 10,800,000 ms, which is
            // below 14,400,000, so the stored types are used. At 5 hours old the list is empty,
            // and the sensor is asked for no CLM types.
            if (mustLock.clmEnabled) {
                int cfgAgeCheckMs = 4 * 60 * 60 * 1000; // 4hrs

                int rowId = getSensorId();

                StdCfgManager cfgm = StdCfgManager.get();
                long cfgUpdateTimeMs = cfgm.getUpdateTimeMs(StdSensorCfgType.ENABLED_CLM_TYPES, rowId);
                long cfgAgeMs = TimeInstant.nowMs() - cfgUpdateTimeMs;

                if (cfgAgeMs < cfgAgeCheckMs) {
                    enabledTypes = cfgm.getSensorEnabledClmTypes(null, rowId);
                } else {
                    Log.w(TAG, "updateEnabledClmTypes CLM Types cfg too old", cfgAgeMs);
                    enabledTypes = new ArrayList<>();
                }

                mustLock.timeSinceFlush = TimeInstant.now();
            } else {
                Log.w(TAG, "updateEnabledClmTypes CLM disabled");
                enabledTypes = new ArrayList<>();
            }

            // The result is only logged; a failed send is not retried until the next trigger.
            boolean ok = mCap.sendSetEnabledClmTypes(enabledTypes);
            Log.ve(TAG, ok, "updateEnabledClmTypes sendSetEnabledClmTypes", enabledTypes.size(),
                    ToString.ok(ok));
        }
    }

    //
    // CLM - HANDLE CLM MESSAGE FROM API
    //

    private void onClmFromApi(byte[] clmMessage) {
        // Only left-pedal products produce FIT messages, while every product's messages go to the
        // file.
        if (getParent().getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            sendClmToFit(clmMessage);
        }
        sendClmToClmFile(clmMessage);
    }

    private void sendClmToClmFile(byte[] clmMessage) {
        synchronized (mustLock) {
            // The file is opened lazily on the first message after a rotation. Its creation time
            // names the file and later becomes the upload timestamp. If the log folder is
            // unavailable the message is dropped and no file info is kept, so the next message
            // tries again.
            if (mustLock.clmTmpFileInfo == null) {
                File clmFolder = StdFileManager.get().getSensorLogFolder(false);
                if (clmFolder == null) {
                    Log.e(TAG, "onClmMessage FS error");
                    return;
                }

                TimeInstant clmTmpFileTime = TimeInstant.now();
                String filename = StdFileManager.getTimeStampedFilename(clmTmpFileTime, "CLM.txt");
                File clmTmpFile = new File(clmFolder, filename);
                mustLock.clmTmpFileInfo = new PairNonNull<>(clmTmpFileTime, clmTmpFile);
                Log.d(TAG, "onClmMessage creating clmTmpFile", clmTmpFile);
            }

            String clmHexMessage = CruxClmHexEncoder.encodedHexStringFromByteArray(clmMessage);
            mustLock.clmMessages.add(clmHexMessage);

            TimeInstant timeNow = TimeInstant.now();
            // Example: last flush at minute 100.0 and now at 102.5 gives 2.5, which is above 2.0,
            // so a flush runs. This check only happens when a message arrives.
            boolean timeSinceFlushLimitHit = mustLock.timeSinceFlush != null && timeNow.asMinutesSinceRef() - mustLock.timeSinceFlush.asMinutesSinceRef() > 2.0;

            // The 51st buffered message triggers a flush. If a task is already running, the flush
            // is only marked pending.
            if (mustLock.clmMessages.size() > 50 || timeSinceFlushLimitHit) {
                flush("buffer full");
            }
        }
    }

    private void sendClmToFit(byte[] clmMessage) {
        long now = TimeInstant.nowMs();

        int fitDeviceIndex = getParent().getFitDeviceIndex();

        WahooClmFitMesg clmFitMesg = new WahooClmFitMesg(now, clmMessage);

        if (fitDeviceIndex >= 0) {
            clmFitMesg.mFitDeviceIndex = fitDeviceIndex;
            notifyStdFitMesg(clmFitMesg);
        } else {
            // workout not yet started
            synchronized (mustLock) {
                mustLock.pendingClmFitMesgs.add(clmFitMesg);

                Iterator<WahooClmFitMesg> it = mustLock.pendingClmFitMesgs.iterator();
                while (it.hasNext()) {
                    WahooClmFitMesg clmMesg = it.next();
                    long ageMs = now - clmMesg.mTimeMs;
                    // Each queued add prunes entries older than ten minutes (600,000 ms) or
                    // stamped later than now, for example after a clock change. Example: a message
                    // queued at t is removed when a new one arrives at t+601,000.
                    if (ageMs < 0 || ageMs > TimeUnit.MINUTES.toMillis(10)) {
                        Log.v(TAG, "sendClmToFit removing", clmMesg);
                        it.remove();
                    }
                }
            }
        }
    }

    //
    // FILE UPLOAD
    //

    private void flush(String because) {
        Log.v(TAG, "flush because", because);

        synchronized (mustLock) {
            // At most one flush task exists at a time; later requests are deferred until it
            // completes.
            if (mustLock.flushTask != null) {
                Log.v(TAG, "flush busy flushing");
                mustLock.flushPending = true;
                return;
            }

            // With nothing buffered this returns early, unless a rotation is pending for a current
            // file, which is then rotated and uploaded.
            if (mustLock.clmMessages.isEmpty() && !(mustLock.rotatePending && mustLock.clmTmpFileInfo != null)) {
                Log.v(TAG, "flush no clmMessages");
                return;
            }

            if (mustLock.clmTmpFileInfo == null) {
                Log.e(TAG, "flush no clmTmpFileInfo");
                return;
            }

            // The buffer is copied and cleared under the lock, so new messages keep buffering
            // while the background task writes this snapshot.
            final List<String> clmMessages = new ArrayList<>(mustLock.clmMessages);
            final int clmMessagesSize = clmMessages.size();
            mustLock.clmMessages.clear();

            final boolean rotate = mustLock.rotatePending;
            mustLock.rotatePending = false;

            // The task keeps its own reference to the file. On rotate, clearing the shared field
            // lets the next message start a new file while this one is finished and uploaded.
            final PairNonNull<TimeInstant, File> clmTmpFileInfo = mustLock.clmTmpFileInfo;

            if (rotate) {
                mustLock.clmTmpFileInfo = null;
            }

            Log.v(TAG, "flush writing", clmMessagesSize, "CLM messages");

            mustLock.flushTask = new AsyncTask<Void, Void, Void>(TAG, "flush") {

                @Override
                protected Void onBackground(Void[] params) {
                    // Runs off the lock. The write result is only logged, and on rotate the upload
                    // is registered regardless of that result.
                    FileHelper.Result result = FileHelper.writeLines(clmTmpFileInfo.second, clmMessages, true);
                    Log.ve(TAG, result.success(), "flush writeLines", result);

                    if (rotate) {
                        // Send file to cloud for upload
                        registerLogUpload(clmTmpFileInfo);
                    }
                    return null;
                }

                @Override
                protected void onComplete(Void vd, boolean success) {
                    // Runs under the lock again: it resets the flush timer, frees the task slot
                    // and then starts any deferred flush.
                    synchronized (mustLock) {
                        mustLock.timeSinceFlush = TimeInstant.now();
                        mustLock.flushTask = null;

                        if (mustLock.flushPending) {
                            mustLock.flushPending = false;
                            flush("flush pending");
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Upload is skipped when the sensor has no cloud device id (a negative value) or no sync
     * manager is available. A missing firmware version is sent as an empty string. The file's
     * creation time is passed as the log timestamp.
     */
    private void registerLogUpload(PairNonNull<TimeInstant, File> clmTmpFileInfo) {
        Parent parent = getParent();

        final int sensorId = getSensorId();
        final String sensorName = parent.getSensorName();

        StdCfgManager cfgm = StdCfgManager.get();
        final int cloudDeviceId = cfgm.getSensorCloudDeviceId(null, sensorId);
        if (cloudDeviceId < 0) {
            Log.e(TAG, "registerLogUpload no cloudDeviceId");
            return;
        }

        final String deviceVersion;
        {
            String fwuVersionCurrent = parent.getFwuStatus().getFwuVersionCurrent();
            deviceVersion = (fwuVersionCurrent == null) ? "" : fwuVersionCurrent;
        }

        final String deviceId = "";

        List<File> files = new ArrayList<>();
        files.add(clmTmpFileInfo.second);

        StdCloudLogSyncManagerDevice cloudLogSyncManagerDevice = StdCloudLogSyncManagerDevice.opt();
        if (cloudLogSyncManagerDevice == null) {
            Log.w(TAG, "registerLogUpload not supported");
            return;
        }
        cloudLogSyncManagerDevice.registerLogUpload(files, clmTmpFileInfo.first, cloudDeviceId, sensorName, deviceVersion, deviceId, null, null);
    }

    //
    // TMP FILE
    //

    protected int getClmTmpFileMaxSizeBytes() {
        // 5,000,000 bytes. This is protected, so a subclass can change the rotation limit.
        return 5000000;
    }

    @Override
    public void onPoll(long now) {
        // The size check runs only when now is a multiple of 60. It only sets rotatePending; the
        // rotation itself happens on the next flush, which a later message or disconnect triggers.
        if (now % 60 == 0) {

            synchronized (mustLock) {
                if (mustLock.clmTmpFileInfo != null) {
                    long size = mustLock.clmTmpFileInfo.second.length();
                    if (size > getClmTmpFileMaxSizeBytes()) {
                        Log.v(TAG, "onPoll max size reached, rotate required");
                        mustLock.rotatePending = true;
                    }
                }
            }
        }
    }

}
