/*
 * Builds the registration body from the stored app token, the app's code name and version, and the
 * phone's OS level and model, then posts it with save. The cloud's reply is wrapped in a new
 * CloudApp whose fields drive the profile and the log level. The instance registered in the
 * current run is held by StdCloudAppSyncManager and reached through getCurrent. Both getters fall
 * back to the local value, so a reply missing a field leaves that setting as it is.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONObject;

/**
 * This app installation as registered with the cloud (one per app token and user). The cloud's
 * answer carries the app profile and log level the installation should use.
 */
public class CloudApp extends CloudObject {

    private static final String TAG = "CloudApp";

    private CloudApp(@NonNull CloudId cloudId) {
        super(cloudId);
    }

    private CloudApp(@NonNull CloudId cloudId, @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    /**
     * Describes this installation for registration.
     *
     * @return null when the installation has no app token yet.
     */
    @Nullable
    public static CloudApp create(@NonNull Context context, @NonNull CloudId cloudId) {
        final StdDeviceIdManager deviceIdManager = StdDeviceIdManager.get();
        final String appToken = deviceIdManager.getAppToken();
        // Without a token the registration cannot name the installation, so nothing is built.
        if (appToken == null) {
            Log.e(TAG, "create no appToken");
            return null;
        }

        final CloudApp cloudApp = new CloudApp(cloudId);
        cloudApp.put("app_token", appToken);
        cloudApp.put("app_name", deviceIdManager.getAppCodeName());
        cloudApp.put("app_version", AppEnv.getVersionName(context));
        // Version code and SDK level are sent as strings; for example, a level of 33 becomes "33".
        cloudApp.put("build_version", String.valueOf(AppEnv.getVersionCode(context)));
        cloudApp.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        cloudApp.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        return cloudApp;
    }

    /**
     * @return the installation registered in this run, or null before its registration answer.
     */
    @Nullable
    public static CloudApp getCurrent() {
        // opt returns null when no sync manager exists, which also yields null here.
        final StdCloudAppSyncManager manager = StdCloudAppSyncManager.opt();
        return manager != null ? manager.getCloudApp() : null;
    }

    /**
     * @return the CruxAppProfileType the cloud gives this installation; the current profile when
     * the answer has none.
     */
    public int getAppProfile() {
        return getInteger("app_profile", StdCfgManager.get().getAppProfile(null));
    }

    /**
     * @return the log level the cloud asks for; the current level when the answer has none.
     */
    public int getLogLevel() {
        return getInteger("log_level", Log.getLogLevel());
    }

    /**
     * Registers (POSTs) the installation; the callback gets the registered installation, or null
     * on failure.
     */
    public void save(@Nullable final CloudObjectCallback<CloudApp> callback) {
        final CloudId cloudId = getCloudId();
        final CloudUrl url = CloudServerType.getAppsUrl(cloudId.getCloudServerType());
        // Method 1 is the same code CloudLiveTrackSession.sendPost uses; the body nests this
        // object's JSON under "app".
        final CloudRequest request = new CloudRequest(url, 1, getAccessToken(), TAG);
        request.set("app", getJson());

        Log.v(TAG, ">> CloudRequest executeAsync in save");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Set in onPreComplete from the reply and handed unchanged to onComplete; it stays
            // null when the request fails or the reply has no JSON object.
            private CloudApp cloudApp;

            @Override
            public void onPreComplete(@NonNull NetResult netResult) {
                final JSONObject json = netResult.getJSONObject();
                if (netResult.success() && (json != null)) {
                    cloudApp = new CloudApp(cloudId, json);
                }
                if (callback != null) {
                    callback.onPreComplete(netResult, cloudApp);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest executeAsync in save", netResult);
                if (callback != null) {
                    callback.onComplete(netResult, cloudApp);
                }
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudApp [" + getObjectCloudId() + "]";
    }
}
