/*
 * Syncs the scheduled workouts of a plan site account. sync posts a search for activities with no
 * file in a window starting at the previous midnight, then writes each scheduled one to a JSON
 * file. The native converter turns that JSON into a .plan file in a tmp folder, and the files go
 * to checkImportPlans before the tmp folder is deleted. The TodaysPlanClient supplies the host,
 * client id and access token, and TPlanRequest puts the last two on every request. Subclasses
 * reuse the whole flow with another client and provider type.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.cruxjni.crux.plan.CruxPlanConverterTplan;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.TodaysPlanClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;

/**
 * Responsible for synchronizing the workouts scheduled on the Today's Plan website to a local
 * folder. The scheduled workouts of the coming days are searched for, each one is saved as JSON
 * and converted into a plan file by the native converter, then imported.
 */
public class StdPlanProviderTodaysPlan extends StdPlanProvider {
    private static final String TAG = "StdPlanProviderTodaysPlan";

    /**
     * How many days, from the previous local midnight, the search for scheduled workouts covers.
     */
    private static final int SEARCH_DAYS = 7;

    /**
     * Largest number of scheduled workouts asked for in one search.
     */
    private static final int SEARCH_COUNT = 50;

    /**
     * Read on every request, not cached, so whatever token the client holds at that moment is the
     * one that is sent.
     */
    @NonNull
    private final TodaysPlanClient mTodaysPlanClient;

    /**
     * Source type 2 must match the TodaysPlan case in StdPlanResources.toString.
     */
    public StdPlanProviderTodaysPlan(@NonNull Context context) {
        // Uses the default client and provider type; subclasses go through the protected
        // constructor instead.
        this(context, CruxPlanProviderType.TODAYS_PLAN, new TodaysPlanClient(context));
    }

