/*
 * Wraps one workout summary held by the cloud server, built from the JSON the server returns. The
 * static send resolves the cloud ids of the local participant and workout, turns the period's
 * known values into JSON, creates or updates the summary, and returns a CloudSummary that also
 * stores both ids; uploadFit needs those two stored ids. The static delete removes a summary by id
 * and returns the server's update time. The download and lookup methods get the local FIT file
 * name from the last path segment of the summary's file URL. Every network call runs synchronously
 * on the calling thread.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.net.Uri;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.crux.track.CruxDefnType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Fields come from the server response through the CloudObject getters, so each accessor returns
 * its default or null when the response lacks the key.
 */
public class CloudSummary extends CloudObject {

    /**
     * Log tag, also passed to every CloudRequest and NetRequest made here.
     */
    private static final String TAG = "CloudSummary";

    /**
     * Read only by isDeleted, which treats a missing flag as false.
     */
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_PARTICIPANT_ID = "participant_id";
    /**
     * Written from the period's cloud workout token in send and read back by getStdWorkoutId,
     * which turns it into a StdWorkoutId.
     */
    public static final String KEY_SUMMARY_TOKEN = "summary_token";
    /**
     * Written as a time string built by getTimeStrFromTimeMs and read back as milliseconds by
     * getStartTimeMs.
     */
    public static final String KEY_STARTED_AT = "started_at";

    // **********************************************************************
    // Static Methods
    // **********************************************************************

    public static long delete(CloudId cloudId, int summaryCloudId) {

        // Fails fast if called on a non-worker thread, because executeSync below blocks until the
        // server answers.
        ThreadChecker.assertWorker();

        CloudUrl cloudUrl = CloudServerType.getUserSummariesUrl(
                cloudId.getUserCloudId(), summaryCloudId, cloudId.getCloudServerType());

        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 2, cloudId.getAccessToken(), TAG);

        NetResult netResult = cloudRequest.executeSync();

        // Logged at error or verbose level depending on success, but the body is parsed either
        // way.
        Log.ve(TAG, netResult.success(), "delete", netResult);

        JsonObject rspJson = netResult.getJsonObject();

        // Returns 0 when the response has no JSON body or no updated_at, so callers must treat 0
        // as "no confirmed update time".
        if (rspJson == null) {
            Log.e(TAG, "delete no json");
            return 0;
        }

        String updated_at = rspJson.getString("updated_at");

        if (updated_at == null) {
            Log.e(TAG, "delete no updated_at");
            return 0;
        }

