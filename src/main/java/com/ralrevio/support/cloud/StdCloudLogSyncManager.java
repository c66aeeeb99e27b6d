package com.ralrevio.support.cloud;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * StdCloudLogSyncManager
 * Uploads the logs in getReadyToUploadLogsFolder() to the cloud.
 */
public abstract class StdCloudLogSyncManager extends StdCloudSyncManager {

    protected StdCloudLogSyncManager(@NonNull Context context, @NonNull String rootTag) {
        super(context, rootTag);
    }

    //******************************************************************
    // StdCloudSyncManager Implementation
    //******************************************************************

    @Override
    @Nullable
    @WorkerThread
    protected Object onSync(@NonNull final String trigger) {
        // Every step needs a signed-in cloud identity, so a sync without one does nothing and the
        // logs stay queued.
        final CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG(), "onSync no cloudId");
            return null;
        }
        if (AppEnv.isDebug(getContext())) {
            int cloudServerType = cloudId.getCloudServerType();
            // Debug builds skip uploads to server type 0 unless the named config file exists on
            // the SD card.
            if (cloudServerType == 0 && !StdFileManager.isSdCfgFileExists("cfg_StdCloudLogSyncManager_LogUploadEnabledForDebug")) {
                // Debug builds do not upload logs to server type 0 unless explicitly configured
                Log.v(TAG(), "onSync disabled for DEBUG builds for", CloudServerType.toString(cloudServerType));
                return null;
            }
        }
        if (!NetworkChecker.isNetworkAvailable(getContext(), true)) {
            // Logs are only uploaded over WiFi
            Log.v(TAG(), "onSync no wifi");
            return null;
        }
        // Returns null when the subclass has no usable folder, and nothing is uploaded.
        final File readyToUploadLogsFolder = getReadyToUploadLogsFolder();
        if (readyToUploadLogsFolder == null) {
            Log.e(TAG(), "onSync no readyToUploadLogsFolder");
            return null;
        }

        // (1) Process the sub folders (log files) in the readyToUploadLogsFolder folder
        Log.v(TAG(), "onSync processing sub folders");
        // Step 1 must run before step 2. It turns each first-level subfolder into a sibling .gz
        // file, which the file pass below then uploads in the same sync.
        FileHelper.listFilesRecursive(readyToUploadLogsFolder, 1, new FileHelper.ListFilesRecursiveListener() {

            @Override
            @WorkerThread
            public void onDir(@NonNull File logFolder) {
                Log.v(TAG(), "onSync zipping folder", logFolder);

                File logZipFile = new File(logFolder.getPath() + ".gz");
                int nFilesZipped = ZipHelper.zipFolder(logFolder, logZipFile, false);
                boolean zipped = nFilesZipped > 0;
                Log.ve(TAG(), zipped, "onSync zipFolder", ToString.ok(zipped), nFilesZipped, logFolder, logZipFile);
                if (!zipped) {
                    // The folder stays for the next sync, and its failed archive is not uploaded.
                    FileHelper.deleteFile(logZipFile);
                    return;
                }

                int nFilesDeleted = FileHelper.deleteFolder(logFolder);
                boolean deleted = nFilesDeleted > 0;
                Log.ve(TAG(), deleted, "onSync deleteFolder", ToString.ok(deleted), nFilesDeleted, logFolder);
            }

            @Override
            public void onFile(@NonNull File logFile) {
            }
        });

        // (2) Process the files (messages) in the readyToUploadLogsFolder folder
        Log.v(TAG(), "onSync processing files");
        FileHelper.listFilesRecursive(readyToUploadLogsFolder, new FileHelper.ListFilesRecursiveListener() {

            @Override
            @WorkerThread
            public void onFile(@NonNull File logFile) {
                boolean ok;
                boolean deleted;

                Log.v(TAG(), "onSync uploading file", logFile);

                // Zip the log file if necessary
                final File tmpZipFile;
                String logFileName = logFile.getName();
                // A file that already ends in .gz is uploaded as is. Any other file is first
                // zipped into a temp file, and the original is kept until the upload outcome is
                // known.
                if (logFileName.endsWith(".gz")) {
                    tmpZipFile = logFile;
                    Log.v(TAG(), "onSync no need to zip");
                } else {
                    tmpZipFile = StdFileManager.get().getTmpFile(logFileName + ".gz");
                    Log.v(TAG(), "onSync zipping...");
                    ok = ZipHelper.zipFiles(new File[]{logFile}, tmpZipFile);
                    Log.ve(TAG(), ok, "onSync zip", ToString.ok(ok));
                    // If zipping fails, the log stays in place and is retried on the next sync.
                    if (!ok) {
                        return;
                    }
                }

                // A null URL means the subclass opted out, and the log file is kept.
                final String uploadUrlStr = getUploadUrlStr(cloudId, logFile);
                if (uploadUrlStr == null) {
                    Log.e(TAG(), "onSync no uploadUrlStr");
                    return;
                }

                NetRequest netRequest = new NetRequest(1, uploadUrlStr, 3, TAG()) {

                    @Override
                    @Nullable
                    protected File getInputFile() {
                        return tmpZipFile;
                    }

                    @Override
                    @Nullable
                    protected String[] getRequestProperties() {
                        return CloudId.getRequestProperties(cloudId.getAccessToken());
                    }

                    @Override
                    protected void onMultipartUtility(@NonNull MultipartUtility multipartUtility) throws IOException {
                        StdCloudLogSyncManager.this.onFileUploadMultipartUtility(multipartUtility, logFile);
                    }
                };

                Log.v(TAG(), "onSync uploading...");
                NetResult result = netRequest.executeSync();
                ok = result.success();
                Log.ve(TAG(), ok, "onSync upload", result);

                // A temp zip is removed whatever the result, while a log that is already a .gz is
                // kept until the outcome is known. Success is taken from the upload, not from this delete.
                deleted = (tmpZipFile == logFile || !tmpZipFile.isFile() || tmpZipFile.delete());
                Log.ve(TAG(), deleted, "onSync tmpZipFile delete", ToString.ok(deleted), tmpZipFile);

                // A 404 is treated as final like a success, so the log is not retried forever. Any
                // other failure keeps the log for the next sync.
                if (ok || result.getHttpRspCode(0) == HttpURLConnection.HTTP_NOT_FOUND) {
                    deleted = (!logFile.isFile() || logFile.delete());
                    Log.ve(TAG(), deleted, "onSync logFile delete", ToString.ok(deleted), logFile);
                }
            }

            @Override
            public void onDir(@NonNull File dir) {
            }
        });

        return null;
    }

    //******************************************************************
    // Interface
    //******************************************************************

    /**
     * Called from onSync when the files in the getReadyToUploadLogsFolder()
     * should be uploaded to getUploadUrlStr(cloudId, logFile)
     *
     * @return a folder where files which should be uploaded will be (but please ensure only one folder deep)
     */
    @Nullable
    @WorkerThread
    protected abstract File getReadyToUploadLogsFolder();

    /**
     * If null is returned - logs will not be uploaded.
     *
     * @param fileToUpload the log file to upload
     * @return the upload url string
     */
    @Nullable
    protected abstract String getUploadUrlStr(@NonNull CloudId cloudId, @NonNull File fileToUpload);

    /**
     * Fill in the appropriate multipart data
     */
    protected abstract boolean onFileUploadMultipartUtility(@NonNull MultipartUtility multipartUtility, @NonNull File logFile) throws IOException;

    //******************************************************************
    // Log.LOG_LEVEL
    //******************************************************************

    @NonNull
    protected static String getLogLevel(int logLevel) {
        // ERROR and any level not listed here are reported as "Error".
        switch (logLevel) {
            case android.util.Log.VERBOSE:
                return "Verbose";
            case android.util.Log.DEBUG:
                return "Debug";
            case android.util.Log.INFO:
                return "Info";
            case android.util.Log.WARN:
                return "Warning";
            case android.util.Log.ERROR:
            default:
                return "Error";
        }
    }
}
