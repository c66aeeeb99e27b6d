/*
 * Stores one workout's upload to a share site as an ORMLite table row. The row holds the user and
 * summary cloud ids, the share site id, that site's workout id, the start time, a state key, the
 * workout token and an error type. Rows are built by the static create factories or refreshed from
 * a server CloudWorkoutUpload through updateFrom. Static queries filter rows by summary id,
 * workout token, object cloud id, user cloud id or share site, and many of them add the UPLOADED
 * state filter unless fetchAll is set. Each onChanged call sends a local broadcast that Listener
 * subclasses receive through onUploadChanged.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.ShareSiteUploadState;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.List;

@DatabaseTable(tableName = "CloudWorkoutUploadDao")
public class CloudWorkoutUploadDao extends CloudDao {

    private static final String TAG = "CloudWorkoutUploadDao";

    @SuppressWarnings("WeakerAccess")
    protected static final String SUMMARY_CLOUD_ID = "workout_summary_id";

    @SuppressWarnings("WeakerAccess")
    protected static final String SHARE_SITE_ID = "share_site_id";

    @SuppressWarnings("WeakerAccess")
    protected static final String SHARE_SITE_WORKOUT_ID = "share_site_workout_id";

    @SuppressWarnings("WeakerAccess")
    protected static final String START_TIME = "start_time";

    @SuppressWarnings("WeakerAccess")
    protected static final String STATE = "state";

    private static final String WORKOUT_TOKEN = "workoutToken";

    private static final String UPLOAD_ERROR_TYPE = "upload_error_type";

    /**
     * Matches rows whose summary cloud id column is 0, meaning uploads not yet tied to a summary.
     * queryNoSummaryCloudId combines it with the user and UPLOADED filters.
     */
    private static ColVal NO_SUMMARY_ID = new ColVal(SUMMARY_CLOUD_ID, 0);

    /**
     * Filter on the state column for the UPLOADED key. Queries that take fetchAll pass null in its
     * place when fetchAll is true, which drops the state condition.
     */
    private static ColVal UPLOADED = new ColVal(CloudWorkoutUploadDao.STATE, ShareSiteUploadState.UPLOADED.getKey());


    /**
     * Callback type for the asynchronous list queries queryAll(callback) and queryOrphaned.
     */
    public static class CloudWorkoutUploadDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudWorkoutUploadDao> {
    }

    public static class CloudWorkoutUploadDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudWorkoutUploadDao> {
    }


    @DatabaseField(columnName = SUMMARY_CLOUD_ID)
    protected int mSummaryCloudId;

    @DatabaseField(columnName = SHARE_SITE_ID)
    private int mShareSiteId;

    @DatabaseField(columnName = SHARE_SITE_WORKOUT_ID)
    private String mShareSiteWorkoutId;

    @DatabaseField(columnName = START_TIME)
    protected long mStartTimeMs;

    @DatabaseField(columnName = STATE)
    private String mState;

    @DatabaseField(columnName = WORKOUT_TOKEN)
    private String mWorkoutToken;

    @DatabaseField(columnName = UPLOAD_ERROR_TYPE)
    private int mUploadErrorType;


    @Override
    public String getToken() {
        // Returns null for every row. The workout token column is exposed separately through
        // getWorkoutToken.
        return null;
    }

    public int getBShareSiteId() {
        return mShareSiteId;
    }

    public void setBShareSiteId(int bShareSiteId) {
        mShareSiteId = bShareSiteId;
    }

    @NonNull
    public String getShareSiteWorkoutId() {
        // A null column comes back as an empty string, so callers can rely on the NonNull
        // contract.
        return mShareSiteWorkoutId != null ? mShareSiteWorkoutId : "";
    }

    public void setShareSiteWorkoutId(String shareSiteWorkoutId) {
        mShareSiteWorkoutId = shareSiteWorkoutId;
    }

    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        mStartTimeMs = startTimeMs;
    }

    @NonNull
    public String getState() {
        return mState != null ? mState : "";
    }

    @SuppressWarnings("WeakerAccess")
    public void setState(@NonNull String state) {
        mState = state;
    }

    public int getSummaryCloudId() {
        return mSummaryCloudId;
    }


    public int getUploadErrorType() {
        return mUploadErrorType;
    }

    public void setUploadErrorType(int uploadErrorType) {
        mUploadErrorType = uploadErrorType;
    }

    public String getWorkoutToken() {
        return mWorkoutToken;
    }

    public void setWorkoutToken(String token) {
        mWorkoutToken = token;
    }

    public void setCloudSummaryId(int summaryCloudId) {
        mSummaryCloudId = summaryCloudId;
    }

    @Override
    public String toString() {
        // id and mObjectCloudId come from the base class. Start time and upload error type are
        // left out of this text.
        return "CloudWorkoutUploadDao[id=" + id + ":" + mObjectCloudId +
                " userClId=" + mUserCloudId +
                " mSummaryCloudId=" + mSummaryCloudId +
                " mShareSiteId=" + mShareSiteId +
                " mShareSiteWorkoutId=" + mShareSiteWorkoutId +
                " mState=" + mState +
                " mWorkoutToken=" + mWorkoutToken +
                "]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Copies only server-side fields. mWorkoutToken and mUploadErrorType are not touched, so a
     * refreshed row keeps its local token and error type.
     */
    public void updateFrom(@NonNull CloudWorkoutUpload cloudWorkoutUpload) {
        setObjectCloudId(cloudWorkoutUpload.getObjectCloudId());
        mUserCloudId = cloudWorkoutUpload.getUserCloudId();
        mSummaryCloudId = cloudWorkoutUpload.getCloudSummaryId();
        mState = cloudWorkoutUpload.getState();
        mShareSiteId = cloudWorkoutUpload.getBShareSiteId();
        mShareSiteWorkoutId = cloudWorkoutUpload.getShareSiteWorkoutId();
        mStartTimeMs = cloudWorkoutUpload.getStartTimeMs();
    }

    @Override
    protected void onChanged(@NonNull String op) {
        // Fires for every op value and carries the token and summary id, not the row id. Receivers
        // therefore identify the workout by those two keys.
        Listener.notifyUploadChanged(StdDatabaseManager.db().getContext(), mWorkoutToken, mSummaryCloudId);
    }

    @NonNull
    public static CloudWorkoutUploadDao create(@Nullable CloudId cloudId) {
        // Only the user cloud id is set. The other columns keep Java defaults, such as 0 for the
        // summary id, which NO_SUMMARY_ID matches.
        CloudWorkoutUploadDao cloudWorkoutUploadDao = new CloudWorkoutUploadDao();
        cloudWorkoutUploadDao.mUserCloudId = cloudId.getUserCloudId();
        return cloudWorkoutUploadDao;
    }

    @NonNull
    public static CloudWorkoutUploadDao create(int cloudUserId,
                                               int summaryCloudId,
                                               @NonNull String state,
                                               int shareSiteId,
                                               @NonNull String shareSiteWorkoutId,
                                               long startTimeMs, @NonNull StdWorkoutId workoutId) {
        CloudWorkoutUploadDao cloudWorkoutUploadDao = new CloudWorkoutUploadDao();
        cloudWorkoutUploadDao.mUserCloudId = cloudUserId;
        cloudWorkoutUploadDao.mSummaryCloudId = summaryCloudId;
        cloudWorkoutUploadDao.mState = state;
        cloudWorkoutUploadDao.mShareSiteId = shareSiteId;
        cloudWorkoutUploadDao.mShareSiteWorkoutId = shareSiteWorkoutId;
        cloudWorkoutUploadDao.mStartTimeMs = startTimeMs;
        // The token is taken from the StdWorkoutId, which links this row to the local workout
        // before a summary cloud id is known.
        cloudWorkoutUploadDao.mWorkoutToken  = workoutId.getCloudWorkoutToken();
        return cloudWorkoutUploadDao;
    }

    @Nullable
    public static CloudWorkoutUploadDao query(int dbId) {
        // Database reads here must run on a worker thread; ThreadChecker asserts this.
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().queryDbId(CloudWorkoutUploadDao.class, dbId);
    }


    @Nullable
    public static List<CloudWorkoutUploadDao> querySummaryCloudId(int summaryCloudId, boolean fetchAll) {
        ThreadChecker.assertWorker();
        // A non-positive id is rejected with an error log and null, without touching the database.
        if (summaryCloudId <= 0) {
            Log.e(TAG, "query invalid summaryCloudId", summaryCloudId);
            return null;
        }
        final ColVal summaryCid = new ColVal(SUMMARY_CLOUD_ID, summaryCloudId);
        final ColVal state = fetchAll ? null : UPLOADED;
        return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, summaryCid, state);
    }


    @Nullable
    public static List<CloudWorkoutUploadDao> queryAll(int summaryCloudId, @Nullable String workoutToken, boolean fetchAll) {
        final ColVal state = fetchAll ? null : UPLOADED;
        List<CloudWorkoutUploadDao> uploads = null;
        if (summaryCloudId > 0) {
            final ColVal summaryCid = new ColVal(SUMMARY_CLOUD_ID, summaryCloudId);
            uploads = StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, summaryCid, state);
        }
        if ((uploads == null) && (workoutToken != null)) {
            final ColVal wt = new ColVal(WORKOUT_TOKEN, workoutToken);
            uploads = StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, wt, state);
        }
        return uploads;
    }

    @Nullable
    public static List<CloudWorkoutUploadDao> queryAll(@NonNull CloudId cloudId, long udpatedAfterMs) {
        ThreadChecker.assertWorker();
        final ColVal userCloudId = QUERY_USER_CLOUD_ID(cloudId);
        final ColVal updatedAfterMs = QUERY_UPDATED_AFTER_MS(udpatedAfterMs);
        // Combines three filters: rows for this user, changed after the given time, and in the
        // UPLOADED state.
        return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, userCloudId, updatedAfterMs, UPLOADED);
    }

    @SuppressWarnings("unused")
    public static void queryAll(@NonNull CloudWorkoutUploadDaosCallback callback) {
        // Runs asynchronously and returns every row whose userCloudId is at least 1, in any state.
        final ColVal userCloudId = new ColVal("userCloudId", 1, ColVal.ColValCompareType.ge);
        StdDatabaseManager.get().query(CloudWorkoutUploadDao.class, TAG, callback, null, userCloudId);
    }


    @Nullable
    public static CloudWorkoutUploadDao queryCloudId(int workoutUploadCloudId, boolean fetchAll) {
        ThreadChecker.assertWorker();
        if (workoutUploadCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid workoutUploadCloudId", workoutUploadCloudId);
            return null;
        }
        final ColVal objectCloudId = QUERY_OBJECT_CLOUD_ID(workoutUploadCloudId);
        final ColVal state = fetchAll ? null : UPLOADED;
        // Returns only the first matching row. Non-positive ids log an error and return null.
        return StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, objectCloudId, state);
    }

    @Nullable
    public static List<CloudWorkoutUploadDao> queryNoSummaryCloudId(@NonNull CloudId cloudId) {
        ThreadChecker.assertWorker();
        final ColVal userCloudId = QUERY_USER_CLOUD_ID(cloudId);
        return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, userCloudId, NO_SUMMARY_ID, UPLOADED);
    }

    public static void queryOrphaned(@NonNull CloudWorkoutUploadDaosCallback callback) {
        // Orphaned rows are UPLOADED rows with userCloudId 0; results arrive through the callback.
        final ColVal userCloudId = new ColVal("userCloudId", 0);
        StdDatabaseManager.get().query(CloudWorkoutUploadDao.class, TAG, callback, null, userCloudId, UPLOADED);
    }

    @Nullable
    public static CloudWorkoutUploadDao queryShareSiteId(int summaryCloudId, @Nullable String workoutToken, @NonNull ShareSiteType shareSiteType) {
        // The ShareSiteType is mapped through sst2bsst to the numeric code stored in
        // share_site_id. This lookup applies no state filter, and like queryAll it falls back to
        // the token only when the summary-id lookup gives null.
        final int siteTypeCode = shareSiteType.sst2bsst().getCode();
        CloudWorkoutUploadDao cloudWorkoutUploadDao = null;
        final ColVal siteTypeStr = new ColVal(CloudWorkoutUploadDao.SHARE_SITE_ID, (int)siteTypeCode);
        if (summaryCloudId > 0) {
            final ColVal summaryCid = new ColVal(SUMMARY_CLOUD_ID, summaryCloudId);
            cloudWorkoutUploadDao = StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, summaryCid, siteTypeStr);
        }
        if ((cloudWorkoutUploadDao == null) && (workoutToken != null)) {
            final ColVal wt = new ColVal(WORKOUT_TOKEN, workoutToken);
            cloudWorkoutUploadDao = StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, wt, siteTypeStr);
        }
        return cloudWorkoutUploadDao;
    }

    /**
     * Receives UPLOAD_CHANGED local broadcasts; subclasses override onUploadChanged to react.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "CloudWorkoutUploadDao.";

        private static final String UPLOAD_CHANGED = PREFIX + "UPLOAD_CHANGED";

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(UPLOAD_CHANGED);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Extras are read before the action is checked. A missing summary id becomes 0 and a
            // missing token becomes null.
            String workoutToken = intent.getStringExtra("cloudWorkoutToken");
            int summaryCloudId = intent.getIntExtra("cloudSummaryId", 0);
            switch (action) {
                case UPLOAD_CHANGED:
                    onUploadChanged(workoutToken, summaryCloudId);
                    break;
            }
        }

        protected void onUploadChanged(String workoutToken, int summaryCloudId) {
        }

        /**
         * Called from onChanged. The extra keys must match the ones onReceive reads.
         */
        private static void notifyUploadChanged(@NonNull Context context, String workoutToken, int summaryCloudId) {
            final Intent intent = new Intent(UPLOAD_CHANGED);
            intent.putExtra("cloudWorkoutToken", workoutToken);
            intent.putExtra("cloudSummaryId", summaryCloudId);
            sendLocalBroadcast(context, intent);
        }
    }
}
