/*
 * Pulls scheduled workouts from the TrainerRoad API into this provider's plans folder and hands
 * the converted plans to the base class for import. sync must run on a worker thread. It checks
 * authentication, network and the plans folder, then refreshes the client and requests the
 * workouts between the previous UTC midnight and TimeInstant.offsetMidnight with offset 2. For
 * each workout it writes the listing entry as a summary file, downloads a details file, converts
 * both into a temporary plan file, and collects id/plan-file pairs for checkImportPlans.
 * TRoadRequest adds the client's current access token as a bearer header to every request.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonArray;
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
import com.ralrevio.crux.plan.CruxPlanConverterTrainerRoad;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.TrainerRoadClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Responsible for synchronizing plans from TrainerRoad website to a local folder.
 */
public class StdPlanProviderTrainerRoad extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderTrainerRoad";

    /**
     * Shared by isAuthenticated, the refresh in sync and TRoadRequest, which reads the token from
     * it each time a request is built.
     */
    private final TrainerRoadClient mTrainerRoadClient;

    public StdPlanProviderTrainerRoad(Context context) {
        // Provider type 6 is also used for every CruxPlanId built in sync, and StdPlanResources
        // maps 6 to the TrainerRoad name.
        super(context, 6);
        mTrainerRoadClient = new TrainerRoadClient(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getNameId() {
        return R.string.share_site_trainerroad;
    }

    @Override
    public boolean isSyncOnStartup() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        return mTrainerRoadClient.isAuthorized();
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
        // Every request below uses executeSync and blocks, so this method must not run on the main
        // thread.
        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.e(TAG, "sync not authenticated");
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

        // The token is refreshed before any request is built, so TRoadRequest sends the refreshed
        // token; if the refresh fails, nothing is fetched.
        if (!mTrainerRoadClient.refreshSynchronously()) {
            Log.e(TAG, "sync refreshSynchronously FAILED");
            return false;
        }

        // The window is computed in UTC; the default-zone calendar is used only if getInstance
        // returns null.
        Calendar timeZone = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (timeZone == null) {
            timeZone = Calendar.getInstance();
        }

        TimeInstant prevMidnight = TimeInstant.prevMidnight(timeZone);
        TimeInstant futureDate = TimeInstant.offsetMidnight(timeZone, 2);

        String url = "https://api.trainerroad.com/api/PlannedWorkouts"
                + "?startDate=" + prevMidnight.format("yyyy-MM-dd")
                + "&endDate=" + futureDate.format("yyyy-MM-dd");

        Log.v(TAG, ">> TRoadRequest sync in sync", url);

        NetRequest testGetRequest = new TRoadRequest(3, url, 0);
        NetResult testGetResult = testGetRequest.executeSync();

        Log.ve(TAG, testGetResult.success(), "<< TRoadRequest sync in sync", testGetResult);

        if (!testGetResult.success()) {
            return false;
        }

        JsonObject jsonObject = testGetResult.getJsonObject();

        if (jsonObject == null) {
            Log.e(TAG, "sync no JSONObject");
            return false;
        }

        // If the response lacks this array, the whole sync fails and no plans are imported.
        JsonArray scheduledWorkouts = jsonObject.queryJsonArray("Data:ScheduledWorkouts");

        if (scheduledWorkouts == null) {
            Log.e(TAG, "sync no scheduledWorkouts");
            return false;
        }

        final int size = scheduledWorkouts.length();

        Log.v(TAG, "sync fetching", size, "plans");

        File tmpFolder = stdFileManager.getTmpFolder("StdPlanProviderTrainerRoadTmpFolder");

        Array<PairNonNull<CruxPlanId, File>> planIdAndFitFilesToImport = new Array<>();

        for (int i = 0; i < size; i++) {
            JsonObject scheduledWorkout = scheduledWorkouts.getJsonObject(i);
            if (scheduledWorkout == null) {
                Log.e(TAG, "sync json at", i);
                continue;
            }

            Integer workoutId = scheduledWorkout.getInteger("WorkoutId");
            if (workoutId == null) {
                Log.e(TAG, "sync no WorkoutId in", i);
                continue;
            }

            // The workout id becomes the base of every file name and of the plan id, e.g.
            // WorkoutId 1234 gives "1234".
            String id = workoutId.toString();

            // A missing date keeps the bare id, but a date that is present and cannot be parsed
            // skips the workout.
            String dateStr = scheduledWorkout.getString("ScheduledDate");
            if (dateStr == null) {
                Log.w(TAG, "sync no ScheduledDate in", i);
            } else {
                // Parsing and the later formatting both use the default time zone, so the suffix
                // carries the same clock digits as the string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date date = null;
                try {
                    date = format.parse(dateStr);
                } catch (ParseException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }

                if (date == null) {
                    Log.e(TAG, "sync scheduled date could be parsed");
                    continue;
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                // With a date, the id becomes "1234_" plus a 14-digit yyyyMMddHHmmss stamp, which
                // keeps the same workout scheduled at two times apart.
                id += "_" + sdf.format(date);
            }

            // Names are joined with no separator, e.g. "1234summary.json", "1234details.json" and
            // "1234.fit" in the plans folder.
            File summaryFile = stdFileManager.getPlanFile(getProviderType(), id + "summary.json");
            File jsonPlannedWorkoutFile = stdFileManager.getPlanFile(getProviderType(), id + "details.json");
            File fitFile = stdFileManager.getPlanFile(getProviderType(), id + ".fit");
            File tmpPlanFile = new File(tmpFolder,
                    getProviderType() + id + ".plan");

            if (fitFile == null || summaryFile == null || jsonPlannedWorkoutFile == null) {
                Log.e(TAG, "sync FS error");
                continue;
            }

            // The summary is written before the details download; if the write fails, no request
            // is made for this workout.
            if (!JsonHelper.writeToFile(scheduledWorkout.getRaw(), summaryFile)) {
                Log.e(TAG, "sync failed to write summary file", i);
                continue;
            }

            String urlFit = "https://api.trainerroad.com/api/PlannedWorkouts/" + workoutId;

            Log.v(TAG, ">> TRoadRequest sync in sync", urlFit);

            // The anonymous subclass sends the response body to the details file through a
            // temporary download file.
            NetRequest fitNetRequest = new TRoadRequest(3, urlFit, 2) {

                @Override
                protected File getOutputFile() {
                    return jsonPlannedWorkoutFile;
                }

                @Override
                protected File getOutputTmpFile() {
                    return StdFileManager.get().getTmpFile
                            ("StdPlanProviderTrainerRoadTmpDownloadFile", true);
                }
            };

            NetResult fitNetResult = fitNetRequest.executeSync();

            Log.ve(TAG, fitNetResult.success(), "<< TRoadRequest sync in sync", fitNetResult);

            // A failed download falls back to the details file kept from an earlier sync, so a
            // workout that is still scheduled stays in the import list.
            if (!fitNetResult.success() && !jsonPlannedWorkoutFile.isFile()) {
                continue;
            }

            // A plan file left from an earlier run is removed first; if it cannot be deleted, the
            // workout is skipped rather than converted over it.
            if (tmpPlanFile.isFile() && !tmpPlanFile.delete()) {
                Log.e(TAG, "sync delete FAILED", tmpPlanFile);
                continue;
            }

            final File ffile = fitFile;
            final File sfile = summaryFile;
            final File dfile = jsonPlannedWorkoutFile;
            final File pfile = tmpPlanFile;

            Log.v(TAG, "sync converting", dfile, ffile, pfile);

            // Only a successful conversion puts the workout in the import list.
            boolean converted = new CruxPlanConverterTrainerRoad(sfile, dfile, ffile, pfile)
                    .convertSync();

            Log.ve(TAG, converted, "sync conversion to plan", ToString.ok(converted));

            if (converted) {
                // The plan id uses the same id string as the file names, date suffix included.
                CruxPlanId cruxPlanId = new CruxPlanId(6, id);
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

    @Override
    public String toString() {
        return "StdPlanProviderTrainerRoad []";
    }

    /**
     * A non-static inner class, so it can read mTrainerRoadClient from the enclosing provider.
     */
    private class TRoadRequest extends NetRequest {

        public TRoadRequest(int method, String url,
                            int expectedResponse) {

            super(method, url, expectedResponse, TAG);
        }

        @Override
        protected String[] getRequestProperties() {
            // The array is a header name followed by its value, and the token is read when the
            // headers are requested, not when the request is constructed.
            return new String[]{"Authorization", "Bearer " + mTrainerRoadClient
                    .getAccessToken()};
        }
    }
}
