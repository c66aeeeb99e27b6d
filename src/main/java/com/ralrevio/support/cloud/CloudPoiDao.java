/*
 * Persists points of interest as ORMLite rows in a cloud-synced table, converts them to and from
 * CruxBoltPoi, and announces changes through local broadcasts. Each instance holds a random token,
 * a type, a name, an address, coordinates with a geohash kept in step by setLocation and
 * updateFrom, an integer deletion flag and a serializable string map. The onChanged override sends
 * the row's database id and an intent tag as a local broadcast, which Listener subclasses receive
 * through onPoiChanged. The static queries come in pairs: blocking ones that assert a worker
 * thread and read StdDatabaseManager.db() directly, and ones that hand a callback to
 * StdDatabaseManager.get().
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdGeoHashHelper;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "CloudPoiDao")
public class CloudPoiDao extends CloudDao {

    private static final String TAG = "CloudPoiDao";

    /**
     * Same column name as the mIsDeleted annotation; QUERY_NOT_DELETED matches rows where it holds
     * 0.
     */
    protected static final String IS_DELETED = "isDeleted";
    /**
     * These two keys must stay equal to the columnName values on mPoiType and mPoiToken, or the
     * filters built from them match nothing.
     */
    private static final String KEY_POI_TYPE = "poiType";
    private static final String KEY_POI_TOKEN = "poiToken";

    /**
     * Built once and reused; queryAllSortedByUpdateTime applies it only when deleted rows are to
     * be left out.
     */
    private static final StdDatabase.ColVal QUERY_NOT_DELETED = new StdDatabase.ColVal(IS_DELETED, 0);

    public static class CloudPoiDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudPoiDao> {
    }

    public static class CloudPoiDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudPoiDao> {
    }

    // /////////////////////////////////////////////////////
    // Couple of static listeners
    // /////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "com.ralrevio.support.cloud.CloudPoiDao.";

        /**
         * The action is prefixed with the class's full name, so it is distinct from the power zone
         * listener's action.
         */
        private static final String POI_CHANGED = PREFIX + "POI_CHANGED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(POI_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case POI_CHANGED: {
                    // -1 is the default when the extra is absent; such intents are logged and not
                    // passed on.
                    int poiDbId = intent.getIntExtra("poiDbId", -1);
                    if (poiDbId == -1) {
                        Log.e(TAG, "onReceive no poiDbId");
                    } else {
                        // May be null if the sender left the extra out; it is handed to
                        // onPoiChanged unchanged.
                        String intentTag = intent.getStringExtra("intentTag");
                        onPoiChanged(poiDbId, intentTag);
                    }
                }
                break;
            }
        }

        /**
         * Called when a CloudPoiDao changes
         */
        protected void onPoiChanged(int poiDbId, String intentTag) {
        }

        // /////////////////////////////////////////////////////
        // Methods to send Intents that the listener gets to see
        // /////////////////////////////////////////////////////

        private static void notifyPoiChanged(Context context, int poiDbId, String intentTag) {
            // Private to Listener but reachable from the enclosing class; onChanged is the sender
            // in this code.
            Intent intent = new Intent(POI_CHANGED);
            intent.putExtra("poiDbId", poiDbId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }
    }

    // /////////////////////////////////////////////////////
    // DATA
    // /////////////////////////////////////////////////////

    @DatabaseField(columnName = "poiType")
    protected int mPoiType;

    @DatabaseField(columnName = "poiToken")
    protected String mPoiToken;

    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = "address")
    protected String mAddress;

    @DatabaseField(columnName = "latDeg")
    protected double mLatDeg;

    @DatabaseField(columnName = "lonDeg")
    protected double mLonDeg;

    /**
     * Derived from mLatDeg and mLonDeg; setLocation and updateFrom recompute it, so coordinates
     * should not be written without it.
     */
    @DatabaseField(columnName = "geoHash")
    protected String mGeoHash;

    /**
     * Stored as 0 or 1 by every writer here, while isDeleted treats any nonzero value as deleted.
     */
    @DatabaseField(columnName = "isDeleted")
    protected int mIsDeleted;

    /**
     * Saved as one serialized value in a single column; no method here reads or writes it.
     */
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> mCustom = new HashMap<String, String>();

    /**
     * Required by ORMlite
     */
    public CloudPoiDao() {
    }

    public CloudPoiDao(int poiType, String name, String address, double latDeg, double lonDeg) {
        super();

        // Each new POI gets its own random token, which getToken reports and queryForToken looks
        // up.
        UUID newToken = UUID.randomUUID();
        mPoiType = poiType;
        mPoiToken = newToken.toString();
        mName = name;
        mAddress = address;
        // Goes through setLocation so the geohash is computed together with the coordinates.
        setLocation(latDeg, lonDeg);
        mIsDeleted = 0;
    }

    public CruxBoltPoi createCruxBoltPoi() {
        // Token and name pass through getters that turn null into "", but the address is passed as
        // stored, possibly null.
        return new CruxBoltPoi(getPoiType(), getUpdateTimeMs(), getPoiToken(), getName(),
                getAddress(), getLatDeg(), getLonDeg(), isDeleted());
    }

    /**
     * Soft delete: only the flag changes, and the row stays in the table until the object is saved
     * elsewhere.
     */
    public void delete() {
        mIsDeleted = 1;
    }

    public void setDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted ? 1 : 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAddress(String defaultValue) {
        return mAddress != null ? mAddress : defaultValue;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * Returns "" rather than null when no hash has been computed, as with the default constructor.
     */
    public String getGeoHash() {
        return mGeoHash != null ? mGeoHash : "";
    }

    public boolean isDeleted() {
        return mIsDeleted != 0;
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public String getName() {
        return mName != null ? mName : "";
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPoiToken() {
        return mPoiToken != null ? mPoiToken : "";
    }

    public int getPoiType() {
        return mPoiType;
    }

    public void setPoiType(int poiType) {
        mPoiType = poiType;
    }

    public void setLocation(double latDeg, double lonDeg) {
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
        mGeoHash = StdGeoHashHelper.encodeHash(mLatDeg, mLonDeg);
    }

    @Override
    public String toString() {
        return "CloudPoiDao [" + "token=" + mPoiToken + " " + "name=" + mName + " " + "address=" + mAddress + " "
                + "lat=" + mLatDeg + " " + "lon=" + mLonDeg + " " + "hash=" + mGeoHash + " " + "del=" + mIsDeleted + "]";
    }

    /**
     * Overwrites every synced field, including the token, and recomputes the geohash as
     * setLocation does; mCustom is left as it was.
     */
    public void updateFrom(CruxBoltPoi poi) {
        mPoiType = poi.getPoiType();
        mPoiToken = poi.getToken();
        mName = poi.getName();
        mAddress = poi.getAddress();
        mLatDeg = poi.getLatDeg();
        mLonDeg = poi.getLonDeg();
        mGeoHash = StdGeoHashHelper.encodeHash(mLatDeg, mLonDeg);
        mIsDeleted = poi.isDeleted() ? 1 : 0;
    }

    // /////////////////////////////////////////////////////
    // Overrides
    // /////////////////////////////////////////////////////

    @Override
    public String getToken() {
        // The base class sees the POI token, so a null token shows up as "".
        return getPoiToken();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(String intentTag) {
        // The database supplies the context, so this works without a caller-provided one.
        Context context = StdDatabaseManager.db().getContext();
        Listener.notifyPoiChanged(context, getDbId(), intentTag);
    }

    // /////////////////////////////////////////////////////
    // Couple of static database query methods
    // /////////////////////////////////////////////////////

    public static List<CloudPoiDao> queryAll(long updatedAfterMs) {
        // Blocking query, so it asserts it is on a worker thread before touching the database.
        ThreadChecker.assertWorker();
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabase db = StdDatabaseManager.db();
        // The null argument requests no sort; only rows passing the update-time filter are
        // returned.
        return db.query(CloudPoiDao.class, null, updateTimeFilter);
    }

    public static void queryAll(long updatedAfterMs, CloudPoiDaosCallback callback) {
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, null, updateTimeFilter);
    }

    public static List<CloudPoiDao> queryAllSavedLocations(long updatedAfterMs) {
        ThreadChecker.assertWorker();
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        // Limits results to poiType 0; deleted rows are not filtered out here.
        StdDatabase.ColVal poiTypeFilter = new StdDatabase.ColVal(KEY_POI_TYPE, 0);
        StdDatabase db = StdDatabaseManager.db();
        return db.query(CloudPoiDao.class, null, updateTimeFilter, poiTypeFilter);
    }

    public static void queryAllSavedLocations(long updatedAfterMs, CloudPoiDaosCallback callback, boolean sort) {
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabase.ColVal poiTypeFilter = new StdDatabase.ColVal(KEY_POI_TYPE, 0);
        // When sort is false, no ordering is requested and the callback gets rows in database
        // order.
        StdDatabase.SortDefn sortDefn = sort ? new StdDatabase.SortDefn("updateTimeMs", false) : null;
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, sortDefn, updateTimeFilter, poiTypeFilter);
    }

    public static void queryAllSortedByUpdateTime(boolean includeDeleted, CloudPoiDaosCallback callback) {
        // A null filter when includeDeleted is true, so only the sort applies.
        StdDatabase.ColVal deletedFilter = includeDeleted ? null : QUERY_NOT_DELETED;
        StdDatabase.SortDefn sort = new StdDatabase.SortDefn("updateTimeMs", false);
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, sort, deletedFilter);
    }

    public static void queryDbId(int id, CloudPoiDaoCallback callback) {
        StdDatabaseManager.get().queryDbId(CloudPoiDao.class, TAG, id, callback);
    }

    public static CloudPoiDao queryForToken(String token) {
        ThreadChecker.assertWorker();
        StdDatabase.ColVal poiTokenFilter = new StdDatabase.ColVal(KEY_POI_TOKEN, token);
        StdDatabase db = StdDatabaseManager.db();
        // Returns the first match; tokens are random UUIDs, so normally at most one row matches.
        return db.queryForFirst(CloudPoiDao.class, null, poiTokenFilter);
    }

    public static void queryForToken(String token, CloudPoiDaoCallback callback) {
        StdDatabase.ColVal poiTokenFilter = new StdDatabase.ColVal(KEY_POI_TOKEN, token);
        StdDatabaseManager.get().queryForFirst(CloudPoiDao.class, TAG, callback, null, poiTokenFilter);
    }

    /**
     * Returns CloudPoiDao records that don't have a user
     */
    public static void queryOrphaned(CloudPoiDaosCallback callback) {
        // Matches rows whose userCloudId column is 0, which the method comment treats as having no
        // user.
        StdDatabase.ColVal userCloudIdFilter = new StdDatabase.ColVal("userCloudId", 0);
        StdDatabaseManager.get().query(CloudPoiDao.class, TAG, callback, null, userCloudIdFilter);
    }

}
