/*
 * Stores one cloud route per row through ORMLite annotations, holding provider type and id, name,
 * geometry, stats, flags and a serialized map of custom values. It copies those values in from
 * CruxBoltRoute and CloudRoute objects and back out to a CruxBoltRoute. Static helpers build
 * StdDatabase.ColVal filters and pass them either to StdDatabaseManager.db() for blocking reads,
 * most of which assert a worker thread, or to StdDatabaseManager.get() with a callback for
 * asynchronous reads. Deletes set the isDeleted flag through setDeleted rather than removing rows,
 * and the bulk helpers commit only rows whose flag actually changed. Each setter returns whether
 * the stored value differed, so updateFrom can OR them into one changed result, and onChanged
 * sends a local broadcast that the nested Listener decodes back into db id, provider type and tag.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.StdRouteFileType;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "CloudRouteDao")
public class CloudRouteDao extends CloudDao {

    /**
     * Returned by TAG() and passed as the query tag to the asynchronous StdDatabaseManager calls
     * in this class, as well as used for logging.
     */
    private static final String TAG = "CloudRouteDao";

    public static final double UNSETD = Double.MAX_VALUE;

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * These column keys are shared by the field annotations and the query filters, so renaming one
     * without the other makes the filters miss the column.
     */
    protected static final String KEY_IS_DELETED = "isDeleted";
    public static final String KEY_PROVIDER_TYPE = "providerType";
    public static final String KEY_PROVIDER_ID = "providerId";
    private static final String KEY_ROUTE_TOKEN = "routeToken";

    /**
     * Equality filter on provider type 12, reused by the two lookups further down that select only
     * that type.
     */
    private static final StdDatabase.ColVal WAHOO_ROUTES = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, 12);
    /**
     * Keeps rows whose isDeleted column is 0; the queries put null in its place when
     * includeDeleted is true.
     */
    private static final StdDatabase.ColVal QUERY_NOT_DELETED = new StdDatabase.ColVal(KEY_IS_DELETED, 0);

    // ===============================================================================================
    // MEMBER VARIABLES
    // ===============================================================================================

    @DatabaseField(columnName = KEY_PROVIDER_TYPE)
    protected int mProviderType;

    /**
     * Written as 0 or 1 by setDeleted, but isDeleted treats any non-zero value as deleted.
     */
    @DatabaseField(columnName = KEY_IS_DELETED)
    protected int mIsDeleted;

    @DatabaseField(columnName = KEY_PROVIDER_ID)
    protected String mProviderId;

    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = "distanceM")
    protected double mDistanceM;

    @DatabaseField(columnName = "polyline")
    protected String mPolyline;

    @DatabaseField(columnName = "startLatDeg")
    protected double mStartLatDeg;

    @DatabaseField(columnName = "startLonDeg")
    protected double mStartLonDeg;

    @DatabaseField(columnName = "ascentM")
    protected double mAscentM;

    @DatabaseField(columnName = "providerUpdateTimeMs")
    protected long mProviderUpdateTimeMs;

    @DatabaseField(columnName = "workoutType")
    protected int mWorkoutType;

    /**
     * hasElevations and isStarred read these int columns as true only when greater than zero, so a
     * negative stored value counts as false.
     */
    @DatabaseField(columnName = "hasElevations")
    protected int mHasElevations;

    @DatabaseField(columnName = "isStarred")
    protected int mIsStarred;

    /**
     * Serialized as a whole into one column; setStdRouteFileType keeps the route file type here
     * under a fixed key as decimal text.
     */
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> mCustom;

    /**
     * Filled from CruxRouteId.getRouteToken in the id constructor and read back by getToken and
     * queryForToken.
     */
    @DatabaseField(columnName = KEY_ROUTE_TOKEN)
    protected String mRouteToken;

    public CloudRouteDao() {
        // ORMLite builds loaded rows through this no-argument constructor, and the map is created
        // here so that the file type accessors can use it on a fresh object.
        mCustom = new HashMap<String, String>();
    }

    public CloudRouteDao(CruxRouteId id, CloudId userCloudId) {
        this();

        mProviderType = id.getCruxRouteProviderType();
        mProviderId = id.getProviderId();
        mRouteToken = CruxRouteId.getRouteToken(id);

        // A null userCloudId leaves the inherited user id untouched; queryOrCreate passes a user
        // id only for provider type 12.
        if (userCloudId != null) {
            mUserCloudId = userCloudId.getUserCloudId();
        }
    }

    @Override
    public String getToken() {
        // getRouteToken substitutes an empty string, so the token is never null.
        return getRouteToken();
    }

    /**
     * Has no DatabaseField annotation, so it lives only in memory and stays null until
     * setDistanceFromHereM is called.
     */
    @Deprecated
    private Double mDistanceFromHereM;

    // ===============================================================================================
    // NOTIFICATIONS
    // ===============================================================================================

    @Override
    protected void onChanged(String intentTag) {
        // Broadcasts this row's db id and provider type with the caller's tag through Listener, so
        // receivers can filter by provider type without loading the row.
        Listener.notifyRouteChanged(StdDatabaseManager.db().getContext(), getDbId(), getProviderType(), intentTag);
    }

    // ===============================================================================================
    // MANAGEMENT
    // ===============================================================================================

    public static void deleteAll(int cruxProviderType, final String intentTag) {
        // Loads the non-deleted rows of the given provider type with an update-time argument of 0,
        // then flags each as deleted in onPreComplete; commit runs only for rows whose flag
        // actually changed.
        Log.v(TAG, "deleteAll", CruxRouteProviderType.toString(cruxProviderType), "from=" + intentTag);

        Log.v(TAG, ">> CloudRouteDao queryAll in deleteAll");
        queryAll(0, cruxProviderType, false, new CloudRouteDaosCallback() {
            @Override
            public void onPreComplete(List<CloudRouteDao> routes) {
                Log.v(TAG, "<< CloudRouteDao queryAll in deleteAll", routes.size());
                for (CloudRouteDao route : routes) {
                    Log.v(TAG, "deleteAll deleting", route);
                    if (route.delete()) {
                        route.commit(-1L, intentTag);
                    }
                }
            }
        });
    }

    /**
     * Same as deleteAll but selects rows through queryAllOlderThan; for example a cutoff of 1000
     * picks rows stamped 1000 or earlier and leaves one stamped 1001.
     */
    public static void deleteAllOlderThan(final int cruxProviderType, long updateTimeMs, final String intentTag) {
        Log.v(TAG, ">> CloudRouteDao queryAll in deleteAllOlderThan");
        queryAllOlderThan(updateTimeMs, cruxProviderType, false, new CloudRouteDaosCallback() {
            @Override
            public void onPreComplete(List<CloudRouteDao> routes) {
                Log.v(TAG, "<< CloudRouteDao queryAll in deleteAllOlderThan", routes.size());
                for (CloudRouteDao route : routes) {
                    Log.v(TAG, "deleteAllOlderThan deleting", route);
                    if (route.delete()) {
                        route.commit(-1L, intentTag);
                    }
                }
            }
        });
    }

    /**
     * Scans non-deleted rows of provider type 13, the same type isTemporary tests, flags each one
     * as deleted and commits it with this class's tag, then removes its route file from disk
     * whether or not the flag changed.
     */
    public static void deleteWahooTmpRoutesAsync() {
        Log.v(TAG, ">> CloudRouteDao queryAll in deleteWahooTmpRoutesAsync");
        queryAll(0, 13, false, new CloudRouteDaosCallback() {
            @Override
            public void onPreComplete(List<CloudRouteDao> routes) {
                Log.v(TAG, "<< CloudRouteDao queryAll in deleteWahooTmpRoutesAsync", routes.size());
                for (CloudRouteDao route : routes) {
                    if (route.isTemporary()) {
                        boolean changed = route.delete();
                        Log.v(TAG, "deleteWahooTmpRoutesAsync deleting tmp route", route, "changed=" + changed);

                        if (changed) {
                            route.commit(-1L, TAG);
                        }

                        File file = route.getRouteFile();

                        if (file != null) {
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Changes only the in-memory flag; callers such as deleteAll follow a true result with commit
     * to store it.
     */
    public boolean delete() {
        Log.v(TAG, this, "delete");
        return setDeleted(true);
    }

    /**
     * Returns true only if the row was flagged as deleted before the call.
     */
    public boolean undelete() {
        return setDeleted(false);
    }

    public static int getCount() {
        return StdDatabaseManager.get().getCount(CloudRouteDao.class);
    }

    // ===============================================================================================
    // QUERY
    // ===============================================================================================

    public static CloudRouteDao query(CruxRouteId cruxRouteId) {
        // Blocking lookup that must run on a worker thread; it matches provider type and provider
        // id only, so a soft-deleted row can be returned too.
        ThreadChecker.assertWorker();

        StdDatabase.ColVal colValProviderType = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, cruxRouteId.getCruxRouteProviderType());
        StdDatabase.ColVal colValProviderId = new StdDatabase.ColVal(KEY_PROVIDER_ID, cruxRouteId.getProviderId());

        return StdDatabaseManager.db().queryForFirst(CloudRouteDao.class, null, colValProviderType, colValProviderId);
    }

    public static void query(CruxRouteId cruxRouteId, CloudRouteDaoCallback callback) {
        StdDatabase.ColVal colValProviderType = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, cruxRouteId.getCruxRouteProviderType());
        StdDatabase.ColVal colValProviderId = new StdDatabase.ColVal(KEY_PROVIDER_ID, cruxRouteId.getProviderId());

        // Asynchronous form of the lookup above: the first match is delivered through the callback
        // instead of returned, and no worker-thread assertion is made.
        StdDatabaseManager.get().queryForFirst(CloudRouteDao.class, TAG, callback, null, colValProviderType, colValProviderId);
    }

    /**
     * Applies the inherited update-time filter and, unless includeDeleted is set, the isDeleted =
     * 0 filter, across every provider type.
     */
    public static void queryAll(long updateTimeMs, boolean includeDeleted, CloudRouteDaosCallback callback) {
        StdDatabase.ColVal colValUpdate = QUERY_UPDATED_AFTER_MS(updateTimeMs);
        StdDatabase.ColVal colValIsDeleted = (includeDeleted) ? null : QUERY_NOT_DELETED;

        StdDatabaseManager.get().query(CloudRouteDao.class, TAG, callback, null, colValUpdate, colValIsDeleted);
    }

    /**
     * Same filters as the overload above plus an equality match on the given provider type.
     */
    public static void queryAll(long updateTimeMs, int cruxProviderType, boolean includeDeleted, CloudRouteDaosCallback callback) {
        StdDatabase.ColVal colValUpdate = QUERY_UPDATED_AFTER_MS(updateTimeMs);
        StdDatabase.ColVal colValProviderType = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, cruxProviderType);
        StdDatabase.ColVal colValIsDeleted = (includeDeleted) ? null : QUERY_NOT_DELETED;

        StdDatabaseManager.get().query(CloudRouteDao.class, TAG, callback, null, colValUpdate, colValProviderType, colValIsDeleted);
    }

    public static List<CloudRouteDao> queryAll(long updateTimeMs) {
        // Blocking form with no isDeleted filter, so soft-deleted rows of every provider type are
        // returned as well.
        ThreadChecker.assertWorker();

        StdDatabase.ColVal colValUpdate = QUERY_UPDATED_AFTER_MS(updateTimeMs);

        return StdDatabaseManager.db().query(CloudRouteDao.class, null, colValUpdate);
    }
    
    /**
     * Typed callback holders, so callers can pass an anonymous subclass overriding onPreComplete
     * as the delete helpers here do.
     */
    public static class CloudRouteDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudRouteDao> {}

    public static class CloudRouteDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudRouteDao> {}

    /**
     * Return non-Wahoo + current-Wahoo routes.
     */
    public static void queryAllForList(final long updateTimeMs, final boolean includeDeleted, final CloudRouteDaosCallback callback) {
        // .. construct results on background thread.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<List<CloudRouteDao>>("CloudRouteDao-queryAllForList") {
            @Override
            protected List<CloudRouteDao> onBackground() {
                // The first query collects every provider type except 12 and 13 under the update
                // and deleted filters; the second adds only the type 12 rows owned by the current
                // user.
                StdDatabase.ColVal updatedColVal = QUERY_UPDATED_AFTER_MS(updateTimeMs);
                StdDatabase.ColVal deletedColVal = (includeDeleted) ? null : QUERY_NOT_DELETED;
                StdDatabase.ColVal excludeWahooColVal = new StdDatabase.ColVal(KEY_PROVIDER_TYPE,
                        12, StdDatabase.ColVal.ColValCompareType.ne);
                StdDatabase.ColVal excludeWahooTmpColVal = new StdDatabase.ColVal(KEY_PROVIDER_TYPE,
                        13, StdDatabase.ColVal.ColValCompareType.ne);

                List<CloudRouteDao> result = StdDatabaseManager.db().query(CloudRouteDao.class, null, updatedColVal,
                        deletedColVal, excludeWahooColVal, excludeWahooTmpColVal);

                CloudId cloudId = CloudId.getCurrent();
                // With no current user id, type 12 rows are left out entirely and the first list
                // is returned as it is.
                if (cloudId == null) {
                    return result;
                }

                StdDatabase.ColVal eqWahooColVal = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, 12,
                        StdDatabase.ColVal.ColValCompareType.eq);
                StdDatabase.ColVal userCololVal = CloudDao.QUERY_USER_CLOUD_ID(cloudId);

                List<CloudRouteDao> onlyUserWahoo = StdDatabaseManager.db().query(CloudRouteDao.class, null, updatedColVal,
                        deletedColVal, eqWahooColVal, excludeWahooTmpColVal, userCololVal);

                // The lists are appended, so type 12 rows come after all others, and the provider
                // type filters are disjoint, so no row appears twice; rows of types 1, 12 for this
                // user, 12 for another user and 13 yield just the type 1 row followed by this
                // user's row.
                result.addAll(onlyUserWahoo);
                return result;
            }

            @Override
            protected void onComplete(List<CloudRouteDao> result) {
                // Passes the combined list straight to callback.onComplete from the runnable's
                // completion step.
                callback.onComplete(result);
            }
        });
    }

    public static void queryAllOlderThan(long updateTimeMs, int cruxProviderType, boolean includeDeleted, CloudRouteDaosCallback callback) {
        // Compares the raw updateTimeMs column with le, so a row stamped exactly at the cutoff is
        // included.
        StdDatabase.ColVal colValUpdate = new StdDatabase.ColVal("updateTimeMs", updateTimeMs,
                StdDatabase.ColVal.ColValCompareType.le);
        StdDatabase.ColVal colValProviderType = new StdDatabase.ColVal(KEY_PROVIDER_TYPE, cruxProviderType);
        StdDatabase.ColVal colValIsDeleted = (includeDeleted) ? null : QUERY_NOT_DELETED;

        StdDatabaseManager.get().query(CloudRouteDao.class, TAG, callback, null, colValUpdate, colValProviderType, colValIsDeleted);
    }

    public static CloudRouteDao queryCloudId(int objectCloudId) {
        ThreadChecker.assertWorker();

        // Ids of zero or below are logged and answered with null without touching the database.
        if (objectCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid routeCloudId", objectCloudId);
            return null;
        }

        StdDatabase.ColVal colVal = QUERY_OBJECT_CLOUD_ID(objectCloudId);

        return StdDatabaseManager.db().queryForFirst(CloudRouteDao.class, null, colVal);
    }

    public static void queryDbId(int dbId, CloudRouteDaoCallback callback) {
        StdDatabaseManager.get().queryDbId(CloudRouteDao.class, TAG, dbId, callback);
    }

    public static CloudRouteDao queryForToken(String routeToken) {
        ThreadChecker.assertWorker();

        // Matches on the routeToken column alone and returns the first row, deleted or not.
        StdDatabase.ColVal colValRouteToken = new StdDatabase.ColVal(KEY_ROUTE_TOKEN, routeToken);

        return StdDatabaseManager.db().queryForFirst(CloudRouteDao.class, null, colValRouteToken);
    }

    public static CloudRouteDao queryOrCreate(CruxRouteId routeId, String name, StdRouteFileType fileType) {
        // Uses the blocking query, so it has to run on a worker thread; nothing is written to the
        // database here, the returned object only carries the changes.
        CloudRouteDao route = CloudRouteDao.query(routeId);

        if (route == null) {
            Log.v(TAG, "queryOrCreate creating new dao", routeId);
            // Only provider type 12 rows are tied to the current user id; other types get no user
            // id, and the id is also null when no user is current.
            CloudId userCloudId = (routeId.getCruxRouteProviderType() == 12) ? CloudId.getCurrent()
                    : null;
            route = new CloudRouteDao(routeId, userCloudId);
        } else {
            if (route.isDeleted()) {
                // A soft-deleted row is revived rather than a second row being created for the
                // same provider type and id.
                route.undelete();
            }
            Log.v(TAG, "queryOrCreate updating existing dao", routeId);
        }

        // setName calls equals on its argument, so name must not be null here.
        route.setName(name);
        route.setStdRouteFileType(fileType);

        return route;
    }

    public static void queryOrphanedWahoo(final CloudRouteDaosCallback callback) {
        // Selects type 12 rows whose userCloudId column equals 0; deleted rows are included
        // because no isDeleted filter is added.
        StdDatabase.ColVal colValUserCloudId = new StdDatabase.ColVal("userCloudId", 0);
        StdDatabase.ColVal colValRouteType = WAHOO_ROUTES;

        StdDatabaseManager.get().query(CloudRouteDao.class, TAG, callback, null, colValUserCloudId, colValRouteType);
    }

    public static List<CloudRouteDao> queryWahoo(long updatedAfterMs) {
        ThreadChecker.assertWorker();

        StdDatabase.ColVal colValUpdate = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabase.ColVal colValRouteType = WAHOO_ROUTES;
        // Limited to the current user's type 12 rows under the update-time filter; deleted rows
        // are included here too.
        StdDatabase.ColVal colValUserCloudId = QUERY_USER_CLOUD_ID(CloudId.getCurrent());

        return StdDatabaseManager.db().query(CloudRouteDao.class, null, colValUpdate, colValRouteType, colValUserCloudId);
    }

    // ===============================================================================================
    // STATIC
    // ===============================================================================================

    public static class Listener extends LocalIntentListener {

        /**
         * The action is this prefix plus ROUTE_CHANGED, and populateFilter registers only that
         * action.
         */
        private final static String PREFIX = "com.ralrevio.support.cloud.CloudRouteDao.";

        private final static String KEY_ROUTE_DB_ID = "routeDbId";
        private final static String KEY_PROVIDER_TYPE = "providerType";
        private final static String KEY_INTENT_TAG = "intentTag";

        private final static String ROUTE_CHANGED = PREFIX + "ROUTE_CHANGED";

        /**
         * Empty hook for subclasses; onReceive calls it only when both integer extras are present.
         */
        protected void onRouteChanged(int routeDbId, int providerType, String intentTag) {
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case ROUTE_CHANGED: {
                    // -1 is the default for a missing extra, so a db id or provider type that
                    // really equals -1 is also dropped and logged as a failure.
                    int routeDbId = intent.getIntExtra(KEY_ROUTE_DB_ID, -1);
                    int providerType = intent.getIntExtra(KEY_PROVIDER_TYPE, -1);

                    if ((routeDbId != -1) && (providerType != -1)) {
                        onRouteChanged(routeDbId, providerType, intent.getStringExtra(KEY_INTENT_TAG));
                        return;
                    }
                    break;
                }
            }

            // Reached for any other action or when either extra is missing.
            Log.e(TAG, "onReceive action FAILED", action);
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(ROUTE_CHANGED);
        }

        /**
         * Private, so only code in this file can send it, and onChanged is its only caller; the
         * tag may be null and is passed through unchanged.
         */
        private static void notifyRouteChanged(Context context, int routeDbId, int providerType,
                String intentTag) {
            Intent intent = new Intent(ROUTE_CHANGED);
            intent.putExtra(KEY_ROUTE_DB_ID, routeDbId);
            intent.putExtra(KEY_PROVIDER_TYPE, providerType);
            intent.putExtra(KEY_INTENT_TAG, intentTag);
            sendLocalBroadcast(context, intent);
        }
    }

    // ===============================================================================================
    // UTILITY
    // ===============================================================================================

    private boolean setDeleted(boolean isDeleted) {
        Log.v(TAG, this, "setDeleted", isDeleted);
        // Compares against the 0/1 form, so a stored 2 counts as changed when setting true and is
        // rewritten to 1.
        boolean changed = mIsDeleted != (isDeleted ? 1 : 0);
        mIsDeleted = isDeleted ? 1 : 0;
        return changed;
    }

    @Override
    public String toString() {
        // getCruxRouteId and getName substitute empty strings for null fields, so this can log a
        // freshly built object.
        return "CloudRouteDao [" + getCruxRouteId() + " " + getName() + "]";
    }

    public JSONObject getQaJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();

        CruxRouteId routeId = getCruxRouteId();
        // Only the route id is written, under the key id.
        jsonObject.put("id", routeId.getQaJson());

        return jsonObject;
    }

    public boolean updateFrom(CruxBoltRoute route) {
        // Each setter runs even after an earlier one reported a change, because |= does not
        // short-circuit, so every field is copied; data that matches except for the name still
        // returns true through setName alone.
        boolean changed = setAscentM(route.getAscentM());
        changed |= setDistanceM(route.getDistanceM());
        changed |= setHasElevations(route.hasElevations() ? 1 : 0);
        changed |= setDeleted(route.isDeleted());
        changed |= setStarred(route.isStarred());
        changed |= setName(route.getName());
        changed |= setPolyline(route.getPolyline());
        changed |= setStartLocation(route.getStartLatDeg(), route.getStartLonDeg());
        changed |= setCruxWorkoutType(route.getWorkoutType());
        changed |= setProviderUpdateTimeMs(route.getProviderUpdateTimeMs());
        changed |= setUpdateTimeMs(route.getUpdateTimeMs());
        return changed;
    }

    public boolean updateFrom(CloudRoute route) {
        // Unlike the other overload this also copies the object cloud id, but it does not touch
        // elevations, starred or provider update time.
        boolean changed = setObjectCloudId(route.getObjectCloudId());
        changed |= setAscentM(route.getAscentM());
        changed |= setDistanceM(route.getDistanceM());

        changed |= setDeleted(route.isDeleted());
        changed |= setName(route.getName());

        String polyline = route.getPolyline();
        // A null polyline keeps the stored one, since setPolyline calls equals on its argument.
        if (polyline != null) {
            changed |= setPolyline(polyline);
        }

        changed |= setStartLocation(route.getStartLatDeg(), route.getStartLonDeg());
        changed |= setCruxWorkoutType(route.getWorkoutType());

        changed |= setUpdateTimeMs(route.getUpdateTimeMs());
        return changed;
    }

    public CruxBoltRoute createCruxBoltRoute() {
        // The getters used here replace null strings with empty ones, so the new route never
        // carries a null name, polyline or provider id.
        CruxBoltRoute cruxBoltRoute = new CruxBoltRoute(getProviderType(), getProviderId());

        TimeInstant.nowMs();

        cruxBoltRoute.setAscentM(getAscentM());
        cruxBoltRoute.setDistanceM(getDistanceM());
        cruxBoltRoute.setName(getName());
        cruxBoltRoute.setPolyline(getPolyline());
        cruxBoltRoute.setStartLocation(getStartLatDeg(), getStartLonDeg());
        cruxBoltRoute.setWorkoutType(getWorkoutType());
        cruxBoltRoute.setHasElevations(hasElevations());
        cruxBoltRoute.setDeleted(isDeleted());
        cruxBoltRoute.setStarred(isStarred());
        cruxBoltRoute.setProviderUpdateTimeMs(getProviderUpdateTimeMs());
        cruxBoltRoute.setUpdateTimeMs(getUpdateTimeMs());

        return cruxBoltRoute;
    }

    /**
     * Every setter below follows one pattern: compare, assign, return whether the value differed.
     * Doubles are compared with !=, so NaN always reports a change and 0.0 against -0.0 reports
     * none.
     */
    public boolean setAscentM(double ascentM) {
        boolean changed = mAscentM != ascentM;
        mAscentM = ascentM;
        return changed;
    }

    public boolean setCruxWorkoutType(int workoutType) {
        boolean changed = mWorkoutType != workoutType;
        mWorkoutType = workoutType;
        return changed;
    }

    public boolean setDistanceM(double distanceM) {
        boolean changed = mDistanceM != distanceM;
        mDistanceM = distanceM;
        return changed;
    }

    public boolean setHasElevations(int hasElevations) {
        boolean changed = mHasElevations != hasElevations;
        mHasElevations = hasElevations;
        return changed;
    }

    public boolean setName(String name) {
        // name must not be null; a null stored name against any given name reports a change.
        boolean changed = !name.equals(mName);
        mName = name;
        return changed;
    }

    public boolean setPolyline(String polyline) {
        boolean changed = !polyline.equals(mPolyline);
        mPolyline = polyline;
        return changed;
    }

    public boolean setProviderId(String providerId) {
        boolean changed = !providerId.equals(mProviderId);
        mProviderId = providerId;
        return changed;
    }

    public boolean setProviderUpdateTimeMs(long providerUpdateTimeMs) {
        boolean changed = mProviderUpdateTimeMs != providerUpdateTimeMs;
        mProviderUpdateTimeMs = providerUpdateTimeMs;
        return changed;
    }

    public boolean setStarred(boolean starred) {
        boolean changed = mIsStarred != (starred ? 1 : 0);
        mIsStarred = starred ? 1 : 0;
        return changed;
    }

    public boolean setStartLocation(GeoLocation geoLocation) {
        return setStartLocation(geoLocation.getLatDeg(), geoLocation.getLonDeg());
    }

    public boolean setStartLocation(double latDeg, double lonDeg) {
        // Reports a change when either coordinate differs, and both are assigned regardless.
        boolean changed = (mStartLatDeg != latDeg) || (mStartLonDeg != lonDeg);
        mStartLatDeg = latDeg;
        mStartLonDeg = lonDeg;
        return changed;
    }

    public double getAscentM() {
        return mAscentM;
    }

    public int getCloudRouteId() {
        // Alias of the inherited object cloud id.
        return getObjectCloudId();
    }

    public CruxRouteId getCruxRouteId() {
        // Built fresh on each call from provider type and id, with an unset provider id becoming
        // an empty string.
        return new CruxRouteId(getProviderType(), getProviderId());
    }

    public int getCruxRouteProviderType() {
        return getProviderType();
    }

    /**
     * @see #getWorkoutType()
     */
    @Deprecated
    public int getCruxWorkoutType() {
        return getWorkoutType();
    }

    @Deprecated
    public Double getDistanceFromHereM() {
        return mDistanceFromHereM;
    }

    @Deprecated
    public void setDistanceFromHereM(double distanceFromHereM) {
        mDistanceFromHereM = distanceFromHereM;
    }

    public double getDistanceM() {
        return mDistanceM;
    }

    public File getFile(File routeDir) {
        // Resolves the file inside a caller-given directory, while getRouteFile asks the
        // StdFileManager instance; both key the file by the route id.
        return StdFileManager.getRouteFile(routeDir, getCruxRouteId());
    }

    public GeoLocation getGeoLocation() {
        return new GeoLocation(getStartLatDeg(), getStartLonDeg());
    }

    public String getName() {
        // The string getters for name, polyline, provider id and token return an empty string when
        // the field is unset.
        return (mName != null) ? mName : "";
    }

    public String getPolyline() {
        return (mPolyline != null) ? mPolyline : "";
    }

    public String getProviderId() {
        return (mProviderId != null) ? mProviderId : "";
    }

    public int getProviderType() {
        return mProviderType;
    }

    public long getProviderUpdateTimeMs() {
        return mProviderUpdateTimeMs;
    }

    @Deprecated
    public Date getProviderUpdatedAt() {
        return new Date(getProviderUpdateTimeMs());
    }

    public File getRouteFile() {
        return StdFileManager.get().getRouteFile(getCruxRouteId());
    }

    public String getRouteToken() {
        return (mRouteToken != null) ? mRouteToken : "";
    }

    public double getStartLatDeg() {
        return mStartLatDeg;
    }

    public GeoLocation getStartLocation() {
        double startLatDeg = getStartLatDeg();
        double startLonDeg = getStartLonDeg();
        return new GeoLocation(startLatDeg, startLonDeg);
    }

    public double getStartLonDeg() {
        return mStartLonDeg;
    }

    public StdRouteFileType getStdRouteFileType() {
        // Uses the same literal key as setStdRouteFileType. A missing entry gives UNKNOWN;
        // otherwise the text goes through Convert.toInt with UNKNOWN's code as the fallback
        // argument and then through fromCode.
        String key = "#StdRouteFileType#";
        String code = mCustom.get(key);
        if (code == null) {
            return StdRouteFileType.UNKNOWN;
        } else {
            return StdRouteFileType.fromCode(Convert.toInt(code, StdRouteFileType.UNKNOWN.getCode()));
        }
    }

    public void setStdRouteFileType(StdRouteFileType type) {
        String key = "#StdRouteFileType#";
        int code = type.getCode();
        // Stored as decimal text, so code 3 is kept as "3".
        mCustom.put(key, "" + code);
    }

    public int getWorkoutType() {
        return mWorkoutType;
    }

    public boolean hasElevations() {
        return mHasElevations > 0;
    }

    public boolean isDeleted() {
        return (mIsDeleted != 0);
    }

    public boolean isStarred() {
        return mIsStarred > 0;
    }

    /*
     * =======================================================================================================================
     * Helpers
     */

    public boolean isTemporary() {
        // Temporary means provider type 13, the type the temporary-route delete helper cleans up
        // and queryAllForList leaves out.
        return getCruxRouteProviderType() == 13;
    }
}
