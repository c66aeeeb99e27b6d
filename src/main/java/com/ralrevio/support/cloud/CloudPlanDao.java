/*
 * Persists training-plan metadata as ORMLite rows identified by provider type plus provider id,
 * with a derived "type:id" token used for lookups and change broadcasts. Fields are copied both
 * ways with CruxBoltPlan, and createCruxPlan loads the plan body from a file that StdFileManager
 * locates. Deletion is soft: delete only sets a flag, and onChanged removes the plan file for
 * flagged rows and then broadcasts PLAN_CHANGED through Listener. Synchronous queries assert a
 * worker thread and use db(), while asynchronous ones go through StdDatabaseManager.get() and
 * report to callbacks. Several filters leave out deleted rows or rows of plan type 2.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.File;
import java.util.List;

@DatabaseTable(tableName = "CloudPlanDao")
public class CloudPlanDao extends CloudDao {

    private static final String TAG = "CloudPlanDao";

    /**
     * The flag is stored as an int, 0 or 1, rather than a boolean, and QUERY_NOT_DELETED compares
     * it with 0.
     */
    protected static final String KEY_IS_DELETED = "isDeleted";

    public static final String KEY_SCHEDULED_START_TIME_MS = "scheduledStartTimeMs";
    public static final String KEY_PROVIDER_TYPE = "providerType";
    public static final String KEY_PROVIDER_ID = "providerId";

    private static final String KEY_PLAN_TOKEN = "planToken";
    private static final String KEY_PLAN_TYPE = "planType";

    private static final String KEY_WORKOUT_TYPE = "planWorkoutType";

    private static final StdDatabase.ColVal QUERY_NOT_DELETED = new ColVal(KEY_IS_DELETED, 0);


    /**
     * Uses a not-equal comparison, so it keeps every plan type except 2. It is applied to the UI
     * list, to the scheduled range, and to updated-after queries when includeAlerts is false.
     */
    private static final StdDatabase.ColVal QUERY_NOT_CUSTOM_ALERT = new ColVal(KEY_PLAN_TYPE, 2, ColVal.ColValCompareType.ne);

    @DatabaseField(columnName = KEY_IS_DELETED)
    protected int mIsDeleted;
    @DatabaseField(columnName = KEY_PLAN_TOKEN)
    protected String mPlanToken;
    @DatabaseField(columnName = KEY_PLAN_TYPE)
    protected int mPlanType;
    @DatabaseField(columnName = KEY_PROVIDER_TYPE)
    protected int mProviderType;
    @DatabaseField(columnName = KEY_PROVIDER_ID)
    protected String mProviderId;
    @DatabaseField(columnName = "providerUpdateTimeMs")
    protected long mProviderUpdateTimeMs;
    @DatabaseField(columnName = "scheduledStartTimeMs")
    protected long mScheduledStartTimeMs;
    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = KEY_WORKOUT_TYPE)
    protected int mPlanWorkoutType;


    public CloudPlanDao() {
    }

    /**
     * The token is derived from the provider fields: provider type 1 with id "abc" gives "1:abc".
     * The workout type starts at 7 until setPlanWorkoutType or updateFrom changes it.
     */
    public CloudPlanDao(int planType, CruxPlanId cruxPlanId) {
        mPlanType = planType;
        mProviderType = cruxPlanId.getCruxPlanProviderType();
        mProviderId = cruxPlanId.getProviderId();
        mPlanToken = mProviderType + ":" + mProviderId;
        mPlanWorkoutType = 7;
    }

    /**
     * Gives plan type 0.
     */
    public CloudPlanDao(CruxPlanId cruxPlanId) {
        this(0, cruxPlanId);
    }

    /**
     * @return the loaded CruxPlan, or null if there is no plan file
     */
    public CruxPlan createCruxPlan() {
        // Returns null when StdFileManager finds no file. Otherwise load runs before returning, so
        // the file is read on the calling thread.
        CruxPlanId cruxPlanId = getCruxPlanId();

        File planFile = StdFileManager.get().getPlanFile(cruxPlanId);

        if (planFile == null) {
            Log.e(TAG, "getCruxPlan no planFile", cruxPlanId);
            return null;
        }

        CruxPlan cruxPlan = new CruxPlan(cruxPlanId, planFile);
        cruxPlan.load();

        return cruxPlan;
    }

    /**
     * Copies every persisted field except the token, which CruxBoltPlan receives only through the
     * plan type and CruxPlanId passed to its constructor.
     */
    public CruxBoltPlan createCruxBoltPlan() {
        CruxBoltPlan cruxBoltPlan = new CruxBoltPlan(getPlanType(), getCruxPlanId());
        cruxBoltPlan.setIsDeleted(isDeleted());
        cruxBoltPlan.setName(getName());
        cruxBoltPlan.setProviderUpdateTimeMs(getProviderUpdateTimeMs());
        cruxBoltPlan.setScheduledStartTimeMs(getScheduledStartTimeMs());
        cruxBoltPlan.setUpdateTimeMs(getUpdateTimeMs());
        cruxBoltPlan.setPlanWorkoutType(getPlanWorkoutType());
        return cruxBoltPlan;
    }

    /**
     * Soft delete: the row is kept and only flagged. The plan file is removed in onChanged, and
     * the change takes effect only once the row is saved by the caller.
     */
    public void delete() {
        mIsDeleted = 1;
    }

    public CruxPlanId getCruxPlanId() {
        return new CruxPlanId(getProviderType(), getProviderId());
    }

    /**
     * Falls back to the provider id, which is itself "" when null, so the name is never null.
     */
    public String getName() {
        return mName == null ? getProviderId() : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * @return e.g. "1:name-from-plan" a CruxPlanProviderType, colon (:), providerId
     */
    public String getPlanToken() {
        // A row built with the no-argument constructor has no token until updateFrom sets one, and
        // that case reads as "".
        return mPlanToken == null ? "" : mPlanToken;
    }

    public int getPlanWorkoutType() {
        return mPlanWorkoutType;
    }

    public void setPlanType(int planType) {
        mPlanType = planType;
    }

    public void setPlanWorkoutType(int planWorkoutType) {
        this.mPlanWorkoutType = planWorkoutType;
    }

    public String getProviderId() {
        return mProviderId == null ? "" : mProviderId;
    }

    public int getPlanType() {
        return mPlanType;
    }

    public int getProviderType() {
        return mProviderType;
    }

    public long getProviderUpdateTimeMs() {
        return mProviderUpdateTimeMs;
    }

    public void setProviderUpdateTimeMs(long providerUpdateTimeMs) {
        this.mProviderUpdateTimeMs = providerUpdateTimeMs;
    }

    public long getScheduledStartTimeMs() {
        return mScheduledStartTimeMs;
    }

    public void setScheduledStartTimeMs(long scheduledStartTimeMs) {
        mScheduledStartTimeMs = scheduledStartTimeMs;
    }

    @Override
    public String getToken() {
        return getPlanToken();
    }

    public boolean isDeleted() {
        return mIsDeleted != 0;
    }

    public void setDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CloudPlanDao [" + CruxPlanProviderType.toString(mProviderType) + ":" + mProviderId + " " + getUpdateTimeMs() + "]";
    }

    /**
     * Overwrites every persisted field. The token is taken as given rather than rebuilt from
     * provider type and id, so it matches them only if the bolt plan's values match.
     */
    public void updateFrom(CruxBoltPlan cruxBoltPlan) {
        mIsDeleted = (cruxBoltPlan.isDeleted() ? 1 : 0);
        mName = cruxBoltPlan.getName();
        mPlanToken = cruxBoltPlan.getToken();
        mProviderId = cruxBoltPlan.getProviderId();
        mPlanType = cruxBoltPlan.getPlanType();
        mProviderType = cruxBoltPlan.getProviderType();
        mProviderUpdateTimeMs = cruxBoltPlan.getProviderUpdateTimeMs();
        mScheduledStartTimeMs = cruxBoltPlan.getScheduledStartTimeMs();
        mPlanWorkoutType = cruxBoltPlan.getPlanWorkoutType();
    }

    @Override
    protected void onChanged(String intentTag) {
        // The file is removed only for soft-deleted rows and only if it exists as a regular file,
        // and the result is logged. The broadcast below is sent whether or not the plan is
        // deleted.
        if (isDeleted()) {
            File planFile = StdFileManager.get().getPlanFile(getCruxPlanId());
            if ((planFile != null) && planFile.isFile()) {
                boolean success = planFile.delete();
                Log.ve(TAG, success, "onChanged delete file for soft-deleted plan", ToString.ok(success), planFile);
            }
        }
        // The token and intentTag travel as extras, so receivers can tell which plan changed and
        // what caused the change.
        Listener.notifyPlanChanged(StdDatabaseManager.db().getContext(), getPlanToken(), intentTag);
    }

    //
    // CloudPlanDao Static helper methods
    //

    /**
     * NB must call on worker thread
     *
     * @return CloudPlanDao null if not found
     */
    public static CloudPlanDao /* executeSync */ query(CruxPlanId cruxPlanId) {
        // Both provider type and provider id must match. Deleted rows are not filtered out, so a
        // soft-deleted plan can still be returned.
        ThreadChecker.assertWorker();

        ColVal providerTypeMatches = new ColVal(KEY_PROVIDER_TYPE, cruxPlanId.getCruxPlanProviderType());
        ColVal providerIdMatches = new ColVal(KEY_PROVIDER_ID, cruxPlanId.getProviderId());
        return StdDatabaseManager.db().queryForFirst(CloudPlanDao.class, null, providerTypeMatches, providerIdMatches);
    }

    /**
     * Asynchronously query for a CloudPlanDao with matching provider type and provider id.
     *
     * @param callback   CloudPlanDaoCallback called with result
     */
    public static void query(CruxPlanId cruxPlanId, CloudPlanDaoCallback callback) {
        // Asynchronous form with no thread assertion; the first match or null reaches the
        // callback.
        ColVal providerTypeMatches = new ColVal(KEY_PROVIDER_TYPE, cruxPlanId.getCruxPlanProviderType());
        ColVal providerIdMatches = new ColVal(KEY_PROVIDER_ID, cruxPlanId.getProviderId());
        StdDatabaseManager.get().queryForFirst(CloudPlanDao.class, TAG, callback, null, providerTypeMatches, providerIdMatches);
    }

    public static void queryCruxPlan(CruxPlanId cruxPlanId, CruxPlanCallback callback) {

        // onPreComplete builds the plan once and caches it in the anonymous callback, so
        // onComplete passes on the same instance without reading the file again. A missing row or
        // file gives null to both stages.
        query(cruxPlanId, new CloudPlanDaoCallback() {

            CruxPlan cruxPlan;

            @Override
            public void onPreComplete(CloudPlanDao result) {
                if (result != null) {
                    cruxPlan = result.createCruxPlan();
                }
                callback.onPreComplete(cruxPlan);
            }

            @Override
            public void onComplete(CloudPlanDao result) {
                callback.onComplete(cruxPlan);
            }
        });

    }

    public static void queryForPlansUIList(CloudPlanDaosCallback callback) {
        // Leaves out deleted rows and plan type 2.
        StdDatabaseManager.get().query(CloudPlanDao.class, TAG, callback, null, QUERY_NOT_DELETED, QUERY_NOT_CUSTOM_ALERT);
    }

    public static List<CloudPlanDao> queryAll() {
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().queryAll(CloudPlanDao.class);
    }

    /**
     * No deleted or plan-type filter, so soft deletions are included in the changes returned after
     * syncTimeMs.
     */
    public static void queryAllUpdatedAfter(long syncTimeMs, CloudPlanDaosCallback callback) {
        ColVal updatedAfterMs = QUERY_UPDATED_AFTER_MS(syncTimeMs);
        StdDatabaseManager.get().query(CloudPlanDao.class, TAG, callback, null, updatedAfterMs);
    }

    /**
     * With includeAlerts false, rows of plan type 2 are dropped, but deleted rows are still
     * returned.
     */
    public static void queryAllUpdatedAfter(long syncTimeMs, boolean includeAlerts, CloudPlanDaosCallback callback) {
        if (includeAlerts) {
            queryAllUpdatedAfter(syncTimeMs, callback);
        } else {
            ColVal updatedAfterMs = QUERY_UPDATED_AFTER_MS(syncTimeMs);
            StdDatabaseManager.get().query(CloudPlanDao.class, TAG, callback, null, updatedAfterMs, QUERY_NOT_CUSTOM_ALERT);
        }
    }


    /**
     * Leaves out deleted rows, unlike queryAllForType.
     */
    public static List<CloudPlanDao> queryAllByProviderType(int providerType) {
        ThreadChecker.assertWorker();

        ColVal colVal = new ColVal(KEY_PROVIDER_TYPE, providerType);
        return StdDatabaseManager.db().query(CloudPlanDao.class, null, colVal, QUERY_NOT_DELETED);
    }

    /**
     * NB completion result is null if no plan for plan token.
     */
    public static void queryForToken(String planToken, CloudPlanDaoCallback callback) {
        // Matches the stored token exactly, so a row whose token column is null never matches,
        // even though getPlanToken reports it as "".
        ColVal colVal = new ColVal(KEY_PLAN_TOKEN, planToken);
        StdDatabaseManager.get().queryForFirst(CloudPlanDao.class, TAG, callback, null, colVal);
    }


    public static CloudPlanDao queryForToken(String planToken) {
        ThreadChecker.assertWorker();

        ColVal colVal = new ColVal(KEY_PLAN_TOKEN, planToken);
        return StdDatabaseManager.db().queryForFirst(CloudPlanDao.class, null, colVal);
    }

    /**
     * Includes deleted rows.
     */
    public static List<CloudPlanDao> queryAllForType(int planType) {
        ThreadChecker.assertWorker();

        ColVal colVal = new ColVal(KEY_PLAN_TYPE, planType);
        return StdDatabaseManager.db().query(CloudPlanDao.class, null, colVal);
    }

    public static void queryAllForTypeAndWorkoutTypeGroup(int planType, int workoutTypeGroup,
                                                          CloudPlanDaosCallback callback) {
        // The workout type group is matched by equality against the stored planWorkoutType column.
        ColVal planTypeMatches = new ColVal(KEY_PLAN_TYPE, planType);
        ColVal workoutTypeMatches = new ColVal(KEY_WORKOUT_TYPE, workoutTypeGroup);
        StdDatabaseManager.get().query(CloudPlanDao.class, TAG, callback, null, planTypeMatches, workoutTypeMatches);
    }

    /**
     * Half-open range: with fromMs 1000 and toMs 2000, a start of 1000 is included and 2000 is
     * not. Deleted rows and plan type 2 are also excluded.
     */
    public static void queryScheduled(long fromMs, long toMs, CloudPlanDaosCallback callback) {
        ColVal scheduledTimeGe = new ColVal(KEY_SCHEDULED_START_TIME_MS, fromMs, ColVal.ColValCompareType.ge);
        ColVal scheduledTimeLt = new ColVal(KEY_SCHEDULED_START_TIME_MS, toMs, ColVal.ColValCompareType.lt);
        StdDatabaseManager.get().query(CloudPlanDao.class, TAG, callback, null, scheduledTimeGe, scheduledTimeLt, QUERY_NOT_CUSTOM_ALERT, QUERY_NOT_DELETED);
    }

    /**
     * Empty subclasses fix the result type, so the callback signatures here stay short.
     */
    public static class CruxPlanCallback extends StdDatabaseManager.StdDatabaseResultCallback<CruxPlan> {

    }


    public static class CloudPlanDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudPlanDao> {

    }

    public static class CloudPlanDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudPlanDao> {

    }

    //
    // Listener
    //

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "CloudPlanDao.";

        private static final String PLAN_CHANGED = PREFIX + "PLAN_CHANGED";

        /**
         * Private, so onChanged is the only sender. The "planToken" and "intentTag" extras it sets
         * are the keys onReceive reads back.
         */
        private static void notifyPlanChanged(Context ctx, String planToken, String intentTag) {
            Intent intent = new Intent(PLAN_CHANGED);
            intent.putExtra("planToken", planToken);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(ctx, intent);
        }

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(PLAN_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Only PLAN_CHANGED carrying a token reaches onPlanChanged and returns. A missing
            // token, or any other action, falls through to the failure log below. intentTag may be
            // null.
            switch (action) {
                case PLAN_CHANGED:
                    String planToken = intent.getStringExtra("planToken");
                    String intentTag = intent.getStringExtra("intentTag");
                    if (planToken != null) {
                        onPlanChanged(planToken, intentTag);
                        return;
                    } else {
                        Log.e(TAG, "onReceive no planToken");
                    }
            }
            Log.e(TAG, "onReceive", action, "FAILED");
        }

        /**
         * Default no-op; subclasses override it to react to a plan change.
         */
        protected void onPlanChanged(String planToken, String intentTag) {
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
