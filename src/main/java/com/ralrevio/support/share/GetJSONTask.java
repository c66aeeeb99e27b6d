/*
 * Performs a blocking HTTP GET and returns the connection and the parsed JSON body together as a
 * Pair. fetchSync opens the connection through HttpURLConnectionFactory. It lets
 * onCustomizeConnection set headers and timeouts before connecting, then reads either the error
 * stream or the normal stream, depending on the status, and hands it to parse.
 */
package com.ralrevio.support.share;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of a JSON document. The body is parsed whatever the status code (an error status often
 * carries a JSON error body), so callers read the status from the returned connection.
 */
public class GetJSONTask {

    private static final String TAG = "GetJSONTask";

    /** Connect and read timeout. */
    private static final int TIMEOUT_MS = 30000;

    @NonNull
    private final String mUrl;

    public GetJSONTask(@NonNull String url) {
        mUrl = url;
    }

    /**
     * Sets the request headers; subclasses add theirs (authorisation) after calling this.
     */
    protected void onCustomizeConnection(@NonNull HttpURLConnection connection) {
        connection.setRequestProperty("Accept", "application/json");
        // Without these, HttpURLConnection's default of no timeout would let a stalled server
        // block the worker thread indefinitely.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
    }

    /**
     * Blocks until the response is read.
     *
     * @return the connection (null when none could be made, e.g. a malformed URL or no network)
     *         and the parsed body (null when there is none or it is not JSON)
     */
    @WorkerThread
    @NonNull
    public Pair<HttpURLConnection, JsonObjectOrArray> fetchSync() {
        HttpURLConnection connection;
        try {
            connection = HttpURLConnectionFactory.create(new URL(mUrl), "GET");
            // Must run before connect(), because HttpURLConnection rejects request properties set
            // after connecting.
            onCustomizeConnection(connection);
            connection.connect();
        } catch (IOException e) {
            Log.e(TAG, "fetchSync no connection", e);
            // A pair of two nulls tells the caller no request was made, unlike a non-null
            // connection with a null body.
            return new Pair<>(null, null);
        }

        JsonObjectOrArray json = null;
        try {
            // getResponseCode can throw too. json then stays null, but the connection is still
            // returned.
            final int rspCode = connection.getResponseCode();
            // For status 400 and up, getInputStream throws, so the error stream is read instead.
            // It can be null, and parse turns that into a null body.
            final InputStream in = (rspCode >= 400) ? connection.getErrorStream() : connection.getInputStream();
            json = parse(in);
            Log.v(TAG, "fetchSync", rspCode, (json != null) ? "json" : "no json");
        } catch (IOException e) {
            Log.e(TAG, "fetchSync read failed", e);
        }
        return new Pair<>(connection, json);
    }

    @Nullable
    private static JsonObjectOrArray parse(@Nullable InputStream in) {
        if (in == null) {
            return null;
        }
        // fromStream reads the stream to its end and closes it
        final String body = StreamHelper.fromStream(in);
        return JsonObjectOrArray.create(body);
    }
}
