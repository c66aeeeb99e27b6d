/*
 * Wraps one Strava activity JSON object and reads its fields on demand through StravaObject's
 * query helpers; the activity id is required at construction. fetchSync is the core loader. It
 * gets an access token, refreshing one if none is passed. It then reuses a copy cached in
 * per-class Prefs when that copy is fresh enough, otherwise downloads the activity, and it caches
 * only JSON that builds a valid instance. The two fetchAsync overloads run this loader on a
 * background task: one starts from a known activity id, the other first looks up the Strava id
 * stored for an uploaded workout and then chains into the first. StravaActivityType maps Strava's
 * type strings and integer codes to enum values.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class StravaActivity extends StravaObject {

    private static final String TAG = "StravaActivity";

    /**
     * Parsed segment efforts, null until first requested; getStravaSegmentEfforts builds the list
     * once and reuses it afterwards.
     */
    private List<StravaSegmentEffort> stravaSegmentEfforts;

    private StravaActivity(@NonNull JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
        super(jsonObject);
        stravaSegmentEfforts = null;

        // An activity without a numeric id is rejected here, so create returns null for it and
        // fetchSync neither returns nor caches it.
        if (queryLong("id") == null)
            throw new JsonObject.MissingJsonObjectDataException("id");
    }

    @Nullable
    public Double getCalories() {
        return queryDouble("calories");
    }

    @Nullable
    public String getDescription() {
        return queryString("description");
    }

    @Nullable
    public Double getDistanceM() {
        return queryDouble("distance");
    }

    public long getId() {
        // The constructor requires an id to be present, so the 0 fallback is not expected for a
        // constructed instance.
        return queryLong("id", 0L);
    }

    @Nullable
    public Long getMapId() {
        return queryLong("map:id");
    }

    @Nullable
    public String getMapPolyline() {
        return queryString("map:polyline");
    }

    @Nullable
    public String getName() {
        return queryString("name");
    }

    @Nullable
    public TimeInstant getStartTime() {
        return queryTimeInstant("start_date");
    }

    @Nullable
    public String getTypeStr() {
        return queryString("type");
    }

    @Nullable
    public StravaActivityType getType() {
        final String key = getTypeStr();
        // Lookup is by exact, case-sensitive key, so an unknown Strava type yields null rather
        // than an exception; for example "Run" gives RUN but "run" gives null.
        return key != null ? StravaActivityType.fromKey(key) : null;
    }

    public int getStravaSegmentEffortCount() {
        // Triggers the lazy parse on first call. The count includes only efforts that parsed
        // successfully, so it can be smaller than the JSON array length.
        return getStravaSegmentEfforts().size();
    }

    @Nullable
    public StravaSegmentEffort getStravaSegmentEffort(int idx) {
        // Indexes the parsed list, so idx must be in 0..count-1; outside that range the list
        // throws IndexOutOfBoundsException instead of returning null.
        return getStravaSegmentEfforts().get(idx);
    }

    /** Lazily parses the "segment_efforts" array, skipping entries that fail to parse. */
    @NonNull
    private List<StravaSegmentEffort> getStravaSegmentEfforts() {
        if (stravaSegmentEfforts != null)
            return stravaSegmentEfforts;

        // The list is assigned before parsing, so a missing array or failed entries still leave a
        // non-null result and the parse is not retried on later calls.
        stravaSegmentEfforts = new ArrayList<>();
        JSONArray jsonArray = queryJSONArray("segment_efforts");
        if (jsonArray == null)
            return stravaSegmentEfforts;

        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    StravaSegmentEffort stravaSegmentEffort = StravaSegmentEffort.create(jsonObject);
                    // Entries rejected by StravaSegmentEffort.create are dropped without logging,
                    // while a JSONException skips only that index and the loop continues.
                    if (stravaSegmentEffort != null) {
                        stravaSegmentEfforts.add(stravaSegmentEffort);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getStravaSegmentEffort JSONException", e);
            }
        }
        return stravaSegmentEfforts;
    }

    //---------------------------------------------------------------------------------------------

    public static void fetchAsync(@NonNull final Context context,
                                  final long activityId,
                                  @Nullable final String accessToken,
                                  final long cacheTimeMs,
                                  @NonNull final FetchCallback callback) {
        // Runs fetchSync off the calling thread; the callback receives its result through
        // onComplete, null on any failure.
        new AsyncTask<Void, Void, StravaActivity>(TAG, "fetchAsync") {
            @Override
            protected StravaActivity onBackground(Void[] nothing) {
                return StravaActivity.fetchSync(context, activityId, accessToken, cacheTimeMs);
            }

            @Override
            protected void onComplete(StravaActivity result, boolean success) {
                callback.onComplete(result);
            }
        }.start(new Void[0]);
    }

    public static void fetchAsync(final Context context,
                                  final StdPeriodDao stdPeriodDao,
                                  final String accessToken,
                                  final long cacheTimeMs,
                                  final FetchCallback callback) {
        // The upload-record lookup runs on the database manager's queue, and its result is then
        // checked step by step, with every failure path reporting null to the callback.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<CloudWorkoutUploadDao>("StravaActivity-fetchAsync") {

            @Override
            protected CloudWorkoutUploadDao onBackground() {
                final int cloudId = stdPeriodDao.getSummaryCloudId();
                final String cloudToken = stdPeriodDao.getCloudWorkoutToken();

                // Finds the Strava share record for this workout's cloud id and token; a null
                // result is treated as failure below.
                return CloudWorkoutUploadDao.queryShareSiteId(cloudId, cloudToken, ShareSiteType.STRAVA);
            }

            @Override
            protected void onComplete(CloudWorkoutUploadDao result) {
                if (result == null) {
                    Log.w(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync FAILED");
                    callback.onComplete(null);
                } else {
                    Log.i(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync OK", result);
                    String activityIdStr = result.getShareSiteWorkoutId();
                    if (activityIdStr.isEmpty()) {
                        Log.w(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync activityIdStr", activityIdStr);
                        callback.onComplete(null);
                    } else {
                        // A null from Convert.toLong ends the chain with null. Otherwise the
                        // parsed id goes to the id-based overload, which does the actual fetch on
                        // another background task.
                        Long activityId = Convert.toLong(activityIdStr);
                        if (activityId == null) {
                            Log.w(TAG, "onComplete in fetchAsync no activityId");
                            callback.onComplete(null);
                        } else {
                            Log.i(TAG, "onComplete in fetchAsync found activityId=", activityId);
                            StravaActivity.fetchAsync(context, activityId.longValue(), accessToken, cacheTimeMs, callback);
                        }
                    }
                }
            }
        });
    }

    @WorkerThread
    @Nullable
    public static StravaActivity fetchSync(@NonNull Context context, long activityId, @Nullable String accessToken, long cacheTimeMs) {
        // Token refresh, Prefs and network access all block, so this must run on a worker thread;
        // the assertion enforces that.
        ThreadChecker.assertWorker();

        // A null token means the caller has none, so the stored client is refreshed synchronously
        // and its token used; if that still yields null the fetch gives up.
        if (accessToken == null) {
            final StravaClient strava = new StravaClient(context);
            strava.refreshSynchronously();
            accessToken = strava.getAccessToken();
        }

        if (accessToken == null) {
            Log.e(TAG, "fetchSync no accessToken");
            return null;
        }

        Prefs prefs = getPrefs(context);
        String key = getKey(activityId);

        // The entry is stale when more than cacheTimeMs has passed since it was stored. For
        // example, with cacheTimeMs 60000, stored at 100000 and now 150000, the age 50000 is not
        // above 60000, so the local copy is used. With no stored timestamp the default 0 makes the
        // age equal the current time value, which is a miss for any smaller cacheTimeMs.
        long updatedAtMs = prefs.getLong(key + "-updatedAt", 0L);
        long nowMs = TimeInstant.nowMs();
        boolean cacheMiss = (nowMs - updatedAtMs) > cacheTimeMs;

        JSONObject jsonObject = null;

        // A fresh cached string that fails to parse leaves jsonObject null, so control falls
        // through to the remote fetch below instead of failing.
        if (prefs.contains(key) && !cacheMiss) {
            Log.i(TAG, "fetchSync performing local fetch");
            final String str = prefs.getString(key, "");
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                Log.e(TAG, "fetchSync local fetch JSONException", e);
            }
        }
        if (jsonObject == null) {
            Log.i(TAG, "fetchSync performing remote fetch");
            jsonObject = fetchJSONObjectSync("https://www.strava.com/api/v3/activities/" + activityId, accessToken);
        }

        if (jsonObject == null) {
            Log.e(TAG, "fetchSync local and remote fetch failed");
            return null;
        }

        Log.i(TAG, "===");
        Log.i(TAG, jsonObject);
        Log.i(TAG, "===");

        // Building the instance before caching means JSON without an id is never written to Prefs.
        StravaActivity stravaActivity = create(jsonObject);

        if (stravaActivity == null) {
            Log.e(TAG, "fetchSync StravaActivity create FAILED");
            return null;
        }

        Log.i(TAG, "fetchSync fetch OK", stravaActivity);

        // Cached and freshly downloaded JSON are both written back with the current time, so a
        // cache hit also restarts the freshness window for this id.
        prefs.putString(key, jsonObject.toString());
        prefs.putLong(key + "-updatedAt", nowMs);

        return stravaActivity;
    }

    public interface FetchCallback {
        void onComplete(@Nullable StravaActivity stravaActivity);
    }

    //---------------------------------------------------------------------------------------------

    @NonNull
    public static String getKey(long activityId) {
        // The Prefs key is the decimal id, e.g. 12345 gives "12345", and its timestamp is stored
        // under "12345-updatedAt".
        return "" + activityId;
    }

    @Nullable
    private static StravaActivity create(@NonNull JSONObject jsonObject) {
        try {
            return new StravaActivity(jsonObject);
        } catch (JsonObject.MissingJsonObjectDataException e) {
            Log.e(TAG, "create MissingJsonObjectDataException", e);
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private static Prefs getPrefs(@NonNull Context context) {
        // Each call builds a Prefs scoped by TAG, so all activities share one store, keyed by id.
        return new Prefs(context, TAG);
    }

    //---------------------------------------------------------------------------------------------

    public enum StravaActivityType {

        RIDE(0, "Ride"),
        KITESURF(1, "Kitesurf"),
        RUN(2, "Run"),
        NORDICSKI(3, "NordicSki"),
        SWIM(4, "Swim"),
        ROCKCLIMBING(5, "RockClimbing"),
        HIKE(6, "Hike"),
        ROLLERSKI(7, "RollerSki"),
        WALK(8, "Walk"),
        ROWING(9, "Rowing"),
        ALPINESKI(10, "AlpineSki"),
        SNOWBOARD(11, "Snowboard"),
        BACKCOUNTRYSKI(12, "BackcountrySki"),
        SNOWSHOE(13, "Snowshoe"),
        CANOEING(14, "Canoeing"),
        STAIRSTEPPER(15, "StairStepper"),
        CROSSFIT(16, "Crossfit"),
        STANDUPPADDLING(17, "StandUpPaddling"),
        EBIKERIDE(18, "EBikeRide"),
        SURFING(19, "Surfing"),
        ELLIPTICAL(20, "Elliptical"),
        VIRTUALRIDE(21, "VirtualRide"),
        ICESKATE(22, "IceSkate"),
        WEIGHTTRAINING(23, "WeightTraining"),
        INLINESKATE(24, "InlineSkate"),
        WINDSURF(25, "Windsurf"),
        KAYAKING(26, "Kayaking"),
        WORKOUT(27, "Workout"),
        YOGA(28, "Yoga"),
        ;

        public static final StravaActivityType[] VALUES = StravaActivityType.values();
        /**
         * The static block fills both lookups once, at class load. It throws AssertionError there
         * if two constants share a code or a key, so adding a duplicate makes the enum fail to
         * initialise.
         */
        private static SparseArray<StravaActivityType> CODE_LOOKUP = new SparseArray<StravaActivityType>();
        private static Map<String, StravaActivityType> KEY_LOOKUP = new HashMap<String, StravaActivityType>();

        static {
            final int length = VALUES.length;
            for (int i = 0; i < length; i++) {
                final StravaActivityType value = VALUES[i];
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    throw new AssertionError("Non unique code " + value.code);
                }
                CODE_LOOKUP.put(value.code, value);

                if (KEY_LOOKUP.put(value.key, value) != null) {
                    throw new AssertionError("Non unique key");
                }
            }
        }

        private final int code;
        private final String key;

        StravaActivityType(int code, @NonNull String key) {
            this.code = code;
            this.key = key;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        public String getKey() {
            return key;
        }

        @Nullable
        public static StravaActivityType fromCode(int code) {
            // Returns null for a code that has no constant, such as 29 or -1.
            return CODE_LOOKUP.get(code);
        }

        @Nullable
        public static StravaActivityType fromKey(@NonNull String key) {
            return KEY_LOOKUP.get(key);
        }

    }

    //---------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "StravaActivity [" + getId() + "]";
    }
}
