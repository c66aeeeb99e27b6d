/*
 * Builds a JSON request body in mJson through set and add, and hands it to NetRequest as text from
 * getRequestContent. All writes go through put, which logs and skips a value org.json refuses
 * instead of throwing.
 */
package com.ralrevio.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NetRequest that sends a JSON object body and reads a JSON response. The body is built with
 * set (whole object or one member object) and add (members, at the top or inside a member object).
 */
public class NetRequestJson extends NetRequest {

    private static final String TAG = "NetRequestJson";

    @NonNull
    private JSONObject mJson = new JSONObject();

    public NetRequestJson(@NetRequestMethod.NetRequestMethodEnum int method, @NonNull String url,
            @NonNull String logTag) {
        super(method, url, NetRequestType.REQ_JSON_STR, logTag);
    }

    /**
     * Makes json the whole body.
     */
    public void set(@NonNull JSONObject json) {
        // Not copied: later add calls write into the caller's own object.
        mJson = json;
    }

    /**
     * Sets the body member key to json.
     */
    public void set(@NonNull String key, @NonNull JSONObject json) {
        // The same object is placed in the body, so later changes to json show in it.
        put(mJson, key, json);
    }

    /**
     * Sets the top level body member key.
     */
    public void add(@NonNull String key, @Nullable String value) {
        // A null value is stored as JSON null, giving {"key":null}, not removed.
        put(mJson, key, value);
    }

    /**
     * Sets key in the member object objectName (made when missing):
     * add("user", "email", e) gives {"user":{"email":e}}.
     */
    public void add(@NonNull String objectName, @NonNull String key, @Nullable Object value) {
        // optJSONObject gives null both when objectName is missing and when it holds a non-object,
        // so a string there is replaced by a new empty object.
        JSONObject object = mJson.optJSONObject(objectName);
        if (object == null) {
            object = new JSONObject();
            put(mJson, objectName, object);
        }
        put(object, key, value);
    }

    private static void put(@NonNull JSONObject json, @NonNull String key, @Nullable Object value) {
        try {
            json.put(key, value != null ? value : JSONObject.NULL);
        } catch (JSONException e) {
            // Only NaN or infinite numbers are refused.
            Log.e(TAG, "put", key, value, e);
        }
    }

    @Override
    protected String getRequestContent() {
        // Serialized from mJson as it is at the time of the call, so members added up to then are
        // included.
        return mJson.toString();
    }
}
