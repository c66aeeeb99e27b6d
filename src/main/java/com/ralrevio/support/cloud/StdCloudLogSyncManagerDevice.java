/*
 * Moves sensor device log files into folders named from their upload metadata and posts them to
 * the cloud devices application logs endpoint. registerLogUpload places raw files in a session
 * folder under the sensor log folder and asks for a sync. The overridden hooks then give the sync
 * base class the folder to scan, the upload URL and the multipart form fields. Both of those hooks
 * rebuild the metadata from the file with CloudLogFileDevice.fromFile. Between onStart and onStop,
 * a broadcast receiver accepts two test actions that create log files and start a sync at once.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uploads sensor device log files as multipart posts to the cloud devices application logs endpoint.
 */
public class StdCloudLogSyncManagerDevice extends StdCloudLogSyncManager {

    /**
     * Used as the logging tag, passed to the base constructor and returned by TAG().
     */
    private static final String TAG = "StdCloudLogSyncManagerDevice";

    /**
     * Lazily filled by get, opt or initForUnitTest, all synchronized on the class, and kept once
     * set.
     */
    private static StdCloudLogSyncManagerDevice sInstance;

    /**
     * Returns false only when the sensor log folder is unavailable or the session folder can't be
     * created. A raw file that fails to move is logged but doesn't change the result. An empty
     * list still creates the folder and schedules a sync.
     */
    public boolean registerLogUpload(List<File> rawlogs,
                                     TimeInstant logTs,
                                     int sensorCloudId,
                                     String sensorName,
                                     String sensorVersionStr,
                                     String cloudUserLogLevelName,
                                     String cloudWorkoutId,
                                     String logType) {
        // Same folder that getReadyToUploadLogsFolder returns, so the session folder lands where
        // the uploader looks.
        File folder = StdFileManager.get().getSensorLogFolder(true);

        if (folder == null) {
            Log.e(TAG, "registerLogUpload FS error");
            return false;
        }

        // Only the path from getFile is kept; the metadata lives in that path, which is how
        // fromFile can read it back at upload time.
        File sessionFolder = new CloudLogFileDevice(folder,
                                                    logTs,
                                                    null,
                                                    sensorCloudId,
                                                    sensorName,
                                                    sensorVersionStr,
                                                    cloudUserLogLevelName,
                                                    cloudWorkoutId,
                                                    null,
                                                    logType).getFile();

        // An existing session folder is reused; mkdirs runs only when it is missing.
        if (!sessionFolder.isDirectory()) {
            if (!sessionFolder.mkdirs()) {
                Log.e(TAG, "registerLogUpload mkdirs FAILED", sessionFolder);
                return false;
            }
        }

        for (File rawlog : rawlogs) {
            // Each raw file keeps its own name inside the session folder.
            File dest = new File(sessionFolder, rawlog.getName());
            // renameTo reports failure by returning false rather than throwing, so every file is
            // attempted.
            boolean moved = rawlog.renameTo(dest);
            Log.ve(TAG,moved, "registerLogUpload renameTo", ToString.ok(moved), rawlog, dest);
        }

        // Requested only after all moves, so a sync started by this call sees the whole session.
        syncSoon("registerLogUpload");

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    /////////////////////////////   StdCloudLogSyncManager  //////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected File getReadyToUploadLogsFolder() {
        // Files written by registerLogUpload and by both test actions all land here.
        return StdFileManager.get().getSensorLogFolder(true);
    }

    @Override
    protected String getUploadUrlStr(CloudId cloudId, File logFile) {
        // A file whose metadata can't be parsed gives a null URL instead of an exception.
        CloudLogFileDevice logFileExt = CloudLogFileDevice.fromFile(logFile);

        if (logFileExt == null) {
            Log.e(TAG, "getUploadUrlStr invalid logFile", logFile);
            return null;
        }

        // The URL mixes the server type of the given cloud account with the sensor's cloud device
        // id from the file metadata.
        int cst = cloudId.getCloudServerType();
        int sensorDeviceId = logFileExt.getCloudDeviceId();

        return CloudServerType.getDevicesApplicationLogsUrl(sensorDeviceId, cst).getUrlStr();
    }

