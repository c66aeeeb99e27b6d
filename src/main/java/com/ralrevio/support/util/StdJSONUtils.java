package com.ralrevio.support.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        try (InputStream inputStream = context.getAssets().open(assetFileName)) {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final byte[] chunk = new byte[4096];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "loadJSONFromAsset IOException", assetFileName, e);
            return null;
        } catch (JSONException e) {
            Log.e(TAG, "loadJSONFromAsset JSONException", assetFileName, e);
            return null;
        }
    }
}
