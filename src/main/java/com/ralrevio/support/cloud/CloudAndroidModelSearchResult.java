/*
 * create() builds an instance whose JSON holds only the device fields, and get() sends that JSON
 * wrapped under "android_model". The response JSON is parsed into a new instance and passed to the
 * callback. The original instance is used only as the request body and is never updated.
 */
package com.ralrevio.support.cloud;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts this device's Android model (manufacturer, model, SDK level) to the Cloud's android
 * model searches URL and returns the search result.
 */
public class CloudAndroidModelSearchResult extends CloudObject {

    private static final String TAG = "CloudAndroidModelSearchResult";

    protected CloudAndroidModelSearchResult(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(cloudId, json);
    }

    public void get(@Nullable final CloudObjectCallback<CloudAndroidModelSearchResult> callback) {
        final CloudId cloudId = getCloudId();
        final int cloudServerType = cloudId.getCloudServerType();

        final CloudUrl url = CloudServerType.getAndroidModelSearchesUrl(cloudServerType);
        final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        JsonObject body = new JsonObject();
        body.put("android_model", getJson());
        request.set(body.getRaw());

        Log.v(TAG, ">> CloudRequest POST in generate");
        request.executeAsync(new NetResult.NetResultCallback() {
            // Set in onPreComplete() and reused in onComplete(), so both callbacks see the same
            // instance. It stays null when the request failed or returned no JSON object.
            private CloudAndroidModelSearchResult cloudAndroidModelSearchResult;

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                JSONObject json = result.getJSONObject();
                // A successful status without a JSON object body still counts as a failure and
                // gives the callback null.
                boolean success = (result.success() && (json != null));
                Log.ve(TAG, success, "<< CloudRequest POST onPreComplete in get", result);
                if (success) {
                    cloudAndroidModelSearchResult = new CloudAndroidModelSearchResult(cloudId, json);
                    if (callback != null) callback.onPreComplete(result, cloudAndroidModelSearchResult);
                } else {
                    if (callback != null) callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                Log.ve(TAG, result.success(), "<< CloudRequest POST onComplete in get", result);
                if (callback != null) callback.onComplete(result, cloudAndroidModelSearchResult);
            }
        });
    }

    /**
     * Returns null only if building the JSON throws. The result carries no server data; get()
     * delivers the server's answer as a separate instance.
     */
    public static CloudAndroidModelSearchResult create(@NonNull CloudId cloudId) {
        try {
            JSONObject json = new JSONObject();
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("android_sdk", Build.VERSION.SDK_INT);
            return new CloudAndroidModelSearchResult(cloudId, json);
        } catch (JSONException e) {
            Log.e(TAG, "create JSONException", e);
            e.printStackTrace();
            return null;
        }
    }
}
