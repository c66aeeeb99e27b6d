/*
 * Carries one request's outcome, all fixed at construction: an int result type from NetResultType,
 * an untyped body, and the HTTP response code and message. The JSON getters accept a body that is
 * a JsonObjectOrArray or a bare JSONObject or JSONArray, and give null for anything else, such as
 * a File. NetResultCallback is how a request hands a NetResult back, first to onPreComplete and
 * then to onComplete. The four shared constants are for outcomes with no body and no response.
 */
package com.ralrevio.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.io.JsonObjectOrArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The outcome of a NetRequest: a NetResultType code, the body (a JsonObjectOrArray for JSON
 * requests, a File for downloads, or null) and the HTTP response code and message when a response
 * came.
 */
public class NetResult {

    /**
     * Result codes.
     */
    public static class NetResultType {
        public static final int SUCCESS = 0;
        public static final int INVALID_JSON = 1;
        public static final int MALFORMED_URL = 2;
        public static final int PROTOCOL_ERROR = 3;
        public static final int IO_ERROR = 4;
        public static final int REQUEST_FAILED = 5;
        public static final int NETWORK_UNAVAILABLE = 6;
        public static final int NOT_LOGGED_IN = 7;
        public static final int CANCELLED = 8;

        /**
         * Names a code for logs; a value outside the table gives, e.g., UNKNOWN_9.
         */
        @NonNull
        public static String toString(int type) {
            switch (type) {
                case SUCCESS:
                    return "SUCCESS";
                case INVALID_JSON:
                    return "INVALID_JSON";
                case MALFORMED_URL:
                    return "MALFORMED_URL";
                case PROTOCOL_ERROR:
                    return "PROTOCOL_ERROR";
                case IO_ERROR:
                    return "IO_ERROR";
                case REQUEST_FAILED:
                    return "REQUEST_FAILED";
                case NETWORK_UNAVAILABLE:
                    return "NETWORK_UNAVAILABLE";
                case NOT_LOGGED_IN:
                    return "NOT_LOGGED_IN";
                case CANCELLED:
                    return "CANCELLED";
            }
            return "UNKNOWN_" + type;
        }
    }

    /**
     * Receives a request's result: onPreComplete on the worker thread right after the request,
     * then onComplete on the main thread.
     */
    public abstract static class NetResultCallback {

        /**
         * Empty by default, so subclasses override it only when they need work done before
         * onComplete.
         */
        public void onPreComplete(@NonNull NetResult netResult) {
        }

        public abstract void onComplete(@NonNull NetResult netResult);
    }

    /**
     * All fields are final, so these shared instances can be handed to any number of callers.
     */
    public static final NetResult SUCCESS = new NetResult(NetResultType.SUCCESS, null, null, null);

    public static final NetResult INVALID_JSON = new NetResult(NetResultType.INVALID_JSON, null, null, null);

    public static final NetResult NETWORK_UNAVAILABLE = new NetResult(NetResultType.NETWORK_UNAVAILABLE, null, null,
            null);

    public static final NetResult NOT_LOGGED_IN = new NetResult(NetResultType.NOT_LOGGED_IN, null, null, null);

    private final int mResultType;

    @Nullable
    private final Object mBody;

    /**
     * Null when no HTTP response arrived, as in the shared constants; getHttpRspCode and
     * isUnauthorized401 test for that.
     */
    @Nullable
    private final Integer mHttpRspCode;

    @Nullable
    private final String mHttpRspMsg;

    public NetResult(int resultType, @Nullable Object body, @Nullable Integer httpRspCode,
            @Nullable String httpRspMsg) {
        mResultType = resultType;
        mBody = body;
        mHttpRspCode = httpRspCode;
        mHttpRspMsg = httpRspMsg;
    }

    public boolean success() {
        // Looks only at the result type, not at the HTTP code.
        return mResultType == NetResultType.SUCCESS;
    }

    public int getResultType() {
        return mResultType;
    }

    /**
     * @return the HTTP response code, or defaultValue when no response came
     */
    public int getHttpRspCode(int defaultValue) {
        // E.g. with defaultValue -1, a result made with no response code gives -1.
        return mHttpRspCode != null ? mHttpRspCode : defaultValue;
    }

    public boolean isUnauthorized401() {
        // The null test comes first because comparing a null Integer with 401 unboxes it and would
        // throw NullPointerException; with a value, == compares the ints, not references.
        return mHttpRspCode != null && mHttpRspCode == 401;
    }

    /**
     * @return the body as a JSON object, or null when it is not one
     */
    @Nullable
    public JSONObject getJSONObject() {
        // A JsonObjectOrArray holding an array gives null here.
        if (mBody instanceof JsonObjectOrArray) {
            return ((JsonObjectOrArray) mBody).getJSONObject();
        }
        return (mBody instanceof JSONObject) ? (JSONObject) mBody : null;
    }

    /**
     * @return the body as a JSON array, or null when it is not one
     */
    @Nullable
    public JSONArray getJSONArray() {
        if (mBody instanceof JsonObjectOrArray) {
            return ((JsonObjectOrArray) mBody).getJSONArray();
        }
        return (mBody instanceof JSONArray) ? (JSONArray) mBody : null;
    }

    @Nullable
    public JsonObject getJsonObject() {
        JSONObject json = getJSONObject();
        return json != null ? new JsonObject(json) : null;
    }

    @NonNull
    @Override
    public String toString() {
        // The body itself is never printed, only a file path or whether a body exists; a missing
        // code or message prints as null, e.g. NetResult [SUCCESS 200 OK body].
        String body = (mBody instanceof File) ? ((File) mBody).getPath() : (mBody != null ? "body" : "no body");
        return "NetResult [" + NetResultType.toString(mResultType) + " " + mHttpRspCode + " " + mHttpRspMsg + " "
                + body + "]";
    }
}
