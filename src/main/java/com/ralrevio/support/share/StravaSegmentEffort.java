/*
 * Wraps a segment effort's JSON. create is the only way to build one, since the constructor is
 * private and throws for JSON without a numeric id.
 */
package com.ralrevio.support.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;

import org.json.JSONObject;

/**
 * One effort on a segment within a Strava activity. Like the other Strava objects it cannot be
 * built without an "id".
 */
public class StravaSegmentEffort extends StravaObject {

    private static final String TAG = "StravaSegmentEffort";

    private StravaSegmentEffort(@NonNull JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
        super(jsonObject);
        // queryNumber reads a missing id and a non-numeric one alike as null, so both are rejected
        // and create returns null.
        if (queryNumber("id") == null) {
            throw new JsonObject.MissingJsonObjectDataException("id");
        }
    }

    /**
     * @return the effort, or null when the JSON has no id
     */
    @Nullable
    public static StravaSegmentEffort create(@NonNull JSONObject jsonObject) {
        try {
            return new StravaSegmentEffort(jsonObject);
        } catch (JsonObject.MissingJsonObjectDataException e) {
            Log.e(TAG, "create", e);
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Both ids are read on each call; a missing segment id prints as null.
        return "StravaSegmentEffort [" + queryNumber("id") + " segment=" + queryNumber("segment:id") + "]";
    }
}
