/*
 * Plugs Downloader into AsyncDownload. On the download thread it runs downloadSync into the target
 * file and relays each progress change to the observer through postToMain. It then posts exactly
 * one final call, either onDownloadComplete or onDownloadFailed. All posts go through one
 * main-thread handler in order, so every progress call reaches the observer before the final one.
 */
package com.ralrevio.connector.util.net;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a URL to a file in the background, reporting progress, completion or failure to an
 * {@link Observer} on the main thread. The file appears only once complete.
 */
public class AsyncFileDownload extends AsyncDownload {

    public interface Observer {

        /**
         * @param percent 0 to 100
         */
        public void onDownloadProgressChanged(AsyncFileDownload download, int percent);

        public void onDownloadComplete(AsyncFileDownload download, File file);

        public void onDownloadFailed(AsyncFileDownload download, AsyncDownloadError error);
    }

    private final File mFile;

    private final Observer mObserver;

    /**
     * @param context the caller's context; the transfer itself needs none of it
     */
    public AsyncFileDownload(@NonNull String url, @NonNull File file, @NonNull Context context, @NonNull Observer observer) {
        super(url);
        mFile = file;
        mObserver = observer;
    }

    @Override
    protected void runDownload(@NonNull AtomicBoolean cancelled) {
        // Blocks this download thread until the transfer ends; the shared cancelled flag lets
        // cancel stop the read loop between buffers.
        final Downloader.DownloadResult result = Downloader.downloadSync(getUrl(), mFile, cancelled,
                new Downloader.DownloadCallback() {
                    @Override
                    protected void onProgress(final int percent) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                mObserver.onDownloadProgressChanged(AsyncFileDownload.this, percent);
                            }
                        });
                    }
                });

        // null stands for success; the variable is final so the posted Runnable can capture it.
        final AsyncDownloadError error;
        // A set cancel flag takes precedence over the result, so once cancel was called the
        // observer hears CANCELLED whatever downloadSync returned.
        if (cancelled.get()) {
            error = AsyncDownloadError.CANCELLED;
        } else if (result.success()) {
            error = null;
        } else {
            error = toError(result);
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mObserver.onDownloadComplete(AsyncFileDownload.this, mFile);
                } else {
                    mObserver.onDownloadFailed(AsyncFileDownload.this, error);
                }
            }
        });
    }

    /**
     * Maps a failed download to the error reported: an answer other than 2xx is a server error, a
     * timeout a connection timeout, anything else a connection error.
     */
    static AsyncDownloadError toError(Downloader.DownloadResult result) {
        // Result types 8 (cancelled) and 5 (response other than 2xx) follow DownloadResult's
        // codes. Any other failure, such as 4 for an I/O error, becomes a timeout or a connection
        // error depending on isTimeout, which only the SocketTimeoutException path sets.
        switch (result.getResultType()) {
            case 8:
                return AsyncDownloadError.CANCELLED;
            case 5:
                return AsyncDownloadError.SERVER_ERROR;
            default:
                return result.isTimeout() ? AsyncDownloadError.CONNECTION_TIMEOUT : AsyncDownloadError.CONNECTION_ERROR;
        }
    }

    @Override
    public String toString() {
        return "AsyncFileDownload [" + getUrl() + " > " + mFile + "]";
    }
}
