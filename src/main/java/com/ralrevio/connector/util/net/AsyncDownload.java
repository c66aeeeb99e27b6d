/*
 * Gives subclasses a one-shot background download. begin checks the URL, claims the single start
 * through an atomic flag and runs runDownload on a fresh thread, handing it the cancel flag that
 * cancel sets. Subclasses do their blocking work in runDownload and hand results back with
 * postToMain, which queues them on a handler bound to the main looper.
 */
package com.ralrevio.connector.util.net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A download that runs on its own thread once {@link #begin()} is called and reports back on the
 * main thread. It runs once; {@link #cancel()} stops it.
 */
public abstract class AsyncDownload {

    /**
     * Why a download failed.
     */
    public enum AsyncDownloadError {
        /** The server could not be reached. */
        CONNECTION_ERROR,
        /** The server did not answer in time. */
        CONNECTION_TIMEOUT,
        /** The server answered with an error. */
        SERVER_ERROR,
        /** {@link #cancel()} was called. */
        CANCELLED
    }

    /**
     * Whether a download could start.
     */
    public enum BeginResult {
        SUCCESS,
        ALREADY_STARTED,
        INVALID_URL;

        public boolean success() {
            return this == SUCCESS;
        }
    }

    private static final String TAG = "AsyncDownload";

    private final String mUrl;

    /**
     * Flips to true once per instance, on the first begin that passes the URL check; it never goes
     * back, so a finished download cannot be started again.
     */
    private final AtomicBoolean mStarted = new AtomicBoolean(false);

    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    /**
     * Bound to the main looper at construction, so postToMain reaches the main thread whichever
     * thread calls it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected AsyncDownload(@NonNull String url) {
        mUrl = url;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    /**
     * Starts the download on a new thread.
     */
    @NonNull
    public BeginResult begin() {
        // The URL is parsed before the start flag is claimed, so a bad URL returns INVALID_URL
        // without marking the download as started.
        try {
            new URL(mUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "begin invalid url", mUrl);
            return BeginResult.INVALID_URL;
        }
        // compareAndSet lets only one caller win even if begin is called from several threads at
        // once; every later call gets ALREADY_STARTED.
        if (!mStarted.compareAndSet(false, true)) {
            return BeginResult.ALREADY_STARTED;
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(mCancelled);
            }
        }, TAG + " " + mUrl);
        thread.start();
        return BeginResult.SUCCESS;
    }

    /**
     * Stops the download; the observer then hears {@link AsyncDownloadError#CANCELLED}.
     */
    public void cancel() {
        // Only sets the flag; runDownload must poll it, and a cancel made before begin is seen as
        // soon as the thread starts.
        mCancelled.set(true);
    }

    /**
     * Runs the download, on the download thread.
     *
     * @param cancelled becomes true when the download is to stop
     */
    protected abstract void runDownload(@NonNull AtomicBoolean cancelled);

    /**
     * Runs r on the main thread.
     */
    protected void postToMain(@NonNull Runnable r) {
        mMainHandler.post(r);
    }
}
