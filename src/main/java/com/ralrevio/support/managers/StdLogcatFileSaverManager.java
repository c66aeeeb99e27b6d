/*
 * Manager that, once started, writes logcat output to files through LogcatFileSaver and listens
 * for a ROTATE broadcast that restarts the current log file. onStart begins file logging and then
 * starts the receiver; onStop ends logging and then stops the receiver. The constructor's prefix
 * becomes the file name prefix given to LogcatFileSaver.start, and get() returns the instance
 * StdApp holds, cached after the first non-null lookup.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;

public class StdLogcatFileSaverManager extends StdManager {

    private static final String TAG = "StdLogcatFileSaverManager";

    private final String mLogFilenamePrefix;

    private static StdLogcatFileSaverManager sInstance;

    /**
     * Its filter lists only ROTATE, so the default branch only logs an unexpected action. A
     * rotation from here uses no name overrides and turns codec logging off.
     */
    public final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        public static final String PREFIX = "com.ralrevio.support.managers.StdLogcatFileSaverManager.";
        public static final String ROTATE = PREFIX + "ROTATE";

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case ROTATE:
                    rotateLogFile(null, null, false);
                    break;
                default:
                    Log.e(TAG, "onReceive FAILED", action);
            }
        }

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(ROTATE);
        }
    };

    public StdLogcatFileSaverManager(Context context, String logFilenamePrefix) {
        super(context);
        mLogFilenamePrefix = logFilenamePrefix;
    }

    /**
     * Restarts LogcatFileSaver with the given overrides; null passes none. The arguments reach
     * restart as name override, codec flag, then postfix override, an order that differs from this
     * method's parameters.
     */
    public void rotateLogFile(String logFilenameOverride, String logFilenamePostFixOverride,
                              boolean codecLoggingEnabled) {
        Log.v(TAG, "rotateLogFile",
                logFilenameOverride,
                logFilenamePostFixOverride,
                codecLoggingEnabled);
        LogcatFileSaver.restart(
                logFilenameOverride,
                codecLoggingEnabled,
                logFilenamePostFixOverride,
                false);
    }

    public void startLoggingToFile() {
        Log.v(TAG, "startLoggingToFile");

        // Both the public and the unlocked log folder are required; if either is null, logging
        // does not start and only an error is logged.
        StdFileManager fileManager = StdFileManager.get();
        File publicLogFolder = fileManager.getLogFolder(false);
        File unlockedLogFolder = fileManager.getLogFolder(true);
        if ((publicLogFolder == null) || (unlockedLogFolder == null)) {
            Log.e(TAG, "onStart FS error");
            return;
        }

        // Passes both folders, the prefix, two nulls and a fixed 20; the boolean result is only
        // logged.
        boolean startSuccess = LogcatFileSaver.start(publicLogFolder,
                unlockedLogFolder,
                mLogFilenamePrefix,
                null, null,
                20);
        Log.ie(TAG, startSuccess, "onStart LogcatFileSaver.start()", ToString.ok(startSuccess));
    }

    public void stopLoggingToFile() {
        Log.v(TAG, "stopLoggingToFile");
        LogcatFileSaver.stop();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        startLoggingToFile();
        Context context = getContext();
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        stopLoggingToFile();
        mTestReceiver.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public synchronized static StdLogcatFileSaverManager get() {
        // If StdApp returns null, sInstance stays null and the next call asks again.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdLogcatFileSaverManager.class);
        return sInstance;
    }
}
