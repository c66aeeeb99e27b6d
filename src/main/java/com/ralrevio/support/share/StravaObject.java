/*
 * Gives Strava API objects typed, null-tolerant getters over their JSON, plus a helper to fetch
 * one object. fetchJSONObjectSync runs a StravaGetJSONTask and accepts only 2xx answers.
 * Subclasses are built from the returned JSONObject and read their fields through the query
 * methods, most of which delegate to JsonHelper with getRaw().
 */
package com.ralrevio.support.share;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;

import org.json.JSONObject;

import java.util.Date;

/**
 * A read-only object of the Strava API, backed by its JSON. Values are looked up by path, with ':'
 * between the keys of nested objects ("map:id" is the id of the "map" object). Absent or
 * mistyped values read as null, or as the given default.
 */
public abstract class StravaObject extends JsonObject {

    private static final String TAG = "StravaObject";

    protected StravaObject(@NonNull JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * GETs a Strava API object with the athlete's access token.
     *
     * @return the object, or null when the request failed or did not answer with an object
     */
    @WorkerThread
    @Nullable
    protected static JSONObject fetchJSONObjectSync(@NonNull String url, @NonNull String accessToken) {
        final Pair<Integer, JsonObjectOrArray> rsp = new StravaGetJSONTask(url, accessToken).fetchSync();
        // A status of -1 (no response) fails the range test like any other non-2xx code. rsp.first
        // is boxed, so it is null-checked before the comparisons. A 2xx answer with no parsed body
        // still gives null.
        if (rsp.first == null || rsp.first < 200 || rsp.first >= 300) {
            Log.e(TAG, "fetchJSONObjectSync FAILED", rsp.first);
            return null;
        }
        return (rsp.second != null) ? rsp.second.getJSONObject() : null;
    }

    @Nullable
    protected Boolean queryBool(@NonNull String path) {
        // Accepts a JSON boolean, or the strings "true" and "false" in any case, so "TRUE" reads
        // as true. Other strings, numbers and absent paths give null.
        final Object value = JsonHelper.query(getRaw(), path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            final String str = (String) value;
            if (str.equalsIgnoreCase("true")) return true;
            if (str.equalsIgnoreCase("false")) return false;
        }
        return null;
    }

    protected boolean queryBool(@NonNull String path, boolean defaultValue) {
        return JsonHelper.queryBool(getRaw(), path, defaultValue);
    }

    @Nullable
    protected Double queryDouble(@NonNull String path) {
        return JsonHelper.queryDouble(getRaw(), path);
    }

    protected double queryDouble(@NonNull String path, double defaultValue) {
        return JsonHelper.queryDouble(getRaw(), path, defaultValue);
    }

    @Nullable
    protected Integer queryInt(@NonNull String path) {
        return JsonHelper.queryInt(getRaw(), path);
    }

    protected int queryInt(@NonNull String path, int defaultValue) {
        // The int and long defaults are built on the nullable getters here, so any value
        // JsonHelper cannot read as that type falls back to the default. The bool and double
        // defaults are left to JsonHelper.
        final Integer value = queryInt(path);
        return value != null ? value : defaultValue;
    }

    @Nullable
    protected Long queryLong(@NonNull String path) {
        return JsonHelper.queryLong(getRaw(), path);
    }

    protected long queryLong(@NonNull String path, long defaultValue) {
        final Long value = queryLong(path);
        return value != null ? value : defaultValue;
    }

    @Nullable
    protected Number queryNumber(@NonNull String path) {
        return JsonHelper.queryNumber(getRaw(), path);
    }

    @Nullable
    protected String queryString(@NonNull String path, @Nullable String defaultValue) {
        // The one-argument queryString is inherited. Only a missing or unreadable value takes the
        // default, which may itself be null.
        final String value = queryString(path);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the ISO 8601 date-time at path (as the API gives them, e.g. "2018-02-16T14:52:54Z")
     */
    @Nullable
    protected TimeInstant queryTimeInstant(@NonNull String path) {
        // A missing or unparsable date gives null instead of a TimeInstant.
        final Date date = JsonHelper.queryISO8601Date(getRaw(), path);
        return date != null ? TimeInstant.fromDate(date) : null;
    }
}
