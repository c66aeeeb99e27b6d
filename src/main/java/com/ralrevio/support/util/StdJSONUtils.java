/*
 * Opens a named asset through the context's AssetManager and hands the stream to JsonHelper to
 * parse into a JSONObject, logging and returning null if the open fails or the parse gives
 * nothing.
 */
package com.ralrevio.support.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * JSON helpers.
 */
public class StdJSONUtils {

    private static final String TAG = "StdJSONUtils";

    /**
     * Reads a JSON object from a file in the app's assets.
     *
     * @return null when the asset is missing, unreadable or not a JSON object.
     */
    @Nullable
    public static JSONObject loadJSONFromAsset(Context context, String assetFileName) {
        final InputStream inputStream;
        try {
            // Only the open is guarded here; a null result from fromStream is logged with the same
            // message whatever caused it.
            inputStream = context.getAssets().open(assetFileName);
        } catch (IOException e) {
            Log.e(TAG, "loadJSONFromAsset IOException", assetFileName, e);
            return null;
        }
        // fromStream reads the stream to its end and closes it
        final JSONObject json = JsonHelper.fromStream(inputStream);
        if (json == null) {
            Log.e(TAG, "loadJSONFromAsset not a JSON object", assetFileName);
        }
        return json;
    }
}
