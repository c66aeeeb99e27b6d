/*
 * Fetches the list of GPS file records for a given account and exposes each record's file URL.
 * fetch sends a synchronous request to a URL chosen by server type and hands parsing to
 * processNetResult, which can also be called directly on an array obtained elsewhere. fetch
 * returns null when the request fails or the reply is not an array; otherwise it returns a list
 * that may be empty.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGpsPosAssFile extends CloudObject {

    private static final String TAG = "CloudGpsPosAssFile";

    protected CloudGpsPosAssFile(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    public String getPosAssFileUrl() {
        return queryString("file:url");
    }

    @Override
    public String toString() {
        return "CloudGpsPosAssFile[clId=" + getObjectCloudId() + "]";
    }

    public static List<CloudGpsPosAssFile> fetch(CloudId cloudId) {
        // Unlike CloudFwuRequests.fetch, this method takes the CloudId from the caller instead of
        // reading CloudId.getCurrent().
        ThreadChecker.assertWorker();

        long startTimeMs = TimePeriod.upTimeMs();
        CloudUrl cloudUrl = CloudServerType.getGpsPosAssFilesUrl(cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG);
        NetResult netResult = cloudRequest.executeSync();
        JSONArray jsonArray = netResult.getJSONArray();

        if (!netResult.success() || jsonArray == null) {
            Log.e(TAG, "fetchAll executeSync FAILED", netResult);
            return null;
        }

        List<CloudGpsPosAssFile> results = processNetResult(jsonArray, cloudId);

        Log.v(TAG, "fetch", netResult, results.size(), "took", (TimePeriod.upTimeElapsedMs(startTimeMs) + " ms"));

        return results;
    }

    public static List<CloudGpsPosAssFile> processNetResult(JSONArray jsonArray, CloudId cloudId) {
        List<CloudGpsPosAssFile> results = new ArrayList<>();

        int len = jsonArray.length();

        for (int i = 0; i < len; i++) {
            try {
                // Elements that are not JSON objects throw JSONException and are logged and
                // dropped. A three-element array with one bad entry therefore yields two results.
                JSONObject js = jsonArray.getJSONObject(i);
                if (js != null) {
                    results.add(new CloudGpsPosAssFile(cloudId, js));
                }
            } catch (JSONException e) {
                Log.e(TAG, "create", e);
                e.printStackTrace();
            }
        }

        return results;
    }

}