    @Override
    protected boolean onFileUploadMultipartUtility(MultipartUtility multipartUtil, File logFile)
            throws IOException {
        // Parsed again because this hook gets only the File, not the result from getUploadUrlStr.
        CloudLogFileDevice logFileExt = CloudLogFileDevice.fromFile(logFile);

        if (logFileExt == null) {
            Log.e(TAG, "getUploadUrlStr invalid logFile", logFile);
            return false;
        }

        final Context context = getContext();
        final StdDeviceIdManager sdi = StdDeviceIdManager.get();

        // App fields describe the current app install, while device fields come from the file's
        // metadata.
        String appCodeName = sdi.getAppCodeName();
        String appVersionName = AppEnv.getVersionName(context);
        String buildVersion = String.valueOf(AppEnv.getVersionCode(context));
        String sensorName = logFileExt.getSensorName();
        String sensorVersionStr = logFileExt.getSensorVersionStr();
        // The log level is the app's current one, not the level name recorded when the log was
        // registered.
        String cloudUserLogLevelName = getLogLevel(Log.getLogLevel());

        // These eight fields are added for every valid file; end_time, user_id, workout_id and
        // log_type follow only when present.
        multipartUtil.addStringBody("app_name", appCodeName);
        multipartUtil.addStringBody("app_version", appVersionName);
        multipartUtil.addStringBody("build_version", buildVersion);
        multipartUtil.addStringBody("log_level", cloudUserLogLevelName);
        multipartUtil.addStringBody("device_name", sensorName);
        multipartUtil.addStringBody("device_version", sensorVersionStr);

        String description = logFileExt.getDescription();
        multipartUtil.addStringBody("description", description);
        multipartUtil.addStringBody("start_time", logFileExt.getStartTimeString());

        String endTime = logFileExt.getEndTimeString();
        if (endTime != null) {
            multipartUtil.addStringBody("end_time", endTime);
        }

        // user_id is omitted when no cloud account is current.
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId != null) {
            // Concatenating with an empty literal turns the numeric id into its decimal text.
            multipartUtil.addStringBody("user_id", cloudId.getUserCloudId() + "");
        }

        String cloudWorkoutId = logFileExt.getCloudWorkoutId();
        if (cloudWorkoutId != null) {
            multipartUtil.addStringBody("workout_id", cloudWorkoutId);
        }

        String logType = logFileExt.getLogType();
        if (logType != null) {
            multipartUtil.addStringBody("log_type", logType);
        }

