/*
 * Turns the server's workout JSON into CloudWorkout objects and sends local workout rows to the
 * server. fetchAll pulls the user's workouts page by page and hands each page to processNetResult.
 * processNetResult flattens each page's nested workouts, the signed-in user's participant entries,
 * their summaries and their uploaded uploads into four caller-supplied lists. send builds a
 * workout body from a CloudWorkoutDao and returns a new CloudWorkout built from the server's
 * reply. Both network methods assert they are on a worker thread, because every request runs
 * synchronously with executeSync.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.share.ShareSiteUploadState;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWorkout extends CloudObject {
    private static final String TAG = "CloudWorkout";

    /**
     * Only this class creates instances, either from one element of a fetched page in
     * processNetResult or from the response body in send.
     */
    private CloudWorkout(@NonNull CloudId cloudId, @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    @Override
    @NonNull
    public String toString() {
        return "CloudWorkout[clId=" + getObjectCloudId() + "]";
    }

    // =============================================================================================
    // PUBLIC
    // =============================================================================================

    public int getCruxWorkoutType() {
        // 0 is the fallback value passed to getInteger for this field.
        return getInteger("workout_type_id", 0);
    }

    @NonNull
    public String getName() {
        return getString("name", "");
    }

    public long getStartTimeMs() {
        return getTimeInstantMs("starts");
    }

    public long getTotalDurationMs() {
        // The server keeps whole minutes, so 45 minutes becomes 45 * 60000 = 2,700,000 ms. Seconds
        // sent from a DAO are dropped by send's minute conversion and never come back here.
        return getInteger("minutes", 0) * 60000;
    }

    @NonNull
    public String getWorkoutToken() {
        return getString("workout_token", "");
    }

    // =============================================================================================
    // STATIC
    // =============================================================================================

    /**
     * Fetch All Workouts with updated_after.
     */
    public static boolean fetchAll(@NonNull CloudId cloudId, long updatedAfterMs,
                                   @NonNull List<CloudWorkout> out_workouts,
                                   @NonNull List<CloudParticipant> out_participants,
                                   @NonNull List<CloudSummary> out_summaries,
                                   @NonNull List<CloudWorkoutUpload> out_workout_uploads) {
        // t0 feeds only the timing log at the end. Results are appended to the out lists without
        // clearing them, so any entries already in them stay.
        final long t0 = TimePeriod.upTimeMs();
        ThreadChecker.assertWorker();

        final int userCloudId = cloudId.getUserCloudId();
        boolean hasMore = true;
        int page = 1;

        while (hasMore) {
            CloudUrl url = CloudServerType.getUserWorkoutsUrl(userCloudId, cloudId.getCloudServerType(), updatedAfterMs, page);

            // A failed page aborts the whole fetch with false. Entries appended from earlier pages
            // stay in the out lists.
            NetResult netResult = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG).executeSync();
            if (!netResult.success()) {
                Log.e(TAG, "fetchAll executeSync FAILED", netResult);
                return false;
            }
            JSONObject netResultJson = netResult.getJSONObject();
            if (netResultJson == null) {
                Log.e(TAG, "fetchAll no netResultJson");
                return false;
            }

            int nWorkoutsFetched = processNetResult(netResultJson, cloudId, out_workouts, out_participants, out_summaries, out_workout_uploads);
            // Only a page that yields exactly 50 workouts asks for the next page. If the last page
            // is full, one more request returns fewer, often 0, and that ends the loop. A page
            // with no workouts array counts as 0 and also ends it.
            if (nWorkoutsFetched == 50) {
                page++;
            } else {
                hasMore = false;
            }
        }

        // Summaries from all pages are sorted newest first by start time. Workouts, participants
        // and uploads keep the server's order.
        Collections.sort(out_summaries, Collections.reverseOrder(new Comparator<CloudSummary>() {
            @Override
            public int compare(CloudSummary cSum1, CloudSummary cSum2) {
                return Long.compare(cSum1.getStartTimeMs(), cSum2.getStartTimeMs());
            }
        }));

        Log.v(TAG, "fetchAll took", TimePeriod.upTimeElapsedMs(t0), "ms");
        return true;
    }

    @Nullable
    public static CloudWorkout send(@NonNull CloudId cloudId, @NonNull CloudWorkoutDao workoutDao) {
        ThreadChecker.assertWorker();

        int objectCloudId = workoutDao.getObjectCloudId();

        JsonObject jsonObject = new JsonObject();
        // Only these five fields are sent. The server object id decides the URL rather than
        // appearing in the body.
        jsonObject.put("starts", getTimeStrFromTimeMs(workoutDao.getStartTimeMs()));
        jsonObject.put("name", cloudString(workoutDao.getName(), "CloudWorkout-name"));
        // toMinutes truncates, so 125,000 ms is sent as 2 minutes and reads back through
        // getTotalDurationMs as 120,000 ms.
        jsonObject.put("minutes", cloudNumberFromLong(TimeUnit.MILLISECONDS.toMinutes(workoutDao.getTotalDurationMs()), "CloudWorkout-minutes"));
        jsonObject.put("workout_type_id", workoutDao.getCruxWorkoutType());
        jsonObject.put("workout_token", workoutDao.getWorkoutToken());

        final CloudRequest request;

        // A positive object cloud id means the row already has a server record, so the request
        // goes to that workout's own URL. Otherwise it goes to the user's workouts URL with a
        // different mode argument.
        if (objectCloudId > 0) {
            CloudUrl url = CloudServerType.getWorkoutUrl(objectCloudId, cloudId.getCloudServerType());
            request = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
        } else {
            int userCloudId = cloudId.getUserCloudId();
            CloudUrl url = CloudServerType.getWorkoutsUrl(userCloudId, cloudId.getCloudServerType());
            request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
        }
        request.set("workout", jsonObject.getRaw()); // yes, called *workout*

        NetResult netResult = request.executeSync();
        if (!netResult.success()) {
            Log.e(TAG, "commit sync FAILED", netResult);
            return null;
        }
        JSONObject rspJson = netResult.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "commit no rspJson");
            return null;
        }
        // The DAO passed in is only read here. The returned object carries the server's reply,
        // which CloudWorkoutDao.updateFrom can copy back, including the object id.
        return new CloudWorkout(cloudId, rspJson);
    }

    // =============================================================================================
    // PRIVATE
    // =============================================================================================

    /**
     * @return the number of workouts processed
     */
    static int processNetResult(@NonNull JSONObject netResultJson, @NonNull CloudId cloudId,
                                @NonNull List<CloudWorkout> out_workouts,
                                @NonNull List<CloudParticipant> out_participants,
                                @NonNull List<CloudSummary> out_summaries,
                                @NonNull List<CloudWorkoutUpload> out_workout_uploads) {
        // With org.json, getJSONArray throws when the key is missing or is not an array. The catch
        // logs this and leaves the array null, so the method returns 0.
        JSONArray remoteWorkoutsJson = null;
        try {
            remoteWorkoutsJson = netResultJson.getJSONArray("workouts");
        } catch (JSONException e) {
            Log.e(TAG, "processNetResult JSONException", e);
            e.printStackTrace();
        }
        if (remoteWorkoutsJson == null) {
            Log.e(TAG, "processNetResult no remoteWorkoutsJson");
            return 0;
        }

        final int nWorkouts = remoteWorkoutsJson.length();
        final int userCloudId = cloudId.getUserCloudId();

        // Each workout is parsed inside its own try. A malformed workout loses only the rest of
        // its own participants and uploads, and anything already appended from it stays in the
        // lists.
        for (int i = 0; i < nWorkouts; i++) {
            try {
                JSONObject remoteWorkoutJson = remoteWorkoutsJson.getJSONObject(i);
                if (remoteWorkoutJson == null) {
                    Log.e(TAG, "processNetResult no remoteWorkoutJson", i);
                    continue;
                }
                // The workout is added before its participants are read, so it is kept even when
                // parsing its participants fails.
                CloudWorkout cloudWorkout = new CloudWorkout(cloudId, remoteWorkoutJson);
                out_workouts.add(cloudWorkout);

                // Parse REMOTE_PARTICIPANTS
                JSONArray remoteParticipantsJson = remoteWorkoutJson.getJSONArray("participants");
                if (remoteParticipantsJson == null) {
                    Log.e(TAG, "processNetResult no remoteParticipantsJson");
                    continue;
                }

                final int nParticipants = remoteParticipantsJson.length();
                for (int j=0; j<nParticipants; j++) {
                    JSONObject remoteParticipantJson = remoteParticipantsJson.getJSONObject(j);
                    if (remoteParticipantJson == null) {
                        Log.e(TAG, "processNetResult no remoteParticipantJson", j);
                        continue;
                    }

                    // getInt throws if user_id is missing, which ends this workout. Only the
                    // signed-in user's participant entry is kept; other users' entries are logged
                    // and skipped together with their summaries and uploads.
                    int remoteParticipantUserCloudId = remoteParticipantJson.getInt("user_id");
                    if (remoteParticipantUserCloudId != userCloudId) {
                        Log.e(TAG, "processNetResult unexpected participant user cloud ID", remoteParticipantUserCloudId, userCloudId);
                        continue;
                    }
                    CloudParticipant cloudParticipant = new CloudParticipant(cloudId, remoteParticipantJson);
                    out_participants.add(cloudParticipant);

                    // Parse REMOTE_SUMMARY
                    if (remoteParticipantJson.isNull("workout_summary")) {
                        Log.e(TAG, "processNetResult null remoteSummaryJson");
                        continue;
                    }
                    JSONObject remoteSummaryJson = remoteParticipantJson.getJSONObject("workout_summary");
                    if (remoteSummaryJson == null) {
                        Log.e(TAG, "processNetResult no remoteSummaryJson");
                        continue;
                    }
                    CloudSummary cloudSummary = new CloudSummary(cloudId, remoteSummaryJson);
                    out_summaries.add(cloudSummary);

                    // Parse REMOTE_UPLOADS
                    JSONArray remoteWorkoutUploadsJson = remoteSummaryJson.getJSONArray("workout_uploads");
                    if (remoteWorkoutUploadsJson == null) {
                        continue;
                    }

                    final int nWorkoutUploads = remoteWorkoutUploadsJson.length();
                    for (int k=0; k<nWorkoutUploads; k++) {
                        JSONObject remoteWorkoutUploadJson = remoteWorkoutUploadsJson.getJSONObject(k);
                        if (remoteWorkoutUploadJson == null) {
                            continue;
                        }
                        // getString throws if state is missing, which abandons the remaining
                        // uploads and participants of this workout. Only uploads whose state
                        // matches the UPLOADED key are collected.
                        String state = remoteWorkoutUploadJson.getString("state");
                        if ((state == null) || !state.equals(ShareSiteUploadState.UPLOADED.getKey())) {
                            Log.e(TAG, "processNetResult unexpected workoutUpload state", state);
                            continue;
                        }

                        // Only process state = uploaded
                        CloudWorkoutUpload cloudWorkoutUpload = new CloudWorkoutUpload(cloudId, remoteWorkoutUploadJson);
                        out_workout_uploads.add(cloudWorkoutUpload);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "processNetResult JSONException", e);
                e.printStackTrace();
            }
        }

        // Returns the array length, not the number parsed successfully. fetchAll's page check
        // therefore counts skipped and malformed entries too.
        return nWorkouts;
    }
}
