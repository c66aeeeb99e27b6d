/*
 * Compares the calling thread's Looper with the main Looper and reports a call made on the main
 * thread, either as an assertion or as a warning in the log.
 */
package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * Checks of the calling thread: work that blocks (database, files, network) belongs on a worker
 * thread, never on the main (UI) thread.
 */
public class ThreadChecker {

    public static boolean isOnMainThread() {
        // Looper.myLooper() is null on a thread without a Looper, so such threads count as
        // workers; only the thread of the main Looper matches.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Asserts (Log.assert_) when called on the main thread.
     */
    public static void assertWorker() {
        if (isOnMainThread()) {
            // The thread name goes into the log so it shows which thread broke the rule.
            Log.assert_("Must not be called on the main thread", Thread.currentThread().getName());
        }
    }

    /**
     * Logs a warning when called on the main thread.
     */
    public static void warnWorker(@NonNull String tag, @NonNull String what) {
        if (isOnMainThread()) {
            Log.w(tag, "warnWorker", what, "called on the main thread");
        }
    }
}
