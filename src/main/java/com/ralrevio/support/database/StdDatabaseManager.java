/*
 * Wraps a StdDatabase in a managed singleton that runs queries as posted StdRunnables and returns
 * results through two-stage callbacks. onPreComplete is called from the runnable's background step
 * with the raw result, and onComplete receives the result after the runnable completes. The
 * generic query methods delegate to mStdDatabase, while getCount calls it directly on the caller's
 * thread. Once all managers have started, a posted task initializes workout numbering and counts.
 * onStart also registers a broadcast receiver whose actions delete, undelete, edit, create, clear
 * or export records, writing CSV files through CsvLogger.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabase.SortDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdDataTypeAvgTypePair;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StdDatabaseManager extends StdManager {

    private static final String TAG = "StdDatabaseManager";

    /**
     * Callback for single-record queries. Both methods are empty by default, so callers override
     * only the stage they need. onPreComplete runs inside the posted runnable's background step,
     * so work done there, such as a commit, happens before onComplete is reached.
     */
    public static class StdDatabaseResultCallback<T> {
        public void onPreComplete(T result) {
        }

        public void onComplete(T result) {
        }
    }

    /**
     * List variant of the callback. In query and queryBetween, onPreComplete may see a null list
     * from the database, whereas onComplete is given an empty list in its place.
     */
    public static class StdDatabaseResultsCallback<T> {
        public void onPreComplete(List<T> results) {
        }

        public void onComplete(List<T> results) {
        }
    }

    /**
     * Supplied by the constructor and never reassigned. Every query and every table operation in
     * the test receiver goes through it, and deinitForUnitTest closes it.
     */
    private final StdDatabase mStdDatabase;

    // T is a StdDao subclass
    public <T extends StdDao> void query(final Class<T> clazz, final String tag, final StdDatabaseResultsCallback<T> callback, final SortDefn sortDefn, final ColVal... whereClause) {
        // Runs the filtered query inside a posted runnable; tag only names the runnable. The
        // callback's onPreComplete sees the raw list, possibly null. onComplete gets a new empty
        // ArrayList instead of null, so listeners need no null check there.
        post(new StdRunnable<List<T>>("StdDatabaseManager-query-" + tag) {
            @Override
            protected List<T> onBackground() {
                List<T> results = mStdDatabase.query(clazz, sortDefn, whereClause);
                callback.onPreComplete(results);
                return results;
            }

            @Override
            protected void onComplete(List<T> results) {
                if (results != null) {
                    callback.onComplete(results);
                } else {
                    callback.onComplete(new ArrayList<T>());
                }
            }
        });
    }

    // T is a StdDao subclass
    public <T extends StdDao> void queryBetween(final Class<T> clazz, final String tag, final StdDatabaseResultsCallback<T> callback, final SortDefn sortDefn, final String betweenCol, final Object fromVal, final Object toVal, final ColVal... notEquals) {
        // Same two-stage flow as query, but delegates to StdDatabase.queryBetween with betweenCol,
        // the fromVal and toVal bounds and the notEquals pairs. A null list again becomes an empty
        // list for onComplete.
        post(new StdRunnable<List<T>>("StdDatabaseManager-queryBetween-" + tag) {
            @Override
            protected List<T> onBackground() {
                List<T> results = mStdDatabase.queryBetween(clazz, sortDefn, betweenCol, fromVal, toVal, notEquals);
                callback.onPreComplete(results);
                return results;
            }

            @Override
            protected void onComplete(List<T> results) {
                if (results != null) {
                    callback.onComplete(results);
                } else {
                    callback.onComplete(new ArrayList<T>());
                }
            }
        });
    }

    /**
     * Looks up one record by database id. Unlike the list queries there is no null substitution,
     * so both callback stages receive the result unchanged, which may be null.
     */
    public <T extends StdDao> void queryDbId(final Class<T> clazz, final String tag, final int dbId, final StdDatabaseResultCallback<T> callback) {
        post(new StdRunnable<T>("StdDatabaseManager-queryDbId-" + tag) {
            @Override
            protected T onBackground() {
                // The cast is unchecked and relies on StdDatabase.queryDbId returning an instance
                // of clazz.
                T result = (T) mStdDatabase.queryDbId(clazz, dbId);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Returns the first row matching whereClause under sortDefn, which may be null, as in the
     * WO_SET_CDT_VALUE handler. The result goes to both callback stages unchanged and may be null.
     */
    public <T extends StdDao> void queryForFirst(final Class<T> clazz, final String tag, final StdDatabaseResultCallback<T> callback, final SortDefn sortDefn, final ColVal... whereClause) {
        post(new StdRunnable<T>("StdDatabaseManager-queryForFirst-" + tag) {
            @Override
            protected T onBackground() {
                T result = (T) mStdDatabase.queryForFirst(clazz, sortDefn, whereClause);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Mirror of queryForFirst that takes the last matching row under sortDefn instead. Again there
     * is no null substitution.
     */
    public <T extends StdDao> void queryForLast(final Class<T> clazz, final String tag, final StdDatabaseResultCallback<T> callback, final SortDefn sortDefn, final ColVal... whereClause) {
        post(new StdRunnable<T>("StdDatabaseManager-queryForLast-" + tag) {
            @Override
            protected T onBackground() {
                T result = mStdDatabase.queryForLast(clazz, sortDefn, whereClause);
                callback.onPreComplete(result);
                return result;
            }

            @Override
            protected void onComplete(T result) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Unlike the query methods this is not posted. It calls the database synchronously on the
     * caller's thread and returns its count directly.
     */
    public int getCount(final Class<? extends StdDao> clazz) {
        return mStdDatabase.getCount(clazz);
    }

    @Override
    public void onAllStarted() {
        // Init next workout num and workout counts once all managers have started
        post(new StdRunnable<Void>(TAG() + "-onAllStarted") {
            @Override
            protected Void onBackground() {
                // The three initializations run in this order within one background task. The next
                // workout number is seeded with this device's app token, then the last non-deleted
                // workout number and the workout count follow, each called with false.
                StdPeriodDao.checkInitNextWorkoutNum(StdDeviceIdManager.get().getAppToken(), false);
                StdPeriodDao.checkInitLastNonDeletedWorkoutNum(false);
                StdPeriodDao.checkInitWorkoutCount(false);
                return null;
            }
        });
    }

    /**
     * Posts a Runnable.
     *
     * @param runnable Runnable to be posted.
     */
    @Override
    public void post(final StdRunnable<?> runnable) {
        // Pure delegation to StdManager. Every query method, onAllStarted and initCounts queue
        // their runnables through here.
        super.post(runnable);
    }

    @Override
    public void postDelayed(StdRunnable<?> runnable, int delayMs) {
        super.postDelayed(runnable, delayMs);
    }

    /**
     * Broadcast receiver for test actions, started in onStart and stopped in onStop. Each action
     * string is PREFIX plus a suffix, and only the actions added in populateFilter are delivered.
     * Each case reads its own extras from the intent.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.database.StdDatabaseManager.";

        static final String WO_UNDELETE_ALL = PREFIX + "WO_UNDELETE_ALL";

        static final String WO_DELETE_ALL = PREFIX + "WO_DELETE_ALL";

        static final String POI_EDIT_NAME = PREFIX + "POI_EDIT_NAME";

        static final String POI_CREATE_BNE = PREFIX + "POI_CREATE_BNE";

        static final String ROUTE_CREATE_BNE = PREFIX + "ROUTE_CREATE_BNE";

        static final String WO_SET_CDT_VALUE = PREFIX + "WO_SET_CDT_VALUE";

        static final String CLEAR_TABLE = PREFIX + "CLEAR_TABLE";

        static final String POI_EXPORT = PREFIX + "POI_EXPORT";

        static final String ROUTE_EXPORT = PREFIX + "ROUTE_EXPORT";

        static final String ORPHAN_WORKOUTS = PREFIX + "ORPHAN_WORKOUTS";

        static final String WO_EXPORT = PREFIX + "WO_EXPORT";

        @Override
        protected void populateFilter(IntentFilter filter) {
            // All eleven action constants are registered. An action left out here would never
            // reach onReceive, even though the switch handles it.
            filter.addAction(CLEAR_TABLE);
            filter.addAction(ORPHAN_WORKOUTS);
            filter.addAction(POI_CREATE_BNE);
            filter.addAction(POI_EDIT_NAME);
            filter.addAction(POI_EXPORT);
            filter.addAction(ROUTE_CREATE_BNE);
            filter.addAction(ROUTE_EXPORT);
            filter.addAction(WO_DELETE_ALL);
            filter.addAction(WO_EXPORT);
            filter.addAction(WO_SET_CDT_VALUE);
            filter.addAction(WO_UNDELETE_ALL);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            // Cases that end with break reach the error log after the switch, while cases that end
            // with return skip it. The argument checks use return in some cases and break in
            // others.
            switch (action) {
                case WO_UNDELETE_ALL: {
                    // queryWorkouts returns the list directly, so the undelete loop runs on the
                    // receiving thread. Each workout is passed a tag naming this receiver as the
                    // source.
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                        stdPeriodDao.undelete(true, TAG() + "-ADB-TEST");
                    }
                    break;
                }

                case WO_DELETE_ALL: {
                    // Inverse of WO_UNDELETE_ALL: every workout returned by queryWorkouts is
                    // deleted one at a time, with the same tag.
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                        stdPeriodDao.delete(true, TAG() + "-ADB-TEST");
                    }
                    break;
                }

                case POI_EDIT_NAME: {
                    // -1 is the default when the dbId extra is absent, so a missing id and an
                    // explicit -1 are both rejected by the check below.
                    final int dbId = intent.getIntExtra("dbId", -1);
                    final String name = intent.getStringExtra("name");

                    if ((dbId == -1) || (name == null)) {
                        Log.e(TAG, "onReceive bad args");
                        return;
                    }

                    // The rename happens in onPreComplete, inside the query's background step, so
                    // the commit runs there too. A null result is only logged and nothing changes.
                    CloudPoiDao.queryDbId(dbId, new CloudPoiDao.CloudPoiDaoCallback() {
                        @Override
                        public void onPreComplete(CloudPoiDao cloudPoiDao) {
                            if (cloudPoiDao == null) {
                                Log.e(TAG, "onReceive no cloudPoiDao", dbId);
                            } else {
                                cloudPoiDao.setName(name);
                                cloudPoiDao.commit(-1L, "ADB");
                            }
                        }
                    });
                    break;
                }

                case ROUTE_CREATE_BNE: {
                    final String name = intent.getStringExtra("name");
                    if (name == null) {
                        Log.e(TAG, "onReceive bad args");
                        return;
                    }

                    // Each offset is nextDouble() minus 0.5, so it lies in [-0.5, 0.5). For
                    // example, nextDouble 0.8 gives +0.3 added to the fixed start latitude.
                    Random random = new Random();
                    double latOffset = -0.5d + random.nextDouble();
                    double lonOffset = -0.5d + random.nextDouble();
                    // Math.abs keeps the id non-negative except for Integer.MIN_VALUE, whose
                    // absolute value is itself. For example, nextInt -42 gives the id "42".
                    String id = "" + Math.abs(random.nextInt());

                    CruxRouteId cruxRouteId = new CruxRouteId(12, id);

                    CloudRouteDao cloudRouteDao = new CloudRouteDao(cruxRouteId, CloudId.getCurrent());
                    cloudRouteDao.setName(name);
                    cloudRouteDao.setStartLocation(-27.4698 + latOffset, 153.0251 + lonOffset);
                    cloudRouteDao.commitAsync(-1, "ADB");

                    // A route file containing fixed text is written only when the file manager
                    // returns a path and nothing exists there yet. An existing file is never
                    // overwritten.
                    File routeFile = StdFileManager.get().getRouteFile(cruxRouteId);

                    if (routeFile != null) {
                        if (!routeFile.isFile()) {
                            FileHelper.writeStringAsync(routeFile, "This is a test file", null);
                        }
                    }

                    return;
                }

                case POI_CREATE_BNE: {
                    final String name = intent.getStringExtra("name");
                    if (name == null) {
                        Log.e(TAG, "onReceive bad args");
                        return;
                    }

                    // Uses the same random offsets in [-0.5, 0.5) as ROUTE_CREATE_BNE, applied to
                    // the same base position, then commits asynchronously.
                    Random random = new Random();
                    double latOffset = -0.5d + random.nextDouble();
                    double lonOffset = -0.5d + random.nextDouble();

                    CloudPoiDao cloudPoiDao = new CloudPoiDao(0, name, null, -27.4698 + latOffset, 153.0251 + lonOffset);
                    cloudPoiDao.commitAsync(-1, "ADB");
                    break;
                }

                case WO_SET_CDT_VALUE: {
                    // workoutId holds a cloud summary token that
                    // StdWorkoutId.fromCloudSummaryToken parses. The other extras are numeric
                    // codes: periodTypeCode defaults to 7 and the rest default to 0 when absent.
                    final String appWorkoutId = intent.getStringExtra("workoutId");

                    CruxPeriodType periodType = CruxPeriodType.fromCode(intent.getIntExtra("periodTypeCode", 7));
                    final int periodIndexCode = intent.getIntExtra("periodIndexCode", 0);
                    final CruxDataType cruxDataType = CruxDataType.fromCode(intent.getIntExtra("cruxDataType", 0));
                    final CruxAvgType cruxAvgType = CruxAvgType.fromCode(intent.getIntExtra("avgTypeCode", 0));
                    final int value = intent.getIntExtra("value", 0);

                    if (appWorkoutId == null) {
                        Log.e(TAG, "onReceive no workoutId");
                        break;
                    }

                    // A token that cannot be parsed yields null, and the action stops with an
                    // error log before any query is made.
                    final StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(appWorkoutId);
                    if (stdWorkoutId == null) {
                        Log.e(TAG, "onReceive invalid workoutId", appWorkoutId);
                        break;
                    }

                    // These three pairs form the base where clause: the period type code, the app
                    // token under the deviceId column and the workout number under the workoutId
                    // column. Sub-period types add one more pair below.
                    ColVal periodTypeColVal = new ColVal("periodTypeCode", periodType.getCode());
                    ColVal appTokenColVal = new ColVal("deviceId", stdWorkoutId.getAppToken());
                    ColVal workoutNumColVal = new ColVal("workoutId", stdWorkoutId.getWorkoutNum());

                    // Runs in the query's background step. It overwrites the single value for the
                    // chosen data type and average type, then commits. If no period matches, it
                    // only logs.
                    StdPeriodDao.StdPeriodDaoCallback stdPeriodDaoCallback = new StdPeriodDao.StdPeriodDaoCallback() {
                        @Override
                        public void onPreComplete(StdPeriodDao stdPeriodDao) {
                            if (stdPeriodDao == null) {
                                Log.e(TAG, ">> StdPeriodDao onPreComplete no stdPeriodDao" + stdWorkoutId + periodType, periodIndexCode, cruxDataType, cruxAvgType);

                            } else {
                                stdPeriodDao.put(cruxDataType, cruxAvgType, value);
                                stdPeriodDao.commit(TAG() + "-ADB-TEST");
                            }
                        }
                    };

                    // WORKOUT, TOTAL, LENGTH and DAY are matched by the three base pairs alone.
                    // SESSION adds sessionIndex and LAP adds lapIndex, both taken from
                    // periodIndexCode. Any other period type issues no query.
                    switch (periodType) {
                        case WORKOUT:
                        case TOTAL:
                        case LENGTH:
                        case DAY:
                            // sortDefn is null, so which matching row counts as first is left to
                            // the database.
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, "StdDatabaseManager", stdPeriodDaoCallback, null, periodTypeColVal, appTokenColVal, workoutNumColVal);
                            Log.e(TAG, "onReceive action FAILED", action);
                            return;
                        case SESSION: {
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, "StdDatabaseManager", stdPeriodDaoCallback, null, periodTypeColVal, appTokenColVal, workoutNumColVal, new ColVal("sessionIndex", periodIndexCode));
                            Log.e(TAG, "onReceive action FAILED", action);
                            return;
                        }
                        case LAP: {
                            StdDatabaseManager.get().queryForFirst(StdPeriodDao.class, "StdDatabaseManager", stdPeriodDaoCallback, null, periodTypeColVal, appTokenColVal, workoutNumColVal, new ColVal("lapIndex", periodIndexCode));
                            Log.e(TAG, "onReceive action FAILED", action);
                            return;
                        }
                        default:
                            Log.e(TAG, "onReceive action FAILED", action);
                            return;
                    }
                }

                case CLEAR_TABLE: {
                    // Only the CloudRouteDao and StdPeriodDao tables can be cleared; any other
                    // name is logged and ignored. clearTable runs directly on the receiving
                    // thread, not through post.
                    String tableName = intent.getStringExtra("tableName");

                    if (tableName == null) {
                        Log.e(TAG, "onReceive no args");
                        break;
                    }

                    switch (tableName) {
                        case "CloudRouteDao": {
                            mStdDatabase.clearTable(CloudRouteDao.class);
                            return;
                        }
                        case "StdPeriodDao": {
                            mStdDatabase.clearTable(StdPeriodDao.class);
                            return;
                        }
                        default: {
                            Log.e(TAG, "onReceive invalid tableName", tableName);
                            return;
                        }
                    }
                }

                case ORPHAN_WORKOUTS: {
                    // Blank out the cloud ids of all workouts
                    List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();
                    // For each workout, the user cloud id, participant db id and summary cloud id
                    // are set to 0 and committed one at a time. The size log that follows counts
                    // every workout processed.
                    for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                        stdPeriodDao.setUserCloudId(0);
                        stdPeriodDao.setParticipantDbId(0);
                        stdPeriodDao.setSummaryCloudId(0);
                        stdPeriodDao.commit(0, "ADB-TEST");
                    }
                    Log.d(TAG, "onReceive", stdPeriodDaos.size(), "StdPeriodDao workouts orphaned");

                    // Recreate the cloud sync tables
                    mStdDatabase.recreateTable(CloudWorkoutDao.class);
                    // The tables are recreated only after the workouts are detached. By then no
                    // workout still holds a nonzero participant db id from the old participant
                    // table.
                    mStdDatabase.recreateTable(CloudParticipantDao.class);

                    break;
                }

                case POI_EXPORT: {
                    dumpCloudPoiDaosToCsv();
                    break;
                }

                case ROUTE_EXPORT: {
                    dumpCloudRouteDaosToCsv();
                    return;
                }

                case WO_EXPORT: {
                    // includeSessions defaults to false, which gives one CSV row per workout. With
                    // true, each workout row is followed by a row for each of its sessions.
                    boolean includeSessions = intent.getBooleanExtra("includeSessions", false);
                    dumpStdPeriodDaosToCsv(includeSessions);
                    break;
                }

                default: {
                    break;
                }
            }
            Log.e(TAG, "onReceive action FAILED", action);
        }

        // Queries every POI, passing 0, and writes the rows from onPreComplete, inside the query's
        // background step, to a fixed CSV path. Each row is filled by column name and ended with
        // newLine. The column names given to setCell repeat those added to the builder.
        void dumpCloudPoiDaosToCsv() {
            CloudPoiDao.queryAll(0, new CloudPoiDao.CloudPoiDaosCallback() {
                @Override
                public void onPreComplete(List<CloudPoiDao> daos) {
                    File out = new File("/sdcard/CloudPoiDao.csv");

                    CsvLogger.Builder builder = new CsvLogger.Builder(out, false);
                    builder.addColumn("dbId");
                    builder.addColumn("name");
                    builder.addColumn("address");
                    builder.addColumn("latDeg");
                    builder.addColumn("lonDeg");
                    builder.addColumn("geoHash");
                    builder.addColumn("updateTimeMs");
                    builder.addColumn("token");

                    // Kept null until build succeeds, so the finally block closes only a logger
                    // that was actually created. An IOException from build or writing is logged,
                    // and the file is left with whatever rows were written.
                    CsvLogger csvLogger = null;
                    try {
                        csvLogger = builder.build();

                        Log.i(TAG, "dumpCloudPoiDaosToCsv", daos.size(), "daos");

                        for (CloudPoiDao cloudPoiDao : daos) {
                            Log.i(TAG, "dumpCloudPoiDaosToCsv", cloudPoiDao);

                            csvLogger.setCell("dbId", cloudPoiDao.getDbId());
                            csvLogger.setCell("name", cloudPoiDao.getName());
                            csvLogger.setCell("address", cloudPoiDao.getAddress());
                            csvLogger.setCell("latDeg", cloudPoiDao.getLatDeg());
                            csvLogger.setCell("lonDeg", cloudPoiDao.getLonDeg());
                            csvLogger.setCell("geoHash", cloudPoiDao.getGeoHash());
                            csvLogger.setCell("updateTimeMs", cloudPoiDao.getUpdateTimeMs());
                            csvLogger.setCell("token", cloudPoiDao.getPoiToken());
                            csvLogger.newLine();
                        }

                    } catch (IOException e) {
                        Log.e(TAG, "dumpCloudPoiDaosToCsv IOException", e);
                        e.printStackTrace();
                    } finally {
                        if (csvLogger != null) {
                            csvLogger.close();
                        }
                    }
                }
            });
        }

        // Follows the POI dump pattern for routes, with queryAll given 0 and true. Cells are
        // addressed by column name, so the order of the setCell calls differs from the column
        // order without effect.
        void dumpCloudRouteDaosToCsv() {
            CloudRouteDao.queryAll(0, true, new CloudRouteDao.CloudRouteDaosCallback() {
                @Override
                public void onPreComplete(List<CloudRouteDao> daos) {
                    File out = new File("/sdcard/CloudRouteDao.csv");

                    CsvLogger.Builder builder = new CsvLogger.Builder(out, false);
                    builder.addColumn("dbId");
                    builder.addColumn("userCloudId");
                    builder.addColumn("routeCloudId");
                    builder.addColumn("routeToken");
                    builder.addColumn("providerId");
                    builder.addColumn("providerType");
                    builder.addColumn("name");
                    builder.addColumn("ascentM");
                    builder.addColumn("distanceM");
                    builder.addColumn("updateTimeMs");
                    builder.addColumn("startLocation");
                    builder.addColumn("workoutType");
                    builder.addColumn("hasElevations");
                    builder.addColumn("isDeleted");
                    builder.addColumn("isStarred");
                    builder.addColumn("polyline");

                    CsvLogger csvLogger = null;
                    try {
                        csvLogger = builder.build();

                        Log.i(TAG, "dumpCloudRouteDaosToCsv", daos.size(), "daos");

                        for (CloudRouteDao cloudRouteDao : daos) {
                            Log.i(TAG, "dumpCloudRouteDaosToCsv", cloudRouteDao);

                            csvLogger.setCell("dbId", cloudRouteDao.getDbId());
                            csvLogger.setCell("userCloudId", cloudRouteDao.getUserCloudId());
                            csvLogger.setCell("routeCloudId", cloudRouteDao.getObjectCloudId());
                            csvLogger.setCell("ascentM", cloudRouteDao.getAscentM());
                            csvLogger.setCell("distanceM", cloudRouteDao.getDistanceM());
                            csvLogger.setCell("name", cloudRouteDao.getName());
                            csvLogger.setCell("polyline", cloudRouteDao.getPolyline());
                            csvLogger.setCell("providerId", cloudRouteDao.getProviderId());
                            csvLogger.setCell("providerType", cloudRouteDao.getProviderType());
                            // The updateTimeMs column holds the provider's update time as returned
                            // by getProviderUpdateTimeMs.
                            csvLogger.setCell("updateTimeMs", cloudRouteDao.getProviderUpdateTimeMs());
                            csvLogger.setCell("routeToken", cloudRouteDao.getRouteToken());
                            // Latitude and longitude share one cell, separated by a space. For
                            // example, 1.5 and 2.5 become "1.5 2.5".
                            csvLogger.setCell("startLocation", cloudRouteDao.getStartLatDeg() + " " + cloudRouteDao.getStartLonDeg());
                            csvLogger.setCell("workoutType", cloudRouteDao.getWorkoutType());
                            csvLogger.setCell("hasElevations", cloudRouteDao.hasElevations());
                            csvLogger.setCell("isDeleted", cloudRouteDao.isDeleted());
                            csvLogger.setCell("isStarred", cloudRouteDao.isStarred());
                            csvLogger.newLine();
                        }

                    } catch (IOException e) {
                        Log.e(TAG, "dumpCloudRouteDaosToCsv IOException", e);
                        e.printStackTrace();
                    } finally {
                        if (csvLogger != null) {
                            csvLogger.close();
                        }
                    }

                }
            });
        }

        // Unlike the POI and route dumps, this runs synchronously on the receiving thread, because
        // queryWorkouts and querySessions return lists directly. The header has fixed columns
        // followed by one column per StdDataTypeAvgTypePair, each named by key.
        void dumpStdPeriodDaosToCsv(boolean includeSessions) {
            Log.v(TAG, "dumpStdPeriodDaosToCsv includeSessions=" + includeSessions);
            List<StdPeriodDao> stdPeriodDaos = StdPeriodDao.queryWorkouts();

            File out = new File("/sdcard/StdPeriodDaoDump.csv");

            CsvLogger.Builder builder = new CsvLogger.Builder(out, false);
            builder.addColumn("type");
            builder.addColumn("dbId");
            builder.addColumn("sessionIndex");
            builder.addColumn("appToken");
            builder.addColumn("workoutNum");
            builder.addColumn("workoutName");
            builder.addColumn("startTimeMs");
            builder.addColumn("startTime");
            builder.addColumn("activeDurationMs");
            builder.addColumn("pausedDurationMs");
            builder.addColumn("totalDurationMs");
            builder.addColumn("deleted");
            builder.addColumn("userCloudId");
            builder.addColumn("summaryCloudId");
            builder.addColumn("elemntHasSummaryCloudId");
            builder.addColumn("TransferState.LOCAL");
            builder.addColumn("TransferState.ELEMNT");
            builder.addColumn("TransferState.TICKRX");
            builder.addColumn("TransferState.CLOUD");
            
            // A column is added for every pair in VALUES. writePeriodToCsv iterates the same
            // VALUES with the same key, so the header names and the cell names line up.
            for (StdDataTypeAvgTypePair pair : StdDataTypeAvgTypePair.VALUES) {
                builder.addColumn(key(pair));
            }

            CsvLogger csvLogger = null;
            try {
                csvLogger = builder.build();

                Log.i(TAG, "dumpStdPeriodDaosToCsv", stdPeriodDaos.size(), "workouts");

                for (StdPeriodDao workoutDao : stdPeriodDaos) {
                    writePeriodToCsv(csvLogger, workoutDao);

                    // With includeSessions, each workout row is followed by its session rows, so
                    // sessions appear grouped under their workout.
                    if (includeSessions) {
                        StdWorkoutId stdWorkoutId = workoutDao.getStdWorkoutId();
                        List<StdPeriodDao> periodDaos = StdPeriodDao.querySessions(stdWorkoutId);

                        for (StdPeriodDao lapDao : periodDaos) {
                            writePeriodToCsv(csvLogger, lapDao);
                        }
                    }
                }

            } catch (IOException e) {
                Log.e(TAG, "dumpStdPeriodDaosToCsv IOException", e);
                e.printStackTrace();
            } finally {
                if (csvLogger != null) {
                    csvLogger.close();
                }
            }
        }

        /**
         * @param pair the data type and avg type pair
         * @return the data type and avg type joined with a colon
         */
        String key(StdDataTypeAvgTypePair pair) {
            // Uses each field's string form. The same key names both the header column and the
            // cell, so changing it here affects both.
            return pair.dt + ":" + pair.at;
        }

        // Writes one row for a workout or a session. sessionIndex is set only for SESSION periods,
        // so workout rows leave that cell unset.
        private void writePeriodToCsv(CsvLogger csvLogger, StdPeriodDao dao) {
            Log.i(TAG, "writePeriodToCsv", dao);

            final StdWorkoutId stdWorkoutId = dao.getStdWorkoutId();
            final CruxPeriodType periodType = dao.getPeriodType();

            csvLogger.setCell("type", periodType);
            csvLogger.setCell("dbId", dao.getDbId());

            if (periodType == CruxPeriodType.SESSION) {
                csvLogger.setCell("sessionIndex", dao.getSessionIndex());
            }

            csvLogger.setCell("appToken", stdWorkoutId.getAppToken());
            csvLogger.setCell("workoutNum", stdWorkoutId.getWorkoutNum());

            csvLogger.setCell("workoutName", dao.getName());

            csvLogger.setCell("startTimeMs", dao.getStartTimeMs());
            csvLogger.setCell("startTime", dao.getStartTime());

            csvLogger.setCell("activeDurationMs", dao.getActiveDurationMs());
            csvLogger.setCell("pausedDurationMs", dao.getPausedDurationMs());
            csvLogger.setCell("totalDurationMs", dao.getTotalDurationMs());

            csvLogger.setCell("deleted", dao.isDeleted());

            csvLogger.setCell("userCloudId", dao.getUserCloudId());
            csvLogger.setCell("summaryCloudId", dao.getSummaryCloudId());

            csvLogger.setCell("elemntHasSummaryCloudId", dao.getElemntHasSummaryCloudId());

            // Transfer states are read by index, starting with 3 and then 0, 1 and 2, as the lines
            // below show. The column order therefore differs from the index order.
            csvLogger.setCell("TransferState.LOCAL", dao.getTransferState(3));
            csvLogger.setCell("TransferState.ELEMNT", dao.getTransferState(0));
            csvLogger.setCell("TransferState.TICKRX", dao.getTransferState(1));
            csvLogger.setCell("TransferState.CLOUD", dao.getTransferState(2));
            
            for (StdDataTypeAvgTypePair pair : StdDataTypeAvgTypePair.VALUES) {
                Object cellValue = dao.getValue(pair.dt, pair.at);
                // A missing value becomes an empty string, so a cell is still set for every pair.
                csvLogger.setCell(key(pair), cellValue == null ? "" : cellValue);
            }

            // Ends the row after all cells are set, so each call produces exactly one CSV row.
            csvLogger.newLine();
        }
    };

    /**
     * Starts the test receiver with the manager's context, then posts the route count task. onStop
     * stops the same receiver.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context context = getContext();

        mTestReceiver.start(context);

        initCounts();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mTestReceiver.stop();
    }

    private void initCounts() {
        post(new StdRunnable<Void>("StdDatabaseManager-initCounts") {
            @Override
            protected Void onBackground() {
                // The returned count is not used here; the call only makes StdDatabase run the
                // count once in a background task.
                mStdDatabase.getCount(CloudRouteDao.class);
                return null;
            }
        });
    }

    /**
     * Static shortcut through get(), so the first use performs the same lazy lookup.
     */
    public static StdDatabase db() {
        return get().mStdDatabase;
    }

    //**********************************************************************************************
    // Singleton
    //**********************************************************************************************

    private static StdDatabaseManager sInstance = null;

    /**
     * Closes the database and clears the singleton, so the next get() asks StdApp again. Does
     * nothing when no instance is set.
     */
    public static synchronized void deinitForUnitTest() {
        if (sInstance != null) {
            sInstance.mStdDatabase.close();
            sInstance = null;
        }
    }

    /**
     * Synchronized lazy lookup. The first non-null result from StdApp.getManager is cached and
     * reused by later calls; a null result is not cached, so the next call asks again.
     */
    public static synchronized StdDatabaseManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdDatabaseManager.class);
        }
        return sInstance;
    }

    /**
     * Sets the instance only when none is cached. An instance registered with StdApp is preferred,
     * and a new one wrapping stdDatabase is built only when StdApp has none, so the given database
     * may go unused.
     */
    public static synchronized void initForUnitTest(Context context, StdDatabase stdDatabase) {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdDatabaseManager.class);
            if (sInstance == null) {
                sInstance = new StdDatabaseManager(context, stdDatabase);
            }
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Only stores the database. The test receiver is started in onStart, not here.
     */
    public StdDatabaseManager(Context context, StdDatabase stdDatabase) {
        super(context);

        mStdDatabase = stdDatabase;
    }
}
