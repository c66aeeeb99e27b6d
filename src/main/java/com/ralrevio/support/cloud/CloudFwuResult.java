/*
 * Reports the outcome of a sensor firmware update to the cloud. Both send overloads run the same
 * guards in order: network, current CloudId, current CloudApp, then the sensor's cloud device id.
 * If any is missing they log and return without sending; otherwise they post a
 * firmware_update_result body to the app's firmware update results URL through an AsyncTask that
 * only logs the outcome. The two overloads differ only in how the device id is found: by sensor
 * type alone, or by manufacturer plus a bolt sensor id. fromCruxRnnrFwuResult turns a device-side
 * result code into a value for the firmware_update_result_type argument.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.os.Build;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.database.StdCfgManager;

public class CloudFwuResult extends JsonObject {

    private static final String TAG = "CloudFwuResult";

    public static void send(Context context, int sensorType, int firmwareUpdateResultType, Integer upgradeType) {
        if (!NetworkChecker.isNetworkAvailable(context, false)) {
            Log.v(TAG, "send no network");
            return;
        }

        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return;
        }

        CloudApp cloudApp = CloudApp.getCurrent();

        if (cloudApp == null) {
            Log.v(TAG, "send no cloudApp");
            return;
        }

        // The lookup passes a null manufacturer. A return of -1 means the sensor has no cloud
        // device id, and nothing is sent.
        int deviceCloudId = StdCfgManager.get().getSensorCloudDeviceId(null, sensorType);
        if (deviceCloudId == -1) {
            Log.w(TAG, "send no deviceCloudId");
            return;
        }

        JsonObject js = new JsonObject();
        js.put("app_version", AppEnv.getVersionName(context));
        // os_version is the Android API level as a string, such as "33", while device_id and the
        // result type are sent as numbers. When upgradeType is null the upgrade_type key is left
        // out entirely rather than sent as null.
        js.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        js.put("device_id", deviceCloudId);
        js.put("firmware_update_result_type", firmwareUpdateResultType);
        if (upgradeType != null) {
            js.put("upgrade_type", upgradeType);
        }

        JsonObject fwuResult = new JsonObject();
        fwuResult.put("firmware_update_result", js.getRaw());

        // The URL depends on the current cloud app's id as well as the account's server type.
        CloudUrl cloudUrl = CloudServerType.getAppsFirmwareUpdateResultsUrl(cloudApp.getObjectCloudId(), cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set(fwuResult.getRaw());

        // The request is fully built before it is handed to the task. Its onBackground runs
        // executeSync and its onComplete only logs, so the caller gets no result or callback and a
        // failed send is not retried.
        AsyncTask<CloudRequest, Void, NetResult> sendAsyncTask = new AsyncTask<CloudRequest, Void, NetResult>(TAG, "send") {
            @Override
            protected NetResult onBackground(CloudRequest[] params) {
                return params[0].executeSync();
            }

            @Override
            protected void onComplete(NetResult netResult, boolean wasCancelled) {
                Log.ve(TAG, (netResult != null) && netResult.success(), "send complete netResult=" + netResult);
            }
        };

        sendAsyncTask.start(new CloudRequest[]{cloudRequest});
    }

    public static void send(Context context, String manufacturer, CruxBoltSensorId boltSourceId, int firmwareUpdateResultType, Integer upgradeType) {
        if (!NetworkChecker.isNetworkAvailable(context, false)) {
            Log.v(TAG, "send no network");
            return;
        }

        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return;
        }

        CloudApp cloudApp = CloudApp.getCurrent();

        if (cloudApp == null) {
            Log.v(TAG, "send no cloudApp");
            return;
        }

        // This overload needs a bolt sensor id to find the device, so null is rejected before any
        // lookup.
        if (boltSourceId == null) {
            Log.e(TAG, "send no sensor id");
            return;
        }

        int deviceCloudId = StdCfgManager.get().getSensorCloudDeviceId(manufacturer, boltSourceId);
        if (deviceCloudId == -1) {
            Log.w(TAG, "send no deviceCloudId");
            return;
        }

        JsonObject js = new JsonObject();
        js.put("app_version", AppEnv.getVersionName(context));
        js.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        js.put("device_id", deviceCloudId);
        js.put("firmware_update_result_type", firmwareUpdateResultType);
        if (upgradeType != null) {
            js.put("upgrade_type", upgradeType);
        }

        JsonObject fwuResult = new JsonObject();
        fwuResult.put("firmware_update_result", js.getRaw());

        CloudUrl cloudUrl = CloudServerType.getAppsFirmwareUpdateResultsUrl(cloudApp.getObjectCloudId(), cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set(fwuResult.getRaw());

        AsyncTask<CloudRequest, Void, NetResult> sendAsyncTask = new AsyncTask<CloudRequest, Void, NetResult>(TAG, "send") {
            @Override
            protected NetResult onBackground(CloudRequest[] params) {
                return params[0].executeSync();
            }

            @Override
            protected void onComplete(NetResult netResult, boolean wasCancelled) {
                Log.ve(TAG, (netResult != null) && netResult.success(), "send complete netResult=" + netResult);
            }
        };

        sendAsyncTask.start(new CloudRequest[]{cloudRequest});
    }

    /** Maps a crux RNNR firmware update result code to a cloud firmware update result type. */
    public static int fromCruxRnnrFwuResult(int cruxResult) {
        // Several codes share one result. For example, 12 falls in the group that returns 4, 26
        // returns 1 like 0, 24 and 25 give 0, and any code not listed, such as 28 or -1, gives
        // 255.
        switch (cruxResult) {
            case 0:
            case 26:
                return 1;
            case 1:
            case 2:
            case 10:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
                return 4;
            case 3:
                return 18;
            case 4:
                return 2;
            case 5:
            case 6:
            case 9:
                return 8;
            case 7:
                return 11;
            case 8:
                return 7;

            case 11:
            case 14:
            case 17:
            case 20:
            case 21:
            case 23:
            case 27:
                return 6;
            case 22:
                return 3;
            case 24:
            case 25:
                return 0;

            default:
                return 255;
        }
    }
}