        // On success the result is the server's updated_at converted to epoch milliseconds.
        return getTimeMsFromTimeStr(updated_at);
    }

    public static CloudSummary send(Context context, CloudId cloudId, StdPeriodDao stdPeriodDao) {

        // Each lookup below returns null early when a local record is missing or has not been
        // given a cloud id yet (id 0); the summary is only sent once both the participant and its
        // workout exist on the server.
        CloudParticipantDao cloudParticipantDao = CloudParticipantDao.query(stdPeriodDao.getParticipantDbId());

        if (cloudParticipantDao == null) {
            Log.e(TAG, "send no localParticipant", stdPeriodDao);
            return null;
        }

        int participantCloudId = cloudParticipantDao.getObjectCloudId();

        if (participantCloudId == 0) {
            Log.e(TAG, "send no participantCloudId", stdPeriodDao, cloudParticipantDao);
            return null;
        }

        CloudWorkoutDao cloudWorkoutDao = CloudWorkoutDao.query(cloudParticipantDao.getWorkoutDbId());

        if (cloudWorkoutDao == null) {
            Log.e(TAG, "send no localWorkout", stdPeriodDao, cloudParticipantDao);
            return null;
        }

        int workoutCloudId = cloudWorkoutDao.getObjectCloudId();

        if (workoutCloudId == 0) {
            Log.e(TAG, "send no workoutCloudId", stdPeriodDao, cloudParticipantDao, cloudWorkoutDao);
            return null;
        }

        JsonObject summaryJson = new JsonObject();

        // The server links the summary to its participant through the participant's cloud id, not
        // the local database id.
        summaryJson.put(KEY_PARTICIPANT_ID, participantCloudId);

        StdValue.Known val;

        // asKnown(false) yields null for values the period does not have, so each such field is
        // left out of the JSON and only known values are sent.
        val = stdPeriodDao.getValue(CruxDefnType.ASCENT.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("ascent_accum", cloudDecimalFromDouble(val.getValue(), "CloudSummary-ascent_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.CADENCE_AVG.getCruxDefn()).asKnown(false);
        if (val != null) {
            // The stored average is multiplied by 60 before sending, so a stored 1.5 is sent as
            // 90.0; heart rate below is scaled the same way.
            summaryJson.put("cadence_avg", cloudDecimalFromDouble(val.getValue() * 60, "CloudSummary-cadence_avg"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.CALORIES.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("calories_accum", cloudDecimalFromDouble(val.getValue(), "CloudSummary-calories_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.DISTANCE.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("distance_accum", cloudDecimalFromDouble(val.getValue(), "CloudSummary-distance_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.DURATION_ACTIVE.getCruxDefn()).asKnown(false);
        if (val != null) {
            // Divided by a double 1000 so fractions survive, e.g. 125500 becomes 125.5; all three
            // duration fields are scaled this way.
            summaryJson.put("duration_active_accum", cloudDecimalFromDouble(val.getValue() / 1000d, "CloudSummary-duration_active_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.DURATION_PAUSED.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("duration_paused_accum", cloudDecimalFromDouble(val.getValue() / 1000d, "CloudSummary-duration_paused_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.DURATION_TOTAL.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("duration_total_accum", cloudDecimalFromDouble(val.getValue() / 1000d, "CloudSummary-duration_total_accum"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.HEARTRATE_AVG.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("heart_rate_avg", cloudDecimalFromDouble(val.getValue() * 60, "CloudSummary-heart_rate_avg"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.POWER_AVG.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("power_avg", cloudDecimalFromDouble(val.getValue(), "CloudSummary-power_avg"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.POWER_BIKE_NP.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("power_bike_np_last", cloudDecimalFromDouble(val.getValue(), "CloudSummary-power_bike_np_last"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.POWER_BIKE_TSS.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("power_bike_tss_last", cloudDecimalFromDouble(val.getValue(), "CloudSummary-power_bike_tss_last"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.SPEED_AVG.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("speed_avg", cloudDecimalFromDouble(val.getValue(), "CloudSummary-speed_avg"));
        }

        val = stdPeriodDao.getValue(CruxDefnType.MECHANICAL_WORK_BIKE.getCruxDefn()).asKnown(false);
        if (val != null) {
            summaryJson.put("work_accum", cloudDecimalFromDouble(val.getValue(), "CloudSummary-work_accum"));
        }

        // Always sent, derived from the app token of the period's workout id rather than from a
        // stored value.
        summaryJson.put("fitness_app_id", CruxWahooProductTypeApp.fromAppToken(stdPeriodDao.getStdWorkoutId().getAppToken()));

        val = stdPeriodDao.getValue(CruxDefnType.WORKOUT_TYPE.getCruxDefn()).asKnown(false);
        if (val != null) {
            // The workout type is sent as an int id, so any fraction of the stored value is
            // truncated.
            summaryJson.put("workout_type_id", val.getValue().intValue());
        }

        summaryJson.put(KEY_STARTED_AT, getTimeStrFromTimeMs(stdPeriodDao.getStartTimeMs()));

        summaryJson.put(KEY_SUMMARY_TOKEN, stdPeriodDao.getCloudWorkoutToken());

        String name = stdPeriodDao.getName();
        if (name == null) {
            // A period without its own name falls back to the localized label for the workout's
            // type.
            name = context.getString(CruxWorkoutTypeUtils.getStringId(cloudWorkoutDao.getCruxWorkoutType()));
        }

        summaryJson.put("name", name);

        CloudRequest cloudRequest;

        // A value of 0 or below means this period has never been uploaded.
        int summaryCloudId = stdPeriodDao.getSummaryCloudId();

        // Update the existing summary if it already has a cloud id, otherwise create a new one
        if (summaryCloudId > 0) {
            CloudUrl cloudUrl = CloudServerType.getWorkoutSummaryUrl(workoutCloudId, summaryCloudId, cloudId.getCloudServerType());
            cloudRequest = new CloudRequest(cloudUrl, 0, cloudId.getAccessToken(), TAG);
        } else {
            CloudUrl cloudUrl = CloudServerType.getWorkoutSummariesUrl(workoutCloudId, cloudId.getCloudServerType());
            cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        }

        // The summary fields are nested under a single workout_summary member of the request.
        cloudRequest.set("workout_summary", summaryJson.getRaw());

        NetResult netResult = cloudRequest.executeSync();

        // Both a failed request and a success without a JSON body return null, so callers cannot
        // tell these apart from a missing local record.
        if (!netResult.success()) {
            Log.e(TAG, "send sync FAILED", netResult);
            return null;
        }

        JSONObject rspJson = netResult.getJSONObject();

        if (rspJson == null) {
            Log.e(TAG, "send no rspJson");
            return null;
        }

        CloudSummary summary = new CloudSummary(cloudId, rspJson);

        // These keys are not in the server response; they are stored so uploadFit can read them
        // later. A CloudSummary built only from a response lacks them, and uploadFit then returns
        // an error result.
        summary.put("participantCloudId", participantCloudId);
        summary.put("workoutCloudId", workoutCloudId);

        return summary;
    }

    // **********************************************************************
    // Protected Constructor
    // **********************************************************************

    protected CloudSummary(CloudId cloudId, JSONObject rspJson) {
        // All later getters read from the response passed in here.
        super(cloudId, rspJson);
    }

    // **********************************************************************
    // Public Methods
    // **********************************************************************

    public long getStartTimeMs() {
        return getTimeInstantMs(KEY_STARTED_AT);
    }

    public int getParticipantCloudId() {
        return getInteger(KEY_PARTICIPANT_ID, 0);
    }

    public int getWorkoutCloudId() {
        // Reads the server's workout_id key, which differs from the workoutCloudId key that send
        // stores and uploadFit reads.
        return getInteger("workout_id", 0);
    }

    public String getCloudSummaryToken() {
        return getString(KEY_SUMMARY_TOKEN);
    }

    public boolean isDeleted() {
        return getBoolean(KEY_DELETED, false);
    }

    /**
     * Takes the URL's last path segment and turns underscores into spaces, e.g. ".../ride_one.fit"
     * gives "ride one.fit"; null when there is no URL or no path segment.
     */
    public String getFitFilename() {
        String url = getFitUrl();
        if (url == null) {
            Log.e(TAG, "getFitFilename no fitUrl");
            return null;
        }

        Uri uri = Uri.parse(url);
        String filename = uri.getLastPathSegment();
        return filename != null ? filename.replace("_", " ") : filename;
    }

    public long getFitFileUpdateTimeMs() {
        TimeInstant timeInstant = getTimeInstant("workout_file:updated_at");
        // Returns -1 when the file's update time is absent, so callers can compare it against a
        // local file time.
        return timeInstant != null ? timeInstant.asMs() : -1;
    }

    public String getFitUrl() {
        return queryString("workout_file:file:url");
    }

    /**
     * Builds a File under fitFolder named by getFitFilename; returns null if StdFitFile cannot be
     * made from that path.
     */
    public StdFitFile getStdFitFile(File fitFolder) {
        String filename = getFitFilename();
        if (filename == null) {
            Log.e(TAG, "getStdFitFile no fitFilename");
            return null;
        }

        File f = new File(fitFolder, filename);

        StdFitFile stdFitFile = StdFitFile.fromFile(f);
        if (stdFitFile == null) {
            Log.e(TAG, "getStdFitFile bad fitFile", f);
            return null;
        }

        return stdFitFile;
    }

    /**
     * Return the StdWorkoutId corresponding to this summary.
     *
     * @return StdWorkoutId if successful, null if not.
     */
    public StdWorkoutId getStdWorkoutId() {
        // The summary token is tried first; the FIT file on disk is the fallback and is used only
        // when the token is absent or does not parse.
        String summaryToken = getCloudSummaryToken();

        if (summaryToken != null) {
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(summaryToken);
            if (stdWorkoutId != null) {
                return stdWorkoutId;
            } else {
                Log.e(TAG, "getStdWorkoutId invalid summaryToken", summaryToken);
            }
        }

        // The fit folder may be null, which is logged as a file system error and ends in null.
        File fitFolder = StdFileManager.get().getFitFolder();

        if (fitFolder != null) {
            StdFitFile stdFitFile = getStdFitFile(fitFolder);

            if (stdFitFile != null) {
                return stdFitFile.getStdWorkoutId();
            } else {
                Log.e(TAG, "getStdWorkoutId no stdFitFile");
            }

        } else {
            Log.e(TAG, "getStdWorkoutId FS error");
        }

        return null;
    }

    /**
     * Download the .fit file associated with the summary to the specified folder.
     *
     * @param fitFolder folder to download to.
     * @return NetResult
     */
    public NetResult downloadFit(File fitFolder) {
        // Uptime is used for timing so the logged duration is not affected by wall-clock changes.
        final long startUpTimeMs = TimePeriod.upTimeMs();

        final String fitUrl = getFitUrl();
        if (fitUrl == null) {
            Log.e(TAG, "downloadFit no fitUrl");
            // Local precondition failures are returned as a NetResult rather than null, so callers
            // handle them like network errors.
            return new NetResult(4, null, null, "no fitUrl");
        }

        // The target path comes from the file name in the URL, so two summaries with the same file
        // name map to the same local file.
        final StdFitFile stdFitFile = getStdFitFile(fitFolder);
        if (stdFitFile == null) {
            Log.e(TAG, "downloadFit no stdFitFile");
            return new NetResult(4, null, null, "no stdFitFile");
        }

        final File fitFile = stdFitFile.getFile();

        // An existing file only draws a warning; the download still runs.
        if (fitFile.isFile()) {
            Log.w(TAG, "downloadFit fitFile exists", fitFile);
        }

        Log.v(TAG, "downloadFit", stdFitFile);

        NetRequest request = new NetRequest(3, fitUrl, 2, TAG) {

            @Override
            protected File getOutputFile() {
                return fitFile;
            }

            @Override
            protected File getOutputTmpFile() {
                // Download to a temporary file first
                return StdFileManager.get()
                        .getTmpFile("CloudSummaryTmpDownloadFile", true);
            }

            @Override
            protected String[] getRequestProperties() {
                // The access token is read when the request builds its headers, through the outer
                // instance's CloudId.
                return CloudId.getRequestProperties(CloudSummary.this.getCloudId().getAccessToken());
            }
        };

        NetResult netResult = request.executeSync();

        Log.ve(TAG, netResult.success(), "downloadFit", netResult, "took", TimePeriod.upTimeElapsedMs(startUpTimeMs) + " ms");

        return netResult;
    }

    /**
     * Upload the StdFitFile to update this workout summary.
     *
     * @param summaryFile the StdFitFile to upload.
     * @return NetResult
     */
    public NetResult uploadFit(final StdFitFile summaryFile) {
        Log.v(TAG, "uploadFit", summaryFile);

        final long startUpTimeMs = TimePeriod.upTimeMs();

        // Both ids are read from the keys stored by send, not from the server fields read by
        // getWorkoutCloudId and getParticipantCloudId.
        final int workoutCloudId = getInteger("workoutCloudId", 0);
        if (workoutCloudId == 0) {
            Log.e(TAG, "uploadFit no workoutCloudId");
            return new NetResult(4, null, null, "no workoutCloudId");
        }

        final int participantCloudId = getInteger("participantCloudId", 0);
        if (participantCloudId == 0) {
            Log.e(TAG, "uploadFit no participantCloudId");
            return new NetResult(4, null, null, "no participantCloudId");
        }

        final CloudId cloudId = getCloudId();

        // The upload URL is keyed by the workout's cloud id; the participant is named in the
        // multipart body instead.
        CloudUrl cloudUrl = CloudServerType.getSummaryFileUrl(workoutCloudId, cloudId.getCloudServerType());

        NetRequest netRequest = new NetRequest(1, cloudUrl.getUrlStr(), 3, TAG) {

            @Override
            protected File getInputFile() {
                // The FIT file is sent as the request's input file; this method does not check
                // that it exists.
                return summaryFile.getFile();
            }

            @Override
            protected String[] getRequestProperties() {
                return CloudId.getRequestProperties(cloudId.getAccessToken());
            }

            @Override
            protected void onMultipartUtility(MultipartUtility mpu) throws IOException {
                // The participant id is sent as its decimal string, e.g. 42 becomes "42".
                mpu.addStringBody(KEY_PARTICIPANT_ID, "" + participantCloudId);
            }
        };

        NetResult netResult = netRequest.executeSync();

        Log.ve(TAG, netResult.success(), "upload", netResult);
        // Elapsed time is logged separately from the result, measured from before the id checks.
        Log.v(TAG, "uploadFit took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        return netResult;
    }
}
