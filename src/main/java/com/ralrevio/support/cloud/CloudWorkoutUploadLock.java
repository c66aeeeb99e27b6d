/*
 * Wraps the server's reply to a workout upload lock request: whether the lock was granted, plus an
 * optional nested workout upload. fetch sends the share site id as a "workout_upload_lock" object
 * to the lock URL for one upload cloud id and builds this object from the JSON reply. deleteSync
 * calls the delete URL for the same upload id and only logs the outcome. Both calls block until
 * the request finishes.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import org.json.JSONObject;

public class CloudWorkoutUploadLock extends CloudObject {

    private static final String TAG = "CloudWorkoutUploadLock";

    /**
     * JSON keys read from the server reply.
     */
    protected static final String LOCK_GRANTED = "lock_granted";

    protected static final String WORKOUT_UPLOAD = "workout_upload";

    protected CloudWorkoutUploadLock(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        super(cloudId, json);
    }

    //******************************************************************************
    // Lock Accessors
    //******************************************************************************

    public boolean getLockGranted() {
        // A missing key counts as not granted.
        return getBoolean(LOCK_GRANTED, false);
    }

    
    /**
     * @return the associated {@link CloudWorkoutUpload}.
     */
    @Nullable
    public CloudWorkoutUpload getWorkoutUpload() {
        // Returns null when the reply has no nested upload object. Otherwise the new
        // CloudWorkoutUpload shares this lock's CloudId.
        JSONObject wuJson = queryJSONObject(WORKOUT_UPLOAD);
        if (wuJson == null) {
            return null;
        }
        return new CloudWorkoutUpload(getCloudId(), wuJson);
    }
    
    
    //******************************************************************************
    // Object
    //******************************************************************************
    
    @SuppressWarnings("unused")
    @Override
    public String toString() {
        return "CloudWorkoutUploadLock[clId=" + getObjectCloudId() + "]";
    }
    
    
    //******************************************************************************
    // SYNC Factories
    //******************************************************************************

    public static void deleteSync(@NonNull CloudId cloudId, int workoutUploadCloudId) {
        Log.d(TAG, "deleteSync", cloudId.getUserCloudId());
        // Returns nothing, so callers cannot tell whether the release succeeded. Failures, a
        // missing JSON body and the server's success field are only logged.
        CloudUrl cloudUrl = CloudServerType.getWorkoutUploadLockDeleteUrl(workoutUploadCloudId, cloudId.getCloudServerType());
        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 2, cloudId.getAccessToken(), TAG);
        NetResult send = cloudRequest.executeSync();
        if (!send.success()) {
            Log.e(TAG, "deleteSync send FAILED", send);
            return;
        }
        JSONObject rspJson = send.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "deleteSync send no rspJson");
            return;
        }
        Log.d(TAG, "deleteSync rsp", rspJson.optString("success"));
    }


    @Nullable
    public static CloudWorkoutUploadLock fetch(@NonNull CloudId cloudId,
                                                            int workoutUploadCloudId,
                                                            int lockShareSiteId) {
        ThreadChecker.assertWorker();
        Log.d(TAG, "fetch", workoutUploadCloudId, lockShareSiteId);
        
        // Request body is {"share_site_id": lockShareSiteId}, sent under the "workout_upload_lock"
        // key.
        JsonObject jbWorkoutUploadLock = new JsonObject();
        jbWorkoutUploadLock.put("share_site_id", lockShareSiteId);
        
        CloudUrl cloudUrl = CloudServerType.getWorkoutUploadLockUrl(workoutUploadCloudId, cloudId.getCloudServerType());
        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        cloudRequest.set("workout_upload_lock", jbWorkoutUploadLock.getRaw());
        
        NetResult send = cloudRequest.executeSync();
        // A network failure and a reply without JSON both return null, so callers see the same
        // result for either.
        if (!send.success()) {
            Log.e(TAG, "send sync FAILED", send);
            return null;
        }
        JSONObject rspJson = send.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "send no rspJson");
            return null;
        }

        return new CloudWorkoutUploadLock(cloudId, rspJson);
    }

}
