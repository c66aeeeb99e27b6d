/*
 * Stores ORMLite rows that tie a participant record to a local workout by that workout's database
 * row id. Every static query asserts a worker thread and reads synchronously through
 * StdDatabaseManager.db(). queryWorkoutId and queryCloudId return null for ids of zero or below
 * without touching the database. create builds an unsaved row from a local workout, copying its
 * user cloud id and row id. updateFrom later copies a server cloud id from a CloudParticipant,
 * such as the one CloudParticipant.send returns.
 */
package com.ralrevio.support.cloud;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;

import java.util.List;

@DatabaseTable(tableName = "CloudParticipantDao")
public class CloudParticipantDao extends CloudDao {

    private static final String TAG = "CloudParticipantDao";

    /**
     * Empty override: a changed participant row has no side effects here, unlike CloudPlanDao,
     * which deletes files and broadcasts.
     */
    @Override
    protected void onChanged(String intentTag) {
    }

    private static final String WORKOUT_DB_ID = "workoutDbId";


    /**
     * Matches rows whose workoutDbId is 0, the int default that remains when neither create nor
     * setWorkoutDbId assigned a workout.
     */
    private static StdDatabase.ColVal NO_WORKOUTS = new StdDatabase.ColVal(WORKOUT_DB_ID, 0);

    /**
     * Returns the first matching row. If several rows share a workout id, the database decides
     * which one comes back.
     */
    public static CloudParticipantDao queryWorkoutId(int localWorkoutDbId) {
        ThreadChecker.assertWorker();

        // Zero is rejected as well as negatives, because 0 is the NO_WORKOUTS marker and would
        // return an unrelated row that has no workout.
        if (localWorkoutDbId <= 0) {
            Log.e(TAG, "queryWorkoutId invalid localWorkoutDbId", localWorkoutDbId);
            return null;
        }

        ColVal colVal = new ColVal(WORKOUT_DB_ID, localWorkoutDbId);
        return StdDatabaseManager.db().queryForFirst(CloudParticipantDao.class, null, colVal);
    }

    public static CloudParticipantDao queryCloudId(int participantCloudId) {
        ThreadChecker.assertWorker();

        if (participantCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid participantCloudId", participantCloudId);
            return null;
        }

        ColVal colVal = QUERY_OBJECT_CLOUD_ID(participantCloudId);
        return StdDatabaseManager.db().queryForFirst(CloudParticipantDao.class, null, colVal);
    }

    /**
     * Unlike the other two single-row lookups, this one does no range check and passes the id
     * straight to queryDbId.
     */
    public static CloudParticipantDao query(int participantDbId) {
        ThreadChecker.assertWorker();

        return StdDatabaseManager.db().queryDbId(CloudParticipantDao.class, participantDbId);
    }

    /**
     * Both filters are built by CloudDao helpers, so the result holds only this user's rows that
     * were updated after syncTimeMs.
     */
    public static List<CloudParticipantDao> queryAll(CloudId cloudId, long syncTimeMs) {
        ThreadChecker.assertWorker();
        ColVal userCloudId = QUERY_USER_CLOUD_ID(cloudId);
        ColVal updatedAfterColumn = QUERY_UPDATED_AFTER_MS(syncTimeMs);
        return StdDatabaseManager.db().query(CloudParticipantDao.class, null, userCloudId, updatedAfterColumn);
    }

    public static List<CloudParticipantDao> queryNoWorkouts(CloudId cloudId) {
        ThreadChecker.assertWorker();

        ColVal userCloudId = QUERY_USER_CLOUD_ID(cloudId);
        return StdDatabaseManager.db().query(CloudParticipantDao.class, null, userCloudId, NO_WORKOUTS);
    }

    @DatabaseField(columnName = WORKOUT_DB_ID)
    private int mWorkoutDbId;

    /**
     * Package-private no-argument constructor, used by create and available to ORMLite for loading
     * rows.
     */
    CloudParticipantDao() {
    }

    public int getWorkoutDbId() {
        return mWorkoutDbId;
    }

    public void setWorkoutDbId(int workoutDbId) {
        mWorkoutDbId = workoutDbId;
    }

    //
    // Object
    //

    @Override
    public String toString() {
        return "CloudParticipantDao[id=" + id + ":" + mObjectCloudId + " woDbId=" + mWorkoutDbId + "]";
    }

    //
    // CloudParticipantDao
    //

    public void updateFrom(CloudParticipant cloudParticipant) {
        setObjectCloudId(cloudParticipant.getObjectCloudId());
    }

    /**
     * The new row is not saved here; the caller must persist it. The row id must already exist on
     * localWorkout, or workoutDbId takes whatever getDbId returns.
     */
    public static CloudParticipantDao create(CloudWorkoutDao localWorkout) {
        CloudParticipantDao cloudParticipantDao = new CloudParticipantDao();
        cloudParticipantDao.mUserCloudId = localWorkout.getUserCloudId();
        cloudParticipantDao.mWorkoutDbId = localWorkout.getDbId();
        return cloudParticipantDao;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Participants have no token, so null is returned, whereas CloudPlanDao returns its plan
     * token.
     */
    @Override
    public String getToken() {
        return null;
    }
}
