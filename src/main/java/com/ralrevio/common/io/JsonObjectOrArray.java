/*
 * Parses response text into whichever of a JSON object or a JSON array it holds, keeping exactly
 * one of the two fields set. create is the only way to get an instance, and it returns null for
 * anything else.
 */
package com.ralrevio.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A parsed JSON body, which is either an object or an array.
 */
public class JsonObjectOrArray {

    @Nullable
    private final JSONObject mObject;

    @Nullable
    private final JSONArray mArray;

    /**
     * Private so that only create builds instances, which always sets one field and leaves the
     * other null.
     */
    private JsonObjectOrArray(@Nullable JSONObject object, @Nullable JSONArray array) {
        mObject = object;
        mArray = array;
    }

    /**
     * @return the parsed object or array, or null when str is null, empty or not a JSON object or
     *         array
     */
    @Nullable
    public static JsonObjectOrArray create(@Nullable String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            Object value = new JSONTokener(str).nextValue();
            // A scalar top-level value such as 42 or "text" passes the tokenizer but matches
            // neither branch, so it also ends at the null return below.
            if (value instanceof JSONObject) {
                return new JsonObjectOrArray((JSONObject) value, null);
            } else if (value instanceof JSONArray) {
                return new JsonObjectOrArray(null, (JSONArray) value);
            }
        } catch (JSONException e) {
            // not JSON
        }
        return null;
    }

    /**
     * @return the object, or null when this is an array
     */
    @Nullable
    public JSONObject getJSONObject() {
        return mObject;
    }

    /**
     * @return the array, or null when this is an object
     */
    @Nullable
    public JSONArray getJSONArray() {
        return mArray;
    }

    @NonNull
    @Override
    public String toString() {
        // mArray is never null when mObject is, so this prints the array.
        return mObject != null ? mObject.toString() : String.valueOf(mArray);
    }
}
