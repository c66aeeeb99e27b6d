/*
 * Stores one workout's cloud-facing fields as a row of an ORMLite table. Rows are filled from a
 * local StdPeriodDao or from a CloudWorkout returned by the server. create stamps the user's cloud
 * id, and the two updateFrom overloads copy fields in from either side. The static queries find
 * rows by database id, by user and update time, by server object id or by workout token, and all
 * of them assert a worker thread.
 */
package com.ralrevio.support.cloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.List;

@DatabaseTable(tableName = "CloudWorkoutDao")
public class CloudWorkoutDao extends CloudDao {
    private static final String TAG = "CloudWorkoutDao";

    // Use create()
    CloudWorkoutDao() {
        super();
    }

    @DatabaseField(columnName = "cruxWorkoutType")
    private int mCruxWorkoutType;
    public int getCruxWorkoutType() {
        return mCruxWorkoutType;
    }

    @DatabaseField(columnName = "name")
    private String mName;
    public String getName() {
        // A null column reads back as an empty string, so callers such as CloudWorkout.send never
        // see null.
        return (mName == null) ? "" : mName;
    }

    @DatabaseField(columnName = "startTimeMs")
    protected long mStartTimeMs;
    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    @DatabaseField(columnName = "totalDurationMs")
    private long mTotalDurationMs;
    public long getTotalDurationMs() {
        return mTotalDurationMs;
    }

    // =============================================================================================
    // OVERRIDES
    // =============================================================================================

    @Override
    public String getToken() {
        // The row's token is its workout token, never null.
        return getWorkoutToken();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(@NonNull String field) {
    }

    @Override
    public String toString() {
        return "CloudWorkoutDao[id=" + id + ":" + mObjectCloudId + " userClId=" + mUserCloudId + "]";
    }

    // =============================================================================================
    // PUBLIC
    // =============================================================================================

    private static final String WORKOUT_TOKEN = "workoutToken";
    /**
     * The column name constant is shared with queryWorkoutToken, so both refer to the same column.
     */
    @DatabaseField(columnName = WORKOUT_TOKEN)
    private String mWorkoutToken;
    @NonNull
    public String getWorkoutToken() {
        return (mWorkoutToken == null) ? "" : mWorkoutToken;
    }

    public void updateFrom(@NonNull StdPeriodDao stdWorkoutDao) {
        // The object cloud id is not touched here. send's choice between the workout's own URL and
        // the user's workouts URL depends on whatever id the row already holds.
        mStartTimeMs = stdWorkoutDao.getStartTimeMs();
        mName = stdWorkoutDao.getName();
        if (mName == null) {
            mName = "";
        }
        mTotalDurationMs = stdWorkoutDao.getTotalDurationMs();
        mCruxWorkoutType = stdWorkoutDao.getCruxWorkoutType();

        // The token comes from the local workout's id object rather than from a field of the local
        // workout itself.
        mWorkoutToken = stdWorkoutDao.getStdWorkoutId().getCloudWorkoutToken();
    }

    public void updateFrom(@NonNull CloudWorkout cloudWorkout) {
        // Unlike the other overload, this one takes the server's object id, so a later send is
        // addressed to that existing workout.
        setObjectCloudId(cloudWorkout.getObjectCloudId());

        mStartTimeMs = cloudWorkout.getStartTimeMs();
        mName = cloudWorkout.getName();
        // The server value has whole-minute resolution, so any seconds stored earlier are lost
        // here.
        mTotalDurationMs = cloudWorkout.getTotalDurationMs();
        mCruxWorkoutType = cloudWorkout.getCruxWorkoutType();

        mWorkoutToken = cloudWorkout.getWorkoutToken();
    }

    // =============================================================================================
    // STATIC
    // =============================================================================================

    @NonNull
    public static CloudWorkoutDao create(@NonNull CloudId cloudId) {
        // Only the user cloud id is set. All other fields keep their defaults until an updateFrom
        // call.
        CloudWorkoutDao sw = new CloudWorkoutDao();
        sw.mUserCloudId = cloudId.getUserCloudId();
        return sw;
    }

    @Nullable
    public static CloudWorkoutDao query(int dbId) {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().queryDbId(CloudWorkoutDao.class, dbId);
    }

    @NonNull
    public static List<CloudWorkoutDao> queryAll(@NonNull CloudId cloudId, long updatedAfterMs) {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().query(CloudWorkoutDao.class, null, QUERY_USER_CLOUD_ID(cloudId), QUERY_UPDATED_AFTER_MS(updatedAfterMs));
    }

    @Nullable
    public static CloudWorkoutDao queryCloudId(int workoutCloudId) {
        ThreadChecker.assertWorker();
        // Ids of 0 or below are rejected before querying. send treats only positive ids as server
        // records.
        if (workoutCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid workoutCloudId", workoutCloudId);
            return null;
        }
        return StdDatabaseManager.db().queryForFirst(CloudWorkoutDao.class, null, QUERY_OBJECT_CLOUD_ID(workoutCloudId));
    }

    @Nullable
    public static CloudWorkoutDao queryWorkoutToken(@NonNull String token) {
        ThreadChecker.assertWorker();
        // Only the first matching row is returned; any further rows with the same token are
        // ignored.
        return StdDatabaseManager.db().queryForFirst(CloudWorkoutDao.class, null, new StdDatabase.ColVal(WORKOUT_TOKEN, token));
    }
}
