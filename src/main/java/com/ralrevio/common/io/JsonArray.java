/*
 * Exposes the length, the per-index objects and the text of a JSONArray. The array is kept, not
 * copied, so later changes to the passed JSONArray show through. An index that is out of range or
 * not an object gives null.
 */
package com.ralrevio.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;

/**
 * A wrapper of a JSONArray whose elements are read as JsonObjects.
 */
public class JsonArray {

    @NonNull
    private final JSONArray mRaw;

    public JsonArray(@NonNull JSONArray raw) {
        mRaw = raw;
    }

    public int length() {
        return mRaw.length();
    }

    /**
     * @return the element at index as a JsonObject, or null when it is not an object
     */
    @Nullable
    public JsonObject getJsonObject(int index) {
        return JsonHelper.getJsonObject(mRaw, index);
    }

    @NonNull
    @Override
    public String toString() {
        return mRaw.toString();
    }
}
