/*
 * Wraps an org.json JSONObject so callers get typed values that come back as null or a caller's
 * default instead of throwing. Colon-separated paths through nested objects and arrays are
 * followed by JsonHelper. Writes also go through JsonHelper, so each put or remove reports whether
 * it changed anything. Every method works on the one wrapped mRaw, so changes made through this
 * class, through getRaw or through another wrapper of the same JSONObject are all seen by the
 * others.
 */
package com.ralrevio.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A wrapper of a JSONObject with null-returning getters and change-reporting puts. Paths in the
 * query methods are keys joined by ':' where a number indexes an array, as in JsonHelper.query.
 */
public class JsonObject {

    /**
     * Thrown when JSON lacks data a parser requires.
     */
    public static class MissingJsonObjectDataException extends Exception {
        public MissingJsonObjectDataException(String missing) {
            super("Missing JSON data: " + missing);
        }
    }

    /**
     * Stored as given by the constructor, so the wrapper and whoever built it share the same
     * members.
     */
    @NonNull
    private final JSONObject mRaw;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(@NonNull JSONObject raw) {
        mRaw = raw;
    }

    /**
     * The wrapped object itself (not a copy).
     */
    @NonNull
    public JSONObject getRaw() {
        return mRaw;
    }

    //
    // Getters
    //

    /**
     * @return the value as an int, or null when absent or not a number
     */
    @Nullable
    public Integer getInteger(@NonNull String key) {
        // opt returns JSONObject.NULL for a JSON null and the raw value otherwise, so a null, a
        // string such as "5" or a boolean all fail the Number test and give null. intValue
        // truncates toward zero, so 3.9 reads as 3 and -3.9 as -3.
        Object value = mRaw.opt(key);
        return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    /**
     * A key holding 0 returns 0, not the default: the default is used only when getInteger gives
     * null.
     */
    public int getInteger(@NonNull String key, int defaultValue) {
        Integer value = getInteger(key);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public Double getDouble(@NonNull String key) {
        Object value = mRaw.opt(key);
        return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    public double getDouble(@NonNull String key, double defaultValue) {
        Double value = getDouble(key);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the string, or null when absent, JSON null or not a string
     */
    @Nullable
    public String getString(@NonNull String key) {
        Object value = mRaw.opt(key);
        // A stored number is not turned into text: {"id": 5} gives null here.
        return (value instanceof String) ? (String) value : null;
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        // Only a real JSON boolean counts; the string "true" or the number 1 gives the default.
        Object value = mRaw.opt(key);
        return (value instanceof Boolean) ? (Boolean) value : defaultValue;
    }

    //
    // Queries
    //

    @Nullable
    public String queryString(@NonNull String path) {
        return JsonHelper.queryString(mRaw, path);
    }

    @Nullable
    public JSONObject queryJSONObject(@NonNull String path) {
        // A path that resolves to another kind of value, such as a string, gives null here just as
        // a missing path does.
        Object value = JsonHelper.query(mRaw, path);
        return (value instanceof JSONObject) ? (JSONObject) value : null;
    }

    @Nullable
    public JsonObject queryJsonObject(@NonNull String path) {
        JSONObject value = queryJSONObject(path);
        // The new wrapper holds the JSONObject the query returned, so puts through it change that
        // object.
        return value != null ? new JsonObject(value) : null;
    }

    @Nullable
    public JSONArray queryJSONArray(@NonNull String path) {
        Object value = JsonHelper.query(mRaw, path);
        return (value instanceof JSONArray) ? (JSONArray) value : null;
    }

    @Nullable
    public JsonArray queryJsonArray(@NonNull String path) {
        JSONArray value = queryJSONArray(path);
        return value != null ? new JsonArray(value) : null;
    }

    //
    // Setters
    //

    /**
     * Sets key to value (null removes it).
     *
     * @return true if that changed the object
     */
    public boolean put(@NonNull String key, @Nullable Object value) {
        return JsonHelper.put(mRaw, key, value);
    }

    /**
     * Sets key to the instant as an ISO 8601 UTC string, e.g. "2020-01-31T12:00:00.000Z" (null
     * removes it).
     *
     * @return true if that changed the object
     */
    public boolean put(@NonNull String key, @Nullable TimeInstant value) {
        if (value == null) {
            return JsonHelper.put(mRaw, key, null);
        }
        // A new SimpleDateFormat per call, because that class keeps internal state and is not safe
        // to share across threads; Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone the literal 'Z' suffix would follow a local clock reading.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return JsonHelper.put(mRaw, key, value.format(format));
    }

    /**
     * @return true if key was there
     */
    public boolean remove(@NonNull String key) {
        return JsonHelper.remove(mRaw, key);
    }

    @NonNull
    @Override
    public String toString() {
        return mRaw.toString();
    }
}
