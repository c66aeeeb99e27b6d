/*
 * Copies or moves finished log files into the app's ready-to-upload log folder, named by
 * CloudLogFileApp, and relies on the inherited onSync to upload them. Files arrive either from
 * explicit registerLogUpload calls or from LogcatFileSaver completions while the listener
 * installed in onStart is active. Each registration runs on a worker through post and then calls
 * syncSoon. At upload time, getUploadUrlStr supplies the endpoint, and
 * onFileUploadMultipartUtility adds app, log-level and time fields, reading the description and
 * times back through CloudLogFileApp.fromFile.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * StdCloudLogSyncManagerApp
 * Uploads app logs from the log folder to the cloud.
 */
public class StdCloudLogSyncManagerApp extends StdCloudLogSyncManager {

    private final static String TAG = "StdCloudLogSyncManagerApp";

    public StdCloudLogSyncManagerApp(@NonNull Context context) {
        super(context, TAG);
    }

    /**
     * Convenience overload. The tag is the log-file name prefix for the device's app product type,
     * the description becomes the only entry in tags, and the start time is now.
     */
    public void registerLogUpload(@NonNull File srcFile, @NonNull String description, boolean bCopy) {
        Log.v(TAG, "registerLogUpload", srcFile);
        String tag = CruxWahooProductTypeApp.getLogFileNamePrefix(StdDeviceIdManager.get().getCruxWahooProductTypeApp());
        Set<String> tags = new HashSet<>();
        tags.add(description);
        registerLogUpload(srcFile, tag, TimeInstant.now(), tags, bCopy);
    }

    public void registerLogUpload(@NonNull final File srcFile, @NonNull final String tag, @NonNull final TimeInstant tsStart, @NonNull final Set<String> tags, final boolean bCopy) {
        Log.v(TAG(), "registerLogUpload", srcFile, tsStart, tag, tags);

        // Copy or move the file on a worker thread
        post(new StdManager.StdRunnable<Void>("StdCloudLogSyncManagerApp-registerLogUpload") {

            @Override
            @WorkerThread
            protected Void onBackground() {
                // The source may have been removed between the request and this worker run, so it
                // is checked here rather than by the caller.
                if (!srcFile.exists()) {
                    Log.e(StdCloudLogSyncManagerApp.this.TAG(), "registerLogUpload file does not exist");
                    return null;
                }

                final File readyForUploadLogFolder = StdFileManager.get().getLogFolder(true);
                if (readyForUploadLogFolder == null) {
                    Log.e(StdCloudLogSyncManagerApp.this.TAG(), "registerLogUpload no readyForUploadLogFolder");
                    return null;
                }

                // A source without an extension is stored with the extension txt.
                String ext = FileHelper.getExtension(srcFile, false);
                if (ext == null)
                    ext = "txt";

                // The end time is the source's last-modified time, read before the copy or move
                // can change the file.
                TimeInstant tsEnd = TimeInstant.fromMillisecondsSinceRef(srcFile.lastModified());

                CloudLogFileApp cloudLogFileApp = new CloudLogFileApp(readyForUploadLogFolder, tag, tsStart, tsEnd, ext, tags);

                // When bCopy is true the source stays in place. Otherwise it is moved, which is
                // how LogcatFileSaver output is handled.
                FileHelper.Result result = bCopy ? FileHelper.copy(srcFile, cloudLogFileApp.getFile()) : FileHelper.move(srcFile, cloudLogFileApp.getFile());

                // A failed copy or move is only logged, and the sync requested on completion still
                // runs.
                Log.ve(TAG, result.success(), "registerLogUpload", srcFile, cloudLogFileApp, result);

                return null;
            }

            @Override
            @MainThread
            protected void onComplete(@Nullable Void result) {
                // Requests a sync on every completion, including runs that returned early, so
                // files queued earlier are also picked up.
                syncSoon("registerLogUpload");
            }
        });
    }

    //******************************************************************
    // LogcatFileSaver Listener
    //******************************************************************

    public void startLogcatFileSaverListener() {
        Log.v(TAG, "startLogcatFileSaverListener");
        // Installing this listener replaces any previous one, and stopLogcatFileSaverListener
        // clears it by passing null.
        LogcatFileSaver.setLogcatFileSaverListener(new LogcatFileSaver.LogcatFileSaverListener() {

            @Override
            public void onLogFileComplete(@NonNull File srcFile, @NonNull String tag, @NonNull TimeInstant start, @Nullable Set<String> tags) {
                Log.v(TAG(), "<< LogcatFileSaver onLogFileComplete", srcFile, tag, start);

                // Passes false for bCopy, so each completed logcat file is moved into the upload
                // folder instead of being duplicated.
                registerLogUpload(srcFile, tag, start, tags, false);
            }
        });
    }

