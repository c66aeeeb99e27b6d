/*
 * Pulls upcoming workouts from the TrainingPeaks API into this provider's plans folder and passes
 * the converted plans to the base class for import. sync must run on a worker thread. It checks
 * authentication, network and the plans folder, tries a token refresh, then lists five days of
 * workouts starting at the previous midnight. Each workout must offer a JSON workout file and be
 * of a supported type. Its listing entry is saved as a summary file and its JSON workout file is
 * downloaded, then both are converted into a temporary plan file. The collected id/plan-file pairs
 * go to checkImportPlans before the temporary folder is deleted. TPeaksRequest adds the client's
 * access token as a bearer header.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlanConverterTrainingPeaks;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.TrainingPeaksClient2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Responsible for synchronizing training plans from TrainingPeaks website to a local folder.
 */
public class StdPlanProviderTrainingPeaks extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderTrainingPeaks";

    /**
     * Shared by isAuthenticated, the token refresh in sync and TPeaksRequest, which reads the
     * token from it for each request.
     */
    private final TrainingPeaksClient2 mTrainingPeaksClient2;

    protected StdPlanProviderTrainingPeaks(Context context) {
        // Provider type 1 is also used for every CruxPlanId built in sync, and StdPlanResources
        // maps 1 to the TrainingPeaks name.
        super(context, 1);
        mTrainingPeaksClient2 = new TrainingPeaksClient2(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public boolean isSyncOnStartup() {
        return false;
    }

    @Override
    public int getNameId() {
        return R.string.share_site_trainingpeaks;
    }

    @Override
    public boolean isAuthenticated() {
        return mTrainingPeaksClient2.isAuthorized();
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    /**
     * Returns false only when a check before the workout loop fails; a failure for one workout
     * skips that workout, and the method still returns true.
     */
    @Override
    public boolean sync() {
        long t0 = TimePeriod.upTimeMs();
        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.v(TAG, "sync not authenticated");
            return false;
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG, "sync no network");
            return false;
        }

        StdFileManager stdFileManager = StdFileManager.get();
        File plansFolder = stdFileManager.getPlansFolder(getProviderType());
        if (plansFolder == null) {
            Log.e(TAG, "sync FS error");
            return false;
        }

        Log.v(TAG, ">> TrainingPeaksClient refreshAccessTokenSync in sync");
        // The refresh result is only logged; sync continues with whatever token the client holds,
        // and a rejected token shows up as a failed listing request.
        boolean refreshedOk = mTrainingPeaksClient2.refreshAccessTokenSync();
        Log.ve(TAG, refreshedOk, "<< TrainingPeaksClient refreshAccessTokenSync in sync", ToString.ok(refreshedOk));


        // Here the previous midnight is taken without an explicit time zone, and numberOfDays=5 in
        // the query sets the length of the window.
        TimeInstant prevMidnight = TimeInstant.prevMidnight();
        String prevMidnightStr = prevMidnight.format("yyyy-MM-dd");

        String url = TrainingPeaksClient2.getHostApi() + "/v1/workouts/wod/"
                + prevMidnightStr + "?numberOfDays=5&includeDescription=true";

        Log.v(TAG, ">> TPeaksRequest sync in sync", url);

        NetRequest testGetRequest = new TPeaksRequest(3, url, 0);
        NetResult testGetResult = testGetRequest.executeSync();

        Log.ve(TAG, testGetResult.success(), "<< TPeaksRequest sync in sync", testGetResult);

        if (!testGetResult.success()) {
            return false;
        }

        // The listing response is a JSON array of workouts at its root, not an object.
        JSONArray jsonArray = testGetResult.getJSONArray();

        if (jsonArray == null) {
            Log.e(TAG, "sync no JSONArray");
            return false;
        }

        final int size = jsonArray.length();

        Log.v(TAG, "sync fetching", size, "plans");

        File tmpFolder = stdFileManager.getTmpFolder("StdPlanProviderTrainingPeaksTmpFolder");
        Array<PairNonNull<CruxPlanId, File>> planIdAndFitFilesToImport = new Array<>();

        for (int i = 0; i < size; i++) {
            JsonObject s = JsonHelper.getJsonObject(jsonArray, i);
            if (s == null) {
                Log.e(TAG, "sync json at", i);
                continue;
            }
            // The download below asks for format=json, so a workout that lists no "json" format is
            // skipped before any file is written.
            if (!hasJsonWorkoutFileFormat(s)) {
                Log.e(TAG, "sync no json workout file available for summary", i);
                continue;
            }

            Integer id = s.getInteger("Id");
            if (id == null) {
                Log.e(TAG, "sync no id in", i);
                continue;
            }

            // A missing WorkoutType defaults to "Bike" and is accepted. The check ignores case, so
            // "Run" passes and "Strength" is skipped.
            final String wType = s.getString("WorkoutType", "Bike");
            if (!wType.equalsIgnoreCase("bike") &&
                    !wType.equalsIgnoreCase("mtb") &&
                    !wType.equalsIgnoreCase("run") &&
                    !wType.equalsIgnoreCase("swim")) {
                Log.w(TAG, "sync filtering on unsupported workout type", wType);
                continue;
            }

            // Names use the plain id, e.g. Id 1234 gives "1234.summary.json" and "1234.json" in
            // the plans folder, with no date suffix.
            File summaryFile = stdFileManager.getPlanFile(getProviderType(), id +
                    ".summary" +
                    ".json");
            File jsonWorkoutFile = stdFileManager.getPlanFile(getProviderType(), id + ".json");
            File tmpPlanFile = new File(tmpFolder,
                    getProviderType() + id + ".plan");

            if (summaryFile == null || jsonWorkoutFile == null) {
                Log.e(TAG, "sync FS error");
                continue;
            }

            // An existing summary is deleted before it is rewritten; if the delete fails, the
            // workout is skipped.
            if (summaryFile.isFile() && !summaryFile.delete()) {
                Log.e(TAG, "sync delete FAILED", summaryFile);
                continue;
            }

            if (!JsonHelper.writeToFile(s.getRaw(), summaryFile)) {
                Log.e(TAG, "sync writeToFile FAILED", summaryFile);
                continue;
            }

            String urlWorkoutFile = TrainingPeaksClient2.getHostApi() +
                    "/v1/workouts/wod/file/" + id + "/?format=json";

            Log.v(TAG, ">> TPeaksRequest sync in sync", urlWorkoutFile);

            // The anonymous subclass sends the response body to the workout file through a
            // temporary download file.
            NetRequest jsonNetRequest = new TPeaksRequest(3, urlWorkoutFile, 2) {

                @Override
                protected File getOutputFile() {
                    return jsonWorkoutFile;
                }

                @Override
                protected File getOutputTmpFile() {
                    return StdFileManager.get().getTmpFile
                            ("StdPlanProviderTrainingPeaksTmpDownloadFile", true);
                }
            };

            NetResult jsonNetResult = jsonNetRequest.executeSync();

            Log.ve(TAG, jsonNetResult.success(), "<< TPeaksRequest sync in sync",
                    jsonNetResult);

            // A failed download falls back to the workout file kept from an earlier sync, so a
            // workout that is still scheduled stays in the import list.
            if (!jsonNetResult.success() && !jsonWorkoutFile.isFile()) {
                continue;
            }

            // A plan file left from an earlier run is removed first; if it cannot be deleted, the
            // workout is skipped rather than converted over it.
            if (tmpPlanFile.isFile() && !tmpPlanFile.delete()) {
                Log.e(TAG, "sync delete FAILED", tmpPlanFile);
                continue;
            }

            final File sfile = summaryFile;
            final File dfile = jsonWorkoutFile;
            final File pfile = tmpPlanFile;

            Log.v(TAG, "sync converting", sfile, dfile, pfile);

            boolean converted = new CruxPlanConverterTrainingPeaks(sfile, dfile, pfile)
                    .convertSync();

            Log.ve(TAG, converted, "sync conversion to plan", ToString.ok(converted));

            if (converted) {
                // The plan id is the numeric id only, so two entries with the same Id map to the
                // same plan.
                CruxPlanId cruxPlanId = new CruxPlanId(1, id
                        .toString());
                planIdAndFitFilesToImport.add(new PairNonNull<>(cruxPlanId, tmpPlanFile));
            }
        }

        // The pairs point at plan files inside tmpFolder, so this call must come before the folder
        // is deleted below.
        checkImportPlans(planIdAndFitFilesToImport);

        FileHelper.deleteFolder(tmpFolder, true);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(t0), "ms");

        return true;
    }

    /**
     * Returns true as soon as any entry of WorkoutFileFormats equals "json", ignoring case; a
     * missing array or one without such an entry gives false, and entries that cannot be read as
     * strings are logged.
     */
    private static boolean hasJsonWorkoutFileFormat(JsonObject workoutFormatsJsonArray) {
        JSONArray formats = workoutFormatsJsonArray.queryJSONArray("WorkoutFileFormats");
        if (formats == null) return false;
        String format = null;
        final int size = formats.length();
        for (int i = 0; i < size; i++) {
            try {
                format = formats.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (format != null && format.equalsIgnoreCase("json")) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "StdPlanProviderTrainingPeaks []";
    }

    /**
     * A non-static inner class, so it can read mTrainingPeaksClient2 from the enclosing provider.
     */
    private class TPeaksRequest extends NetRequest {

        public TPeaksRequest(int method, String url,
                             int expectedResponse) {
            super(method, url, expectedResponse, TAG);
        }

        @Override
        protected String[] getRequestProperties() {
            return new String[]{"Authorization", "Bearer " + mTrainingPeaksClient2.getAccessToken()};
        }
    }
}