        // Returning true lets the base class go on with the upload using the fields added above.
        return true;
    }

    @Override
    protected void onStart() {
        // Base start runs first, then the test receiver is registered with the manager's context.
        super.onStart();

        Context context = getContext();
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregisters the receiver together with the manager so no registration outlives it.
        mTestReceiver.stop();
    }

    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////   testing   ////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Actions are full names with the class name as prefix, for example PREFIX followed by
        // REGISTER_BIKE_LOG.
        static final String PREFIX = "com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice.";
        static final String REGISTER_BIKE_LOG = PREFIX + "REGISTER_BIKE_LOG";
        static final String REGISTER_LOG_FOLDER = PREFIX + "REGISTER_LOG_FOLDER";

        @Override
        protected void onReceive(String action, Intent intent) {
            // Every received action is logged at warning level before it is handled.
            Log.w(TAG, "<< ADB", action);

            switch (action) {
                case REGISTER_BIKE_LOG: {
                    String rawLogFileName = intent.getStringExtra("log_file_name");
                    // Accepts only relative names without ".." segments, so "logs/a.log" passes
                    // while "/sdcard/a.log" and "../a.log" are refused.
                    if (rawLogFileName != null && isRelativeChildPath(rawLogFileName)) {
                        StdFileManager fm = StdFileManager.get();
                        File rawLogFile = fm.getExternalFile(rawLogFileName);
                        if (rawLogFile != null && rawLogFile.exists()) {

                            // Get rest from intent
                            String sensorName = intent.getStringExtra("device_name");
                            // Any missing extra drops through the nested checks to the failure log
                            // after the switch.
                            if (sensorName != null) {
                                String sensorVersionStr = intent.getStringExtra("device_version");
                                if (sensorVersionStr != null) {
                                    String sensorCloudIdStr = intent.getStringExtra("cloud_object_id");
                                    if (sensorCloudIdStr != null) {
                                        int deviceCloudId = Integer.parseInt(sensorCloudIdStr);
                                        // A device id of -1 is refused the same way as a missing
                                        // extra.
                                        if (deviceCloudId != -1) {
                                            File cloudLogsDir = fm.getSensorLogFolder(true);
                                            if (cloudLogsDir != null) {
                                                TimeInstant logTs = TimeInstant.now();
                                                String cloudLogLevelName = "";
                                                String logType = null;

                                                // Unlike registerLogUpload, this names a single
                                                // ".log" file placed straight in the sensor log
                                                // folder rather than a session folder.
                                                CloudLogFileDevice logFileExt = new CloudLogFileDevice(cloudLogsDir,
                                                                                                       logTs,
                                                                                                       null,
                                                                                                       deviceCloudId,
                                                                                                       sensorName,
                                                                                                       sensorVersionStr,
                                                                                                       cloudLogLevelName,
                                                                                                       null,
                                                                                                       ".log",
                                                                                                       logType);

                                                // The raw file is moved under the metadata name,
                                                // then a sync is asked for with a zero delay
                                                // argument.
                                                FileHelper.move(rawLogFile, logFileExt.getFile());
                                                syncSoon("ADB REGISTER_BIKE_LOG", 0);
                                                // The early return skips the failure log; every path
                                                // that doesn't reach it ends there.
                                                return;
                                            } else {
                                                Log.e(TAG, "onReceive sensor log folder null");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } break;

                case REGISTER_LOG_FOLDER: {
                    File folder = StdFileManager.get().getSensorLogFolder(true);

                    if (folder != null) {
                        // Without extras the device id defaults to 0 and the count to 1, which
                        // takes the single-file branch.
                        int deviceCloudId = intent.getIntExtra("cloudDeviceId", 0);
                        int count = intent.getIntExtra("fileCount", 1);
                        TimeInstant logTs = TimeInstant.now();

                        // Any count above 1 gives a folder with exactly five test files, so
                        // fileCount 3 still writes TestLog0.txt through TestLog4.txt.
                        if (count > 1) {
                            CloudLogFileDevice clf1 = new CloudLogFileDevice(folder,
                                                                            logTs,
                                                                            null,
                                                                            deviceCloudId,
                                                                            "Test",
                                                                            "a.b.c",
                                                                            "",
                                                                            null,
                                                                            null,
                                                                            null);
                            // The folder takes the name of the path built by clf1, placed under
                            // the sensor log folder.
                            File folder1 = new File(folder, clf1.getFile().getName());
                            folder1.mkdirs();
                            for (int i = 0; i < 5; i++) {
                                File file = new File(folder1, "TestLog" + i + ".txt");
                                FileHelper.writeString(file, "This is a test file " + i);
                            }
                        } else {
                            // A single ".txt" file named from the metadata, written directly in
                            // the sensor log folder.
                            File file = new CloudLogFileDevice(folder,
                                                               logTs,
                                                               null,
                                                               deviceCloudId,
                                                               "Test",
                                                               "a.b.c",
                                                               "",
                                                               null,
                                                               ".txt",
                                                               null).getFile();
                            FileHelper.writeString(file, "This is a test file");
                        }

                        // Zero delay argument, as for REGISTER_BIKE_LOG.
                        syncSoon("ADB REGISTER_LOG_FOLDER", 0);
                        return;
                    }
                } break;
            }

            // Reached by every failed path, including a missing sensor log folder for
            // REGISTER_LOG_FOLDER.
            Log.e(TAG, "onReceive", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Only these two actions reach onReceive.
            filter.addAction(REGISTER_BIKE_LOG);
            filter.addAction(REGISTER_LOG_FOLDER);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////   Constructor   ////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public StdCloudLogSyncManagerDevice(Context context) {
        // TAG also identifies this manager to the base class.
        super(context, TAG);
    }

    /**
     * Checks names taken from the intent before they are resolved with getExternalFile.
     */
    private static boolean isRelativeChildPath(String name) {
        if (new File(name).isAbsolute()) {
            return false;
        }
        // Splits on both forward and back slashes, so "a\\..\\b" is refused as well as "a/../b".
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////   Singleton   ////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized StdCloudLogSyncManagerDevice get() {
        // Asks the app manager registry through getManager; the result is cached for all later
        // calls.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudLogSyncManagerDevice.class);
        }
        return sInstance;
    }

    public static synchronized StdCloudLogSyncManagerDevice opt() {
        // Same as get but uses optManager; a null result is not cached, so the lookup is repeated
        // next time.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudLogSyncManagerDevice.class);
        }
        return sInstance;
    }

    /**
     * Does nothing once an instance exists; otherwise it prefers a registered manager and falls
     * back to building one on the given context.
     */
    public static synchronized void initForUnitTest(Context context) {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudLogSyncManagerDevice.class);

            if (sInstance == null) {
                sInstance = new StdCloudLogSyncManagerDevice(context);
            }
        }
    }

}
