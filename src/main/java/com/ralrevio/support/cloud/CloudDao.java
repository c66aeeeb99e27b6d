/*
 * Base for database rows that mirror a cloud object, keeping the owning user's cloud id, the
 * object's cloud id and the last update time in ORMLite columns. commit stamps the update time,
 * writes the row with createOrUpdate on a worker thread, and calls the subclass's onChanged only
 * when the row actually changed and notification is on. commitAsync posts that same commit to the
 * database manager's background runner. Static helpers build column/value conditions on these
 * three columns for subclass queries.
 */
package com.ralrevio.support.cloud;

import com.j256.ormlite.field.DatabaseField;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;

public abstract class CloudDao extends StdDao {

    /**
     * These column names are shared by the field annotations and the query helpers below, so
     * renaming one changes both the stored schema and every query that uses it.
     */
    protected static final String USER_CLOUD_ID = "userCloudId";
    public static final String OBJECT_CLOUD_ID = "objectCloudId";
    protected static final String UPDATE_TIME_MS = "updateTimeMs";

    @DatabaseField(columnName = USER_CLOUD_ID)
    protected int mUserCloudId;

    @DatabaseField(columnName = OBJECT_CLOUD_ID)
    protected int mObjectCloudId;

    @DatabaseField(columnName = UPDATE_TIME_MS)
    protected long mUpdateTimeMs;

    /**
     * commit to the database must be called on worker thread
     *
     * @param updateTimeMs
     * @param intentTag
     * @return true is db row was created or updated
     */
    public boolean commit(long updateTimeMs, String intentTag) {
        return commit(updateTimeMs, intentTag, true);
    }

    /**
     * commit to the database must be called on worker thread
     *
     * @param updateTimeMs
     * @param intentTag
     * @param notify
     * @return
     */
    public boolean commit(long updateTimeMs, String intentTag, boolean notify) {
        // Fails the thread check when called off a worker thread, before any database work starts.
        ThreadChecker.assertWorker();
        long t = TimePeriod.upTimeMs();

        StdDatabase db = StdDatabaseManager.db();

        // A negative updateTimeMs is replaced with the current time inside setUpdateTimeMs, so
        // callers can pass -1 to mean now.
        setUpdateTimeMs(updateTimeMs);
        boolean changed = db.createOrUpdate(this);
        Log.v(TAG(), "commit by", intentTag, "took", TimePeriod.upTimeElapsedMs(t), "ms changed=" + changed);
        // Listeners hear nothing when createOrUpdate reports no change, even if notify is true.
        if (changed && notify) {
            onChanged(intentTag);
        }
        return changed;
    }

    /**
     * Commit this Dao to the database on a background thread
     *
     * @param updateTimeMs
     * @param intentTag
     */
    public void commitAsync(final long updateTimeMs, final String intentTag) {
        // Always commits with notify true; commit's result is discarded, so the caller cannot
        // learn whether the row changed.
        StdDatabaseManager.get().post(
                new StdManager.StdRunnable<Void>(TAG() + "-commitAsync") {

                    @Override
                    protected Void onBackground() {
                        CloudDao.this.commit(updateTimeMs, intentTag);
                        return null;
                    }
                }
        );
    }

    // GET VALUES
    public int getObjectCloudId() {
        return mObjectCloudId;
    }

    public long getUpdateTimeMs() {
        return mUpdateTimeMs;
    }

    public int getUserCloudId() {
        return mUserCloudId;
    }

    /**
     * Treats -1 as no user cloud id and returns def in that case; 0 or any other value is returned
     * as stored.
     */
    public int getUserCloudId(int def) {
        return mUserCloudId != -1 ? mUserCloudId : def;
    }

    public void setUserCloudId(int userCloudId) {
        mUserCloudId = userCloudId;
    }

    /**
     * Returns true only when the new id differs from the stored one; the value is assigned either
     * way.
     */
    public boolean setObjectCloudId(int objectCloudId) {
        boolean changed = mObjectCloudId != objectCloudId;
        mObjectCloudId = objectCloudId;
        return changed;
    }

    protected boolean setUpdateTimeMs(long t) {
        if (t < 0) {
            t = TimeInstant.nowMs();
        }
        boolean changed = mUpdateTimeMs != t;
        mUpdateTimeMs = t;
        return changed;
    }

    // QUERY PROVIDER

    protected static StdDatabase.ColVal QUERY_OBJECT_CLOUD_ID(int objectCloudId) {
        return new StdDatabase.ColVal(OBJECT_CLOUD_ID, objectCloudId);
    }

    /**
     * The comparison is strict greater-than, so a row whose update time equals updatedAfterMs is
     * not matched.
     */
    protected static StdDatabase.ColVal QUERY_UPDATED_AFTER_MS(long updatedAfterMs) {
        return new StdDatabase.ColVal(UPDATE_TIME_MS, updatedAfterMs, StdDatabase.ColVal.ColValCompareType.gt);
    }

    /**
     * A null cloudId produces a query for user cloud id 0.
     */
    protected static StdDatabase.ColVal QUERY_USER_CLOUD_ID(CloudId cloudId) {
        int userCloudId = cloudId != null ? cloudId.getUserCloudId() : 0;
        return new StdDatabase.ColVal(USER_CLOUD_ID, userCloudId);
    }

    /**
     * Called after commit() created or updated the db row, unless notification was disabled.
     *
     * @param intentTag
     */
    protected abstract void onChanged(String intentTag);

    protected abstract String TAG();

    public abstract String getToken();

}
