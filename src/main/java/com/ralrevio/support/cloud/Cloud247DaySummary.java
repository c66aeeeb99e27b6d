/*
 * Reads one day's summary from a cloud JSON object and exposes it through I247DaySummary. Each
 * value lives under a flat key made of an activity-type word and a data-type word joined by an
 * underscore, and a missing key reads as 0. fetchAll() runs one blocking request and wraps each
 * object of the returned JSON array as an instance sharing the caller's CloudId.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247DataType;
import com.ralrevio.crux._247.I247DaySummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cloud247DaySummary extends CloudObject implements I247DaySummary {

    private static final String TAG = "Cloud247DaySummary";

    @Override
    public int getDayCode() {
        return getInteger("day_code", 0);
    }

    @Override
    public int getDaySeconds() {
        return getInteger("end_sec_into_day", 0);
    }

    @Override
    public float getTotalValue(@Crux247DataType int dataType) {
        // Sums one data type over every activity type. For example, with run_session_count 2,
        // gym_session_count 1 and out_of_workout_session_count 4, the session-count total is 3,
        // because the out_of_workout entry is dropped for data type 0 only.
        float total = 0;
        for (int activityType : Crux247ActivityType.VALUES) {
            float value = getValue(activityType, dataType);
            if ((activityType == 5) && (dataType == 0)) {
                value = 0; // out_of_workout sessions are not counted as workout sessions
            }
            total += value;
        }
        return total;
    }

    @Override
    public float getValue(@Crux247ActivityType int activityType, @Crux247DataType int dataType) {
        String activityTypeKey = getActivityTypeJsonKey(activityType);
        String dataTypeKey = getDataTypeJsonKey(dataType);
        // For example, activity type 2 with data type 2 reads the key "run_distance_m". An absent
        // key returns 0, and the double is narrowed to float.
        return (float) getDouble(activityTypeKey + "_" + dataTypeKey, 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "Cloud247DaySummary [dayCode=" + getDayCode() + " daySec=" + getDaySeconds() + "]";
    }

    protected Cloud247DaySummary(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(cloudId, json);
    }

    @Nullable
    public static List<Cloud247DaySummary> fetchAll(@NonNull CloudId cloudId, long user247ActivitiesCloudId) {
        // Asserts a worker thread because executeSync() below blocks until the response arrives.
        ThreadChecker.assertWorker();

        int cloudServerType = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getUserDailySummariesUrl(cloudServerType, user247ActivitiesCloudId);
        CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        NetResult result = request.executeSync();

        JSONArray array = result.getJSONArray();

        // A failed request or a missing array yields an empty list rather than null. A malformed
        // element is logged and skipped so the remaining elements still load.
        if (result.success() && (array != null)) {
            List<Cloud247DaySummary> all = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    if (json != null) {
                        all.add(new Cloud247DaySummary(cloudId, json));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "fetchAll JSONException", e);
                }
            }

            Log.v(TAG, "fetchAll", result, all.size());
            return all;
        }

        Log.e(TAG, "fetchAll executeSync FAILED", result);
        return new ArrayList<>();
    }

    //---------------------------------------------------------------------------------------------
    // Helpers
    //---------------------------------------------------------------------------------------------

    @NonNull
    private static String getActivityTypeJsonKey(@Crux247ActivityType int activityType) {
        switch (activityType) {
            case 2:
                return "run";
            case 3:
                return "gym";
            case 1:
                return "bike";
            case 4:
                return "other";
            case 0:
                return "swim";
            case 5:
                return "out_of_workout";
        }
        // An unmapped activity type is asserted and then still produces an "UNKNOWN_" key, so the
        // lookup goes on instead of failing.
        Log.assert_(activityType);
        return "UNKNOWN_" + activityType;
    }


    @NonNull
    private static String getDataTypeJsonKey(@Crux247DataType int dataType) {
        switch (dataType) {
            case 0:
                return "session_count";
            case 2:
                return "distance_m";
            case 1:
                return "duration_ms";
            case 3:
                return "calories";
            case 5:
                return "beats";
            case 4:
                return "strides";
            case 6:
                return "ascent";
        }
        // An unmapped data type is handled the same way as an unmapped activity type.
        Log.assert_(dataType);
        return "UNKNOWN_" + dataType;
    }
}
