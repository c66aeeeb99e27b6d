/*
 * Performs a blocking HTTP GET into a file. It configures the connection, lets the callback adjust
 * it and rejects non-2xx answers. It then streams the body into a sibling .tmp file while polling
 * the cancel flag and reporting percent, and finally swaps the temp file into place. Every outcome
 * becomes a DownloadResult whose type code says what happened. Any failure after the body starts
 * removes the temp file, and the connection is disconnected in finally on every path.
 */
package com.ralrevio.connector.util.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.NetResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads a URL to a file with a GET request, on the calling thread. The body goes to a
 * temporary file beside the target, which replaces the target only once the whole body has
 * arrived, so the target is never left half written.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    /**
     * Used for both the connect and the read timeout, so either a slow connect or a read that
     * stalls for 20 seconds ends as a timeout result.
     */
    private static final int TIMEOUT_MS = 20000;

    private static final int BUFFER_SIZE = 8192;

    /**
     * Hooks into a download. Override the ones needed.
     */
    public static abstract class DownloadCallback {

        /**
         * Called before the connection opens, e.g. to set request headers.
         */
        protected void onPreConnect(@NonNull HttpURLConnection connection) {
        }

        /**
         * @param percent 0 to 100, only when the server gives the body's length.
         */
        protected void onProgress(int percent) {
        }
    }

    /**
     * Result of a download: a {@link NetResult} whose body is the downloaded file. The result
     * types are those of NetRequest: 0 success, 2 malformed URL, 3 protocol error, 4 I/O error,
     * 5 response other than 2xx, 8 cancelled.
     */
    public static class DownloadResult extends NetResult {

        private final boolean mTimeout;

        DownloadResult(int resultType, File file, Integer responseCode, String responseMessage, boolean timeout) {
            super(resultType, file, responseCode, responseMessage);
            mTimeout = timeout;
        }

        /**
         * @return true if the I/O error was a connect or read timeout.
         */
        public boolean isTimeout() {
            return mTimeout;
        }
    }

    /**
     * @param cancel   set to true (from any thread) to stop the download; may be null
     * @param callback may be null
     */
    @NonNull
    public static DownloadResult downloadSync(@NonNull String url, @NonNull File file,
                                              @Nullable AtomicBoolean cancel,
                                              @Nullable DownloadCallback callback) {
        Log.v(TAG, "downloadSync", url, file);

        // The temp file sits in the same folder as the target, for example a.fit gets a.fit.tmp,
        // so the final renameTo stays within one folder.
        final File tmpFile = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = HttpURLConnectionFactory.create(new URL(url));
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // Runs before connect so that headers and other request properties set by the callback
            // still take effect.
            if (callback != null) {
                callback.onPreConnect(connection);
            }

            connection.connect();

            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            // Any non-2xx answer stops here, before the temp file or its folder exists, so nothing
            // needs deleting.
            if (responseCode < 200 || responseCode > 299) {
                Log.e(TAG, "downloadSync FAILED", responseCode, responseMessage, url);
                return new DownloadResult(5, null, responseCode, responseMessage, false);
            }

            final File parent = tmpFile.getParentFile();
            // Creates missing parent folders; a failure becomes an IOException and so a type 4
            // result.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create folder " + parent);
            }

            // getContentLength gives -1 when the server sends no length, which turns progress
            // reports off below.
            final long contentLength = connection.getContentLength();
            long received = 0;
            int lastPercent = -1;
            final byte[] buffer = new byte[BUFFER_SIZE];

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    // Checked after each read, so cancel takes effect within one buffer; the
                    // stream is closed before the delete so the temp file is no longer held open.
                    if (cancel != null && cancel.get()) {
                        Log.w(TAG, "downloadSync cancelled", url);
                        out.close();
                        deleteQuietly(tmpFile);
                        return new DownloadResult(8, null, responseCode, responseMessage, false);
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    if (callback != null && contentLength > 0) {
                        // Percent of bytes received, capped at 100 in case the body outgrows the
                        // announced length; for example, 4096 of 10000 bytes gives 40. A report is
                        // made only when the whole percent changes, so one download gives at most
                        // 101 calls.
                        final int percent = (int) Math.min(100, received * 100 / contentLength);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
            }

            // Reached only after the whole body is on disk. The old target is removed first, then
            // the temp file takes its name, and either failure becomes a type 4 result with the
            // temp file deleted.
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!tmpFile.renameTo(file)) {
                throw new IOException("cannot rename " + tmpFile + " to " + file);
            }

            Log.v(TAG, "downloadSync OK", received, "bytes", file);
            return new DownloadResult(0, file, responseCode, responseMessage, false);

        } catch (MalformedURLException e) {
            // new URL throws this before anything is written, so there is no temp file to remove.
            Log.e(TAG, "downloadSync MalformedURLException", url, e);
            return new DownloadResult(2, null, null, null, false);
        } catch (ProtocolException e) {
            Log.e(TAG, "downloadSync ProtocolException", url, e);
            deleteQuietly(tmpFile);
            return new DownloadResult(3, null, null, null, false);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException, like the two exceptions caught above, is a subclass of
            // IOException, so it has to be caught before the general IOException to carry the
            // timeout flag.
            Log.e(TAG, "downloadSync SocketTimeoutException", url, e);
            deleteQuietly(tmpFile);
            return new DownloadResult(4, null, null, null, true);
        } catch (IOException e) {
            Log.e(TAG, "downloadSync IOException", url, e);
            deleteQuietly(tmpFile);
            return new DownloadResult(4, null, null, null, false);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns for a non-2xx answer and for
                // cancel.
                connection.disconnect();
            }
        }
    }

    private static void deleteQuietly(File file) {
        // A failed delete is only logged, so cleanup never replaces the result already chosen.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "deleteQuietly FAILED", file);
        }
    }
}
