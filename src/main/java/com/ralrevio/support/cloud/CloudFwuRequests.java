/*
 * Asks the cloud which firmware updates match a product type, hardware version, profile and
 * optional release channel, and wraps each returned JSON object so its file URL and version can be
 * read. The static fetch builds the request body from its arguments and sends it synchronously,
 * using the current CloudId's access token and a URL chosen by server type. It then parses the
 * array reply. It returns null when there is no CloudId, the product type is 14, or the request
 * fails; otherwise it returns a list that may be empty.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.data_types.CruxAppProfileType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFwuRequests extends CloudObject {

    private static final String TAG = "CloudFwuRequests";

    protected CloudFwuRequests(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    public String getFileUrl() {
        return queryString("file:url");
    }

    public String getVerion() {
        return queryString("version");
    }

    @Override
    public String toString() {
        return "CloudFwuRequests[ clId=" + getObjectCloudId() + " " + getVerion() + " " + getFileUrl() + " ]";
    }

    public static List<CloudFwuRequests> fetch(int profileType, String releaseChannel, int productType,
                                               int hardwareVersion, boolean allowPartial, String fromVersion) {
        // fetch blocks on executeSync below, so the call must be made from a worker thread.
        ThreadChecker.assertWorker();

        long startTimeMs = TimePeriod.upTimeMs();

        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.v(TAG, "send no cloudId");
            return null;
        }

        // 14 is the unknown product type
        if (productType == 14) {
            Log.e(TAG, "send UNKNOWN product type");
            return null;
        }

        JsonObject fwupJs = new JsonObject();
        // Numbers are sent as decimal strings, so product type 7 becomes "7". The profile name and
        // release channel are lowercased, so "Beta" is sent as "beta".
        fwupJs.put("product_type", String.valueOf(productType));
        fwupJs.put("hardware_version", String.valueOf(hardwareVersion));
        String profType = CruxAppProfileType.toString(profileType);
        fwupJs.put("profile", profType.toLowerCase());

        if ((releaseChannel != null) && !releaseChannel.isEmpty()) {
            fwupJs.put("release_channel", releaseChannel.toLowerCase());
        }

        // Both conditions are needed: allowPartial true with a null fromVersion sends neither key.
        // When the keys are sent, allow_partial is the string "true".
        if (allowPartial && (fromVersion != null)) {
            fwupJs.put("allow_partial", String.valueOf(allowPartial));
            fwupJs.put("from_version", fromVersion);
        }

        JsonObject reqJs = new JsonObject();

        // The fields are nested one level down, so the body is {"firmware_update_request": {...}}.
        reqJs.put("firmware_update_request", fwupJs.getRaw());

        CloudUrl cloudUrl = CloudServerType.getFirmwareUpdateRequestsUrl(cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set(reqJs.getRaw());

        NetResult netResult = cloudRequest.executeSync();
        JSONArray jsonArray = netResult.getJSONArray();

        if (!netResult.success() || jsonArray == null) {
            Log.e(TAG, "fetch executeSync FAILED", netResult);
            return null;
        }

        List<CloudFwuRequests> results = new ArrayList<>();

        int len = jsonArray.length();

        for (int i = 0; i < len; i++) {
            try {
                // getJSONObject throws JSONException for an element that is not an object. That
                // element is logged and skipped, so the list can be shorter than the array.
                JSONObject rJs = jsonArray.getJSONObject(i);
                if (rJs != null) {
                    results.add(new CloudFwuRequests(cloudId, rJs));
                }
            } catch (JSONException e) {
                Log.e(TAG, "fetch create", e);
                e.printStackTrace();
            }
        }

        Log.v(TAG, "fetch", netResult, results.size(), "took", (TimePeriod.upTimeElapsedMs(startTimeMs) + " ms"));

        return results;
    }
}