    public void stopLogcatFileSaverListener() {
        Log.v(TAG, "stopLogcatFileSaverListener");
        LogcatFileSaver.setLogcatFileSaverListener(null);
    }

    //******************************************************************
    // StdCloudLogSyncManager Implementation
    //******************************************************************

    @Nullable
    @WorkerThread
    @Override
    protected File getReadyToUploadLogsFolder() {
        // The same folder that registerLogUpload writes into, so onSync uploads exactly what
        // registration placed there.
        return StdFileManager.get().getLogFolder(true);
    }

    @Override
    @NonNull
    protected String getUploadUrlStr(@NonNull CloudId cloudId, @NonNull File fileToUpload) {
        // The URL depends only on the server type and the user cloud id, so every file goes to the
        // same endpoint.
        return CloudServerType.getLogUploadUrl(0, cloudId.getCloudServerType(), cloudId.getUserCloudId()).getUrlStr();
    }


    @Override
    protected boolean onFileUploadMultipartUtility(@NonNull MultipartUtility multipartUtility, @NonNull File logFile) throws IOException {
        Context context = getContext();

        final String appCodeName = StdDeviceIdManager.get().getAppCodeName();
        final String appVersionName = AppEnv.getVersionName(context);
        final String appBuildVersion = String.valueOf(AppEnv.getVersionCode(context));

        multipartUtility.addStringBody("app_name", appCodeName);
        multipartUtility.addStringBody("app_version", appVersionName);
        multipartUtility.addStringBody("build_version", appBuildVersion);

        // The current log level is sent as a name through getLogLevel. For example,
        // android.util.Log.WARN is sent as "Warning", and any unknown level as "Error".
        multipartUtility.addStringBody("log_level", getLogLevel(Log.getLogLevel()));

        // If the file cannot be read as a CloudLogFileApp, the upload still goes ahead, using the
        // file name as the description and sending no time fields.
        CloudLogFileApp cloudLogFileApp = CloudLogFileApp.fromFile(logFile);
        if (cloudLogFileApp != null) {
            multipartUtility.addStringBody("description", cloudLogFileApp.getDescription());
            multipartUtility.addStringBody("start_time", cloudLogFileApp.getStartTimeString());

            String endTimeString = cloudLogFileApp.getEndTimeString();
            if (endTimeString != null) {
                multipartUtility.addStringBody("end_time", endTimeString);
            }
        } else {
            Log.e(TAG, "onFileUploadMultipartUtility no a CloudLogFileApp");
            multipartUtility.addStringBody("description", logFile.getName());
        }

        // Always returns false. The base class calls this method from onMultipartUtility and
        // ignores the return value.
        return false;
    }

    //******************************************************************
    // Lifecycle
    //******************************************************************

    @Override
    @MainThread
    protected void onStart() {
        Log.v(TAG(), "onStart");

        // The base lifecycle starts first, and only then is the LogcatFileSaver listener attached
        // to feed it.
        super.onStart();

        startLogcatFileSaverListener();
    }

    @Override
    @MainThread
    protected void onStop() {
        Log.v(TAG(), "onStop");

        // The base class stops first, and the listener is cleared afterward.
        super.onStop();

        stopLogcatFileSaverListener();
    }

    //******************************************************************
    // Singleton
    //******************************************************************

    private static StdCloudLogSyncManagerApp sInstance;

    @MainThread
    public static synchronized StdCloudLogSyncManagerApp get() {
        // get and opt share sInstance, so whichever call first resolves the manager caches it for
        // both.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudLogSyncManagerApp.class);
        }
        return sInstance;
    }

    @MainThread
    public static synchronized StdCloudLogSyncManagerApp opt() {
        if (sInstance == null) {
            // optManager may yield null. In that case nothing is cached, and the next get or opt
            // call tries again.
            sInstance = StdApp.optManager(StdCloudLogSyncManagerApp.class);
        }
        return sInstance;
    }

    @Override
    @NonNull
    protected String TAG() {
        // Returned for the base class's logging, so its messages carry this subclass's tag.
        return TAG;
    }
}