    /**
     * For a Today's Plan site on another host: the client gives host, client id and token, and
     * providerType keys the plan ids and folder.
     */
    protected StdPlanProviderTodaysPlan(@NonNull Context context, int providerType,
                                        @NonNull TodaysPlanClient todaysPlanClient) {
        super(context, providerType);
        mTodaysPlanClient = todaysPlanClient;
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getNameId() {
        return R.string.share_site_todaysplan;
    }

    @Override
    public boolean isSyncOnStartup() {
        return false;
    }

    @Override
    public boolean isAuthenticated() {
        // sync calls this too, so the client a subclass passes in decides auth for its sync.
        return mTodaysPlanClient.isAuthorized();
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    /**
     * Must run on a worker thread. Returns false only when auth, network, the plans folder or the
     * search fails. A workout that cannot be saved or converted is skipped, so this can return
     * true with nothing imported.
     */
    @Override
    public boolean sync() {
        long t0 = TimePeriod.upTimeMs();
        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.v(TAG(), "sync not authenticated");
            return false;
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG(), "sync no network");
            return false;
        }

        StdFileManager stdFileManager = StdFileManager.get();
        // A missing folder stops the sync before any request is sent.
        File plansFolder = stdFileManager.getPlansFolder(getProviderType());
        if (plansFolder == null) {
            Log.e(TAG(), "sync FS error");
            return false;
        }

        // One Calendar is used for both bounds, so they share one moment and time zone; e.g. at
        // 15:00 the window starts at 00:00 today and ends SEARCH_DAYS days later, both in ms.
        Calendar calendar = Calendar.getInstance();
        long fromTs = TimeInstant.prevMidnight(calendar).asMs();
        long toTs = TimeInstant.offsetMidnight(calendar, SEARCH_DAYS).asMs();

        // Only activities with no file, i.e. scheduled and not yet done, in the window.
        final JSONObject searchBody = new JSONObject();
        // put declares JSONException, so building the body must catch it; a failure ends the sync
        // before any request.
        try {
            JSONObject criteria = new JSONObject();
            criteria.put("isNull", new JSONArray().put("fileId"));
            criteria.put("fromTs", fromTs);
            criteria.put("toTs", toTs);
            searchBody.put("criteria", criteria);
        } catch (JSONException e) {
            Log.e(TAG(), "sync JSONException", e);
            return false;
        }

        // With SEARCH_COUNT 50 the path ends in /search/0/50; the host comes from the client, so a
        // subclass client reaches its own site.
        String url = mTodaysPlanClient.getHost() + "/rest/users/activities/search/0/" + SEARCH_COUNT;

        Log.v(TAG(), ">> TPlanRequest search in sync", url);

        // An anonymous subclass sends searchBody as the POST content, which is why searchBody is
        // final.
        NetRequest searchRequest = new TPlanRequest(NetRequest.NetRequestMethod.POST, url,
                NetRequest.NetRequestType.REQ_JSON_STR) {
            @Override
            protected String getRequestContent() {
                return searchBody.toString();
            }
        };
        NetResult searchResult = searchRequest.executeSync();

        Log.ve(TAG(), searchResult.success(), "<< TPlanRequest search in sync", searchResult);

        if (!searchResult.success()) {
            return false;
        }

        // A null answer object fails the sync the same way a failed request does.
        JSONObject rsp = searchResult.getJSONObject();
        if (rsp == null) {
            Log.e(TAG(), "sync no JSONObject");
            return false;
        }

        // The activities are under result:results; an answer without them fails the sync rather
        // than deleting every imported plan.
        Object resultsObj = JsonHelper.query(rsp, "result:results");
        if (!(resultsObj instanceof JSONArray)) {
            Log.e(TAG(), "sync no results");
            return false;
        }
        JSONArray results = (JSONArray) resultsObj;

        final int size = results.length();
        Log.v(TAG(), "sync fetching", size, "plans");

        // The folder is named after TAG(), so a subclass with its own TAG gets its own tmp folder.
        File tmpFolder = stdFileManager.getTmpFolder(TAG() + "TmpFolder");
        Array<PairNonNull<CruxPlanId, File>> plansToImport = new Array<>();

        for (int i = 0; i < size; i++) {
            JSONObject activity = results.optJSONObject(i);
            if (activity == null) {
                Log.e(TAG(), "sync json at", i);
                continue;
            }

            // -1 from optLong marks a missing or non-numeric id, and such entries are skipped.
            long activityId = activity.optLong("id", -1);
            if (activityId < 0) {
                Log.e(TAG(), "sync no id in", i);
                continue;
            }

            // Only entries with a scheduled object are converted; the others are logged as
            // warnings and skipped.
            if (activity.optJSONObject("scheduled") == null) {
                Log.w(TAG(), "sync not a scheduled workout", activityId);
                continue;
            }

            String id = String.valueOf(activityId);

            // The JSON path comes from getPlanFile, which may return null. The .plan output goes
            // into tmpFolder under the provider type and id, e.g. type 3 and id 42 give 342.plan.
            File jsonFile = stdFileManager.getPlanFile(getProviderType(), id + ".json");
            File tmpPlanFile = new File(tmpFolder, getProviderType() + id + ".plan");
            if (jsonFile == null) {
                Log.e(TAG(), "sync FS error");
                continue;
            }

            // Written first because the converter reads the workout from this file, not from
            // memory.
            if (!JsonHelper.writeToFile(activity, jsonFile)) {
                Log.e(TAG(), "sync writeToFile FAILED", jsonFile);
                continue;
            }

            // A file left at the output path is removed first, so the isFile check in convert sees
            // only what this conversion writes; if it can't be removed, the workout is skipped.
            if (tmpPlanFile.isFile() && !tmpPlanFile.delete()) {
                Log.e(TAG(), "sync delete FAILED", tmpPlanFile);
                continue;
            }

            boolean converted = convert(jsonFile, tmpPlanFile);
            Log.ve(TAG(), converted, "sync conversion to plan", id, ToString.ok(converted));

            if (converted) {
                // The plan id pairs the provider type with the activity id, so the same activity
                // gets the same id on every sync.
                plansToImport.add(new PairNonNull<>(new CruxPlanId(getProviderType(), id), tmpPlanFile));
            }
        }

        // The .plan files sit in tmpFolder, which is deleted next.
        checkImportPlans(plansToImport);

        FileHelper.deleteFolder(tmpFolder, true);

        Log.v(TAG(), "sync took", TimePeriod.upTimeElapsedMs(t0), "ms");

        // True even when nothing was converted, since only the early checks fail the sync.
        return true;
    }

    /**
     * @return false when the native library is not loaded or the conversion failed.
     */
    private boolean convert(@NonNull File jsonFile, @NonNull File planFile) {
        // The native library must be loaded before the wrapper is created; without it every
        // workout of this sync is skipped.
        if (!CruxObject.checkLoadCrux()) {
            Log.e(TAG(), "convert crux not loaded");
            return false;
        }
        // A new wrapper is made for each call, and the paths are handed to it as absolute strings.
        CruxPlanConverterTplan converter = CruxPlanConverterTplan.createWrapper();
        int result = converter.convert(jsonFile.getAbsolutePath(), planFile.getAbsolutePath(), null);
        Log.v(TAG(), "convert", jsonFile, "result", result);
        // A result of 0 alone is not enough: the output file must also exist.
        return result == 0 && planFile.isFile();
    }

    @Override
    public String toString() {
        return TAG() + " []";
    }

    /**
     * Every request carries the client id as Api-Key and the client's access token as Bearer.
     */
    private class TPlanRequest extends NetRequest {

        /**
         * An inner class, not static, so the headers read the outer client at request time; it
         * logs under TAG(), so a subclass logs with its own tag.
         */
        TPlanRequest(int method, String url, int expectedResponse) {
            super(method, url, expectedResponse, TAG());
        }

        @Override
        protected String[] getRequestProperties() {
            // Header names and values alternate in one flat array: Authorization and its Bearer
            // value, then Api-Key and the client id.
            return new String[]{
                    "Authorization", "Bearer " + mTodaysPlanClient.getAccessToken(),
                    "Api-Key", mTodaysPlanClient.getClientId()};
        }
    }
}
