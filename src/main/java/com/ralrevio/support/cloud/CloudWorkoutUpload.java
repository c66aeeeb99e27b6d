/*
 * Wraps a server workout-upload record and posts a local CloudWorkoutUploadDao to the server. Its
 * getters read the JSON the object was built from. processNetResult supplies that JSON only for
 * uploads already in the uploaded state, and send supplies it from the server's response. send
 * always addresses the summary's upload URL, using the DAO's summary cloud id.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import org.json.JSONObject;

public class CloudWorkoutUpload extends CloudObject {
    private static final String TAG = "CloudWorkoutUpload";

    /**
     * Protected so that CloudWorkout.processNetResult, in the same package, can build instances
     * from fetched summaries.
     */
    protected CloudWorkoutUpload(@NonNull CloudId cloudId, @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    // =============================================================================================
    // PUBLIC
    // =============================================================================================

    @NonNull
    public String getState() {
        return getString("state", "");
    }

    public long getStartTimeMs() {
        return getTimeInstantMs("start_time");
    }

    public int getBShareSiteId() {
        // 0 is the fallback value passed to getInteger when the share site id field is absent.
        return getInteger("share_site_id", 0);
    }

    public int getCloudSummaryId() {
        // Links this upload to its parent summary on the server. 0 is the fallback value passed to
        // getInteger.
        return getInteger("workout_summary_id", 0);
    }

    public String getShareSiteWorkoutId() {
        return getString("share_site_workout_id", "");
    }

    // =============================================================================================
    // OVERRIDES
    // =============================================================================================

    @Override
    @NonNull
    public String toString() {
        return "CloudWorkoutUpload[clId=" + getObjectCloudId() + "]";
    }

    // =============================================================================================
    // STATIC
    // =============================================================================================

    @Nullable
    public static CloudWorkoutUpload send(@NonNull CloudId cloudId, @NonNull CloudWorkoutUploadDao workoutUploadDao) {
        ThreadChecker.assertWorker();

        JsonObject jsonObject = new JsonObject();
        jsonObject.put("state", workoutUploadDao.getState());
        jsonObject.put("start_time", getTimeStrFromTimeMs(workoutUploadDao.getStartTimeMs()));
        jsonObject.put("share_site_id", workoutUploadDao.getBShareSiteId());
        final String shareSiteWorkoutId = workoutUploadDao.getShareSiteWorkoutId();
        // An empty share-site workout id is left out of the body rather than sent as an empty
        // string.
        if (!shareSiteWorkoutId.isEmpty()) {
            jsonObject.put("share_site_workout_id", shareSiteWorkoutId);
        }

        final int workoutSummaryId = workoutUploadDao.getSummaryCloudId();
        // The URL is derived from the summary's cloud id. Unlike CloudWorkout.send, there is no
        // branch for a record that already exists, so every call uses the same URL and mode
        // argument.
        CloudUrl url = CloudServerType.getWorkoutUploadUrl(workoutSummaryId, cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        request.set("workout_upload", jsonObject.getRaw()); // yes, called *workout_upload*

        NetResult netResult = request.executeSync();
        if (!netResult.success()) {
            Log.e(TAG, "send sync FAILED", netResult);
            return null;
        }
        JSONObject rspJson = netResult.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "send no rspJson");
            return null;
        }
        // Returns a new object from the server's reply. The DAO passed in is only read here.
        return new CloudWorkoutUpload(cloudId, rspJson);
    }
}
