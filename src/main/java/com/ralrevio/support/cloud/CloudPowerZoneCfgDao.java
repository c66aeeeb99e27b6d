/*
 * Stores power zone configurations as ORMLite rows: a random token, a scope, a zone count, an
 * ftpOrCp value, eight ceiling columns and an integer deletion flag. getCeilingW and setCeilingW
 * map a 1-based index onto the eight ceiling fields and refuse indexes above the current zone
 * count. updateFrom copies a CruxBoltPowerZoneCfg into the row, ceilings included, while
 * createCruxBoltPowerZoneCfg builds a wrapper from the token, update time, zone count, ftpOrCp and
 * deletion flag. Changes go out as local broadcasts carrying the row id, and the static queries
 * come in blocking worker-thread and callback forms.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "CloudPowerZoneCfgDao")
public class CloudPowerZoneCfgDao extends CloudDao {

    private static final String TAG = "CloudPowerZoneCfgDao";

    public static class CloudPowerZoneCfgDaosCallback
            extends StdDatabaseManager.StdDatabaseResultsCallback<CloudPowerZoneCfgDao> {
    }

    public static class CloudPowerZoneCfgDaoCallback
            extends StdDatabaseManager.StdDatabaseResultCallback<CloudPowerZoneCfgDao> {
    }

    // /////////////////////////////////////////////////////
    // Couple of static listeners
    // /////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "com.ralrevio.support.cloud.CloudPowerZoneCfgDao.";

        /**
         * Prefixed with this class's full name, so it does not clash with the POI listener's
         * action.
         */
        private static final String POWER_ZONE_CFG_CHANGED = PREFIX + "POWER_ZONE_CFG_CHANGED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(POWER_ZONE_CFG_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case POWER_ZONE_CFG_CHANGED: {
                    // The extra key differs from the POI listener's; sender and receiver here must
                    // use the same string.
                    int itemDbId = intent.getIntExtra("powerZoneCfgDbId", -1);
                    if (itemDbId == -1) {
                        Log.e(TAG, "onReceive no powerZoneCfgDbId");
                    } else {
                        String intentTag = intent.getStringExtra("intentTag");
                        onPowerZoneCfgChanged(itemDbId, intentTag);
                    }
                }
                break;
            }
        }

        /**
         * Called when a CloudPowerZoneCfgDao changes
         */
        protected void onPowerZoneCfgChanged(int dataItemDbId, String intentTag) {
        }

        // /////////////////////////////////////////////////////
        // Methods to send Intents that the listener gets to see
        // /////////////////////////////////////////////////////

        private static void notifyPowerZoneCfgChanged(Context context, int itemDbId, String intentTag) {
            // Called only from onChanged; the id and tag travel as extras read back in onReceive.
            Intent intent = new Intent(POWER_ZONE_CFG_CHANGED);
            intent.putExtra("powerZoneCfgDbId", itemDbId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }
    }

    // /////////////////////////////////////////////////////
    // DATA
    // /////////////////////////////////////////////////////

    @DatabaseField(columnName = "token")
    protected String mToken;

    @DatabaseField(columnName = "scope")
    protected String mScope;

    /**
     * Upper bound for the ceiling index: getCeilingW and setCeilingW refuse any index above it.
     */
    @DatabaseField(columnName = "zoneCount")
    protected int mZoneCount;

    @DatabaseField(columnName = "ftpOrCp")
    protected int mFtpOrCp;

    /**
     * Eight fixed columns stand for the zone ceilings, index 1 through 8; zones past eight have
     * nowhere to be stored.
     */
    @DatabaseField(columnName = "ceiling1")
    protected int mCeiling1;

    @DatabaseField(columnName = "ceiling2")
    protected int mCeiling2;

    @DatabaseField(columnName = "ceiling3")
    protected int mCeiling3;

    @DatabaseField(columnName = "ceiling4")
    protected int mCeiling4;

    @DatabaseField(columnName = "ceiling5")
    protected int mCeiling5;

    @DatabaseField(columnName = "ceiling6")
    protected int mCeiling6;

    @DatabaseField(columnName = "ceiling7")
    protected int mCeiling7;

    @DatabaseField(columnName = "ceiling8")
    protected int mCeiling8;

    @DatabaseField(columnName = "isDeleted")
    protected int mIsDeleted;

    /**
     * Required by ORMlite
     */
    public CloudPowerZoneCfgDao() {
    }

    /**
     * All ceilings start at 0; set them afterwards with setCeilingW, which accepts indexes up to
     * zoneCount.
     */
    public CloudPowerZoneCfgDao(String scope, int zoneCount, int ftpOrCp) {
        super();

        UUID newToken = UUID.randomUUID();
        mToken = newToken.toString();
        mScope = scope;
        mZoneCount = zoneCount;
        mFtpOrCp = ftpOrCp;
        mCeiling1 = 0;
        mCeiling2 = 0;
        mCeiling3 = 0;
        mCeiling4 = 0;
        mCeiling5 = 0;
        mCeiling6 = 0;
        mCeiling7 = 0;
        mCeiling8 = 0;
        mIsDeleted = 0;
    }

    public CruxBoltPowerZoneCfg createCruxBoltPowerZoneCfg() {
        // Scope and ceiling values are not among the arguments passed to the wrapper.
        return CruxBoltPowerZoneCfg.createWrapper(getToken(), 255, 255, 255, getUpdateTimeMs(), getZoneCount(),
                getFtpOrCp(), isDeleted(), 0, 0);
    }

    public void delete() {
        mIsDeleted = 1;
    }

    /**
     * With a zone count of 5, index 6 logs and returns 0; index 0 or a negative index passes the
     * check and falls to default, also 0, as does 9 when the zone count is 10.
     */
    public int getCeilingW(int index) {
        if (index > getZoneCount()) {
            Log.e(TAG, "getCeiling index higher than zone count");
            return 0;
        }
        switch (index) {
            case 1:
                return mCeiling1;
            case 2:
                return mCeiling2;
            case 3:
                return mCeiling3;
            case 4:
                return mCeiling4;
            case 5:
                return mCeiling5;
            case 6:
                return mCeiling6;
            case 7:
                return mCeiling7;
            case 8:
                return mCeiling8;
            default:
                return 0;
        }
    }

    public int getFtpOrCp() {
        return mFtpOrCp;
    }

    public String getScope() {
        return mScope;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    public int getZoneCount() {
        return mZoneCount;
    }

    public boolean isDeleted() {
        return mIsDeleted != 0;
    }

    public void setCeilingW(int index, int ceiling) {
        // Same guard as getCeilingW; an index below 1 or above 8 that passes it falls through the
        // switch and is ignored without a log.
        if (index > getZoneCount()) {
            Log.e(TAG, "setCeiling index higher than zone count");
            return;
        }
        switch (index) {
            case 1:
                mCeiling1 = ceiling;
                break;
            case 2:
                mCeiling2 = ceiling;
                break;
            case 3:
                mCeiling3 = ceiling;
                break;
            case 4:
                mCeiling4 = ceiling;
                break;
            case 5:
                mCeiling5 = ceiling;
                break;
            case 6:
                mCeiling6 = ceiling;
                break;
            case 7:
                mCeiling7 = ceiling;
                break;
            case 8:
                mCeiling8 = ceiling;
                break;
        }
    }

    public void setDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CloudPowerZoneCfgDao [" + "token=" + mToken + " " + "scope=" + mScope + " " + "zone count="
                + mZoneCount + " " + "ftp or cp=" + mFtpOrCp + " " + "del=" + mIsDeleted + "]";
    }

    public void updateFrom(CruxBoltPowerZoneCfg powerZoneCfg) {
        mToken = powerZoneCfg.getToken();
        // The wrapper carries no scope, so a synced row always ends up with an empty one.
        mScope = "";
        // Zone count is set before the loop, so setCeilingW checks indexes against the new count.
        mZoneCount = powerZoneCfg.getZoneCount();
        mFtpOrCp = powerZoneCfg.getFtpOrCp();
        mIsDeleted = powerZoneCfg.isDeleted() ? 1 : 0;

        // Source ceilings are 0-based and the fields 1-based: i = 0 fills mCeiling1. Ceilings
        // above the new zone count keep their old values.
        for (int i = 0; i < mZoneCount; i++) {
            setCeilingW(i + 1, powerZoneCfg.getCeiling(i));
        }
    }

    // /////////////////////////////////////////////////////
    // Overrides
    // /////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(String intentTag) {
        // The database supplies the context, so no context has to be passed in.
        Context context = StdDatabaseManager.db().getContext();
        Listener.notifyPowerZoneCfgChanged(context, getDbId(), intentTag);
    }

    // /////////////////////////////////////////////////////
    // Couple of static database query methods
    // /////////////////////////////////////////////////////

    public static List<CloudPowerZoneCfgDao> queryAll(long updatedAfterMs) {
        // Blocking query, so it asserts it is on a worker thread first.
        ThreadChecker.assertWorker();
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabase db = StdDatabaseManager.db();
        return db.query(CloudPowerZoneCfgDao.class, null, updateTimeFilter);
    }

    public static void queryAll(long updatedAfterMs, CloudPowerZoneCfgDaosCallback callback) {
        StdDatabase.ColVal updateTimeFilter = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
        StdDatabaseManager.get().query(CloudPowerZoneCfgDao.class, TAG, callback, null, updateTimeFilter);
    }

    public static CloudPowerZoneCfgDao queryForToken(String token) {
        ThreadChecker.assertWorker();
        // "token" must match the columnName on mToken.
        StdDatabase.ColVal itemTokenFilter = new StdDatabase.ColVal("token", token);
        StdDatabase db = StdDatabaseManager.db();
        return db.queryForFirst(CloudPowerZoneCfgDao.class, null, itemTokenFilter);
    }

    public static void queryForToken(String token, CloudPowerZoneCfgDaoCallback callback) {
        StdDatabase.ColVal itemTokenFilter = new StdDatabase.ColVal("token", token);
        StdDatabaseManager.get().queryForFirst(CloudPowerZoneCfgDao.class, TAG, callback, null, itemTokenFilter);
    }

}
