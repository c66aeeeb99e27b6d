/*
 * Exposes a user's activity targets (calories, active time, steps and swim, bike and run
 * distances) from summary-target JSON as typed config values, and fetches and saves that JSON.
 * getCfgValue reads integers and widens the step and distance values to Long, while setCfgValue
 * expects Integer for calories and active time and Long for the rest, so values keep the same
 * types in both directions. fetch builds the object in onPreComplete and passes the same instance
 * to onComplete. save sends the whole held JSON as it is.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class CloudUserGoal extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudUserGoal";

    /**
     * getCfgValue and setCfgValue each have a case for exactly these six types. Any other type
     * logs a warning and returns null or false.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
        StdCfgType.TARGET_DAILY_CALORIES,
        StdCfgType.TARGET_WEEKLY_ACTIVE_TIME,
        StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE,
        StdCfgType.TARGET_DAILY_STEPS,
        StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE,
        StdCfgType.TARGET_WEEKLY_RUN_DISTANCE
    );

    protected CloudUserGoal(CloudId id, JSONObject json) {
        super(id, json);
    }

    @Override
    public Object getCfgValue(StdCfgType cfgItem) {
        // Calories and active time are returned as Integer, while steps and distances are widened
        // to Long. For example, "daily_steps": 10000 returns 10000L. Missing keys return null.
        switch (cfgItem) {
            case TARGET_DAILY_CALORIES:
                return getInteger("daily_calories");
            case TARGET_WEEKLY_ACTIVE_TIME:
                return getInteger("weekly_active_time");
            case TARGET_WEEKLY_BIKE_DISTANCE:
                Integer weekly_bike_distance = getInteger("weekly_bike_distance");
                return (weekly_bike_distance == null) ? null : (long) weekly_bike_distance;
            case TARGET_DAILY_STEPS:
                Integer daily_steps = getInteger("daily_steps");
                return (daily_steps == null) ? null : (long) daily_steps;
            case TARGET_WEEKLY_SWIM_DISTANCE:
                Integer weekly_swim_distance = getInteger("weekly_swim_distance");
                return (weekly_swim_distance == null) ? null : (long) weekly_swim_distance;
            case TARGET_WEEKLY_RUN_DISTANCE:
                Integer weekly_run_distance = getInteger("weekly_run_distance");
                return (weekly_run_distance == null) ? null : (long) weekly_run_distance;
            default:
                Log.w(TAG, "getCfgValue unexpected", cfgItem);
                return null;
        }
    }

    @Override
    public void save(NetResult.NetResultCallback callback) {
        CloudId cloudId = getCloudId();
        // The URL depends only on the server type. Unlike CloudUser, it does not include a user
        // id.
        CloudUrl url = CloudServerType.getSummaryTargetUrl(getCloudServerType());
        CloudRequest cloudRequest = new CloudRequest(url,
            0,
            cloudId.getAccessToken(),
            TAG);
        // The full held JSON becomes the request body, with nothing removed and no wrapping key.
        // This differs from CloudUser, which nests its payload under "user".
        cloudRequest.set(getJson());
        // The caller's callback is passed straight through, so no updated CloudUserGoal is built
        // from the response.
        cloudRequest.executeAsync(callback);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgItem, Object value) {
        // The casts must match what getCfgValue returns. Passing an Integer for a distance or
        // steps type throws ClassCastException.
        switch (cfgItem) {
            case TARGET_DAILY_CALORIES:
                return JsonHelper.put(getJson(), "daily_calories", (Integer) value);
            case TARGET_WEEKLY_ACTIVE_TIME:
                return JsonHelper.put(getJson(), "weekly_active_time", (Integer) value);
            case TARGET_WEEKLY_BIKE_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_bike_distance", (Long) value);
            case TARGET_DAILY_STEPS:
                return JsonHelper.put(getJson(), "daily_steps", (Long) value);
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_swim_distance", (Long) value);
            case TARGET_WEEKLY_RUN_DISTANCE:
                return JsonHelper.put(getJson(), "weekly_run_distance", (Long) value);
            default:
                Log.w(TAG, "setCfgValue unexpected value", cfgItem, value);
                return false;
        }
    }

    @Override
    public boolean supportsCfgType(StdCfgType cfgItem) {
        return CFG_ITEMS.contains(cfgItem);
    }

    // ==========================================================
    // static methods
    // ==========================================================

    public static void fetch(final CloudId cloudId, final CloudObjectCallback<CloudUserGoal> callback) {
        final int cloudServerType = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getSummaryTargetUrl(cloudServerType);
        CloudRequest cloudRequest = new CloudRequest(url,
            3,
            cloudId.getAccessToken(),
            TAG);

        Log.v(TAG, "fetch");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {

            // Set in onPreComplete and read in onComplete; it stays null when the request fails or
            // returns no JSON object.
            CloudUserGoal cloudUserGoal;

            @Override
            public void onComplete(NetResult netResult) {
                Log.v(TAG, "<< CloudUserGoal GET onComplete in fetch", netResult, netResult.success() && (netResult.getJSONObject() != null));
                callback.onComplete(netResult, cloudUserGoal);
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONObject json = netResult.getJSONObject();
                final boolean success = netResult.success() && (json != null);

                Log.v(TAG, "<< CloudUserGoal GET onPreComplete in fetch", netResult);

                if (success) {
                    // Any JSON object returned on success becomes a goal without validation. The
                    // caller's CloudId is reused rather than one derived from the response.
                    cloudUserGoal = create(cloudId, json);
                    callback.onPreComplete(netResult, cloudUserGoal);
                } else {
                    callback.onPreComplete(netResult, null);
                }
            }
        });
    }

    private static CloudUserGoal create(CloudId cloudId, JSONObject json) {
        return new CloudUserGoal(cloudId, json);
    }

}
