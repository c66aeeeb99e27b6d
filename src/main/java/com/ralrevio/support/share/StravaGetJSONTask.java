/*
 * Wraps a GetJSONTask whose connection carries a Bearer Authorization header. It turns the task's
 * raw connection into a status code and always disconnects it.
 */
package com.ralrevio.support.share;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A GET of the Strava API with the athlete's access token.
 */
class StravaGetJSONTask {

    private static final String TAG = "StravaGetJSONTask";

    @NonNull
    private final GetJSONTask mTask;

    StravaGetJSONTask(@NonNull String url, @NonNull final String accessToken) {
        // Calling super first keeps the base task's own connection settings before the token
        // header is added.
        mTask = new GetJSONTask(url) {
            @Override
            protected void onCustomizeConnection(@NonNull HttpURLConnection connection) {
                super.onCustomizeConnection(connection);
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
        };
    }

    /**
     * @return the status code (-1 when no response was read) and the parsed body (null when none)
     */
    @WorkerThread
    @NonNull
    Pair<Integer, JsonObjectOrArray> fetchSync() {
        final Pair<HttpURLConnection, JsonObjectOrArray> rsp = mTask.fetchSync();
        int rspCode = -1;
        // A null connection leaves the code at -1, and so does a failure to read the code. The
        // finally disconnects in both the success and failure cases. Example: a 401 answer gives
        // (401, the parsed body or null).
        if (rsp.first != null) {
            try {
                rspCode = rsp.first.getResponseCode();
            } catch (IOException e) {
                Log.e(TAG, "fetchSync no response code", e);
            } finally {
                rsp.first.disconnect();
            }
        }
        return new Pair<>(rspCode, rsp.second);
    }
}
