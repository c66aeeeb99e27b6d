/*
 * Turns a local participant row into a server request and wraps the server's JSON reply as a
 * CloudObject. send loads the local workout row named by the participant's workoutDbId and needs
 * that workout to have a cloud id. If the participant already has a positive cloud id, it updates
 * that participant with opt_out set to false; otherwise it registers the signed-in user on the
 * workout. The request blocks on executeSync, and each failure is logged and returns null.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;

import org.json.JSONObject;

public class CloudParticipant extends CloudObject {

    private static final String TAG = "CloudParticipant";

    protected CloudParticipant(CloudId cloudId, JSONObject participantJob) {
        super(cloudId, participantJob);
    }

    /**
     * Reads the "workout_id" key of the wrapped JSON and gives 0 when it is absent.
     */
    public int getWorkoutCloudId() {
        return getInteger("workout_id", 0);
    }

    @Override
    public String toString() {
        return "CloudParticipant[clId=" + getObjectCloudId() + "]";
    }

    //
    // CloudParticipant
    //

    public static CloudParticipant /* executeSync */ send(CloudId cloudId, CloudParticipantDao participantDao) {
        // The participant row holds only the local workout's row id, so the workout row is loaded
        // to find the cloud id that both request URLs are built from.
        CloudWorkoutDao localWorkout = CloudWorkoutDao.query(participantDao.getWorkoutDbId());
        if (localWorkout == null) {
            Log.e(TAG, "send no localWorkout", participantDao);
            return null;
        }

        int workoutCloudId = localWorkout.getObjectCloudId();
        if (workoutCloudId == 0) {
            Log.e(TAG, "send no workoutCloudId", participantDao, localWorkout);
            return null;
        }

        CloudRequest cloudRequest;
        JsonObject fields = new JsonObject();
        int participantId = participantDao.getObjectCloudId();
        // A positive cloud id targets the single-participant URL, with opt_out nested under
        // "participant". Zero or a negative id targets the workout's participants collection, with
        // user_id at the top level of the body.
        if (participantId > 0) {
            CloudUrl cloudUrl = CloudServerType.getWorkoutParticipantUrl(workoutCloudId, participantId, cloudId.getCloudServerType());
            cloudRequest = new CloudRequest(cloudUrl, 0, cloudId.getAccessToken(), TAG);
            fields.put("opt_out", false);
            cloudRequest.set("participant", fields.getRaw());
        } else {
            CloudUrl cloudUrl = CloudServerType.getWorkoutParticipantsUrl(workoutCloudId, cloudId.getCloudServerType());
            cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
            fields.put("user_id", cloudId.getUserCloudId());
            cloudRequest.set(fields.getRaw());
        }

        NetResult netResult = cloudRequest.executeSync();
        if (!netResult.success()) {
            Log.e(TAG, "send sync FAILED", netResult);
            return null;
        }

        // The returned object wraps the response JSON, so its object cloud id can be copied back
        // with CloudParticipantDao.updateFrom.
        JSONObject rspJson = netResult.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "send no rspJson");
            return null;
        }

        return new CloudParticipant(cloudId, rspJson);
    }

}
