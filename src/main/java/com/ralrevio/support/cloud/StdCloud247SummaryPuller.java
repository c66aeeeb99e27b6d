/*
 * Keeps the local 24/7 day summaries in step with the cloud. Each sync fetches the last seven days
 * of official summaries and writes them to Cloud247DaySummaryDao rows. If nothing is fetched,
 * because no user is signed in or the fetch is empty, a provisional summary for today is built
 * locally instead. The poll interval held in MustLock adapts: a detected change resets it to one
 * hour, no change doubles it up to one hour, and syncSoonWithEaseBackRetry drops it to ten
 * seconds. onPollBg schedules a sync once the last sync time plus that interval has passed.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.cruxjni.crux._247.Crux247Utils;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.util.Std247Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class StdCloud247SummaryPuller extends StdCloudSyncManager {

    private static final String TAG = "StdCloud247SummaryPuller";

    private static final long _1HR_AS_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * Guards syncPeriodMs, which onPollBg, syncSoonWithEaseBackRetry and the pull path read and
     * write inside synchronized blocks.
     */
    private final MustLock mustLock = new MustLock();

    private static StdCloud247SummaryPuller sInstance;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public StdCloud247SummaryPuller(@NonNull Context context) {
        super(context, TAG);
    }

    /**
     * Requests a sync, then shortens the period to 10 s. Successive no-change pulls then double
     * it: 10, 20, 40 and so on up to 2560 s, after which the next doubling to 5120 s is capped at
     * 3600 s.
     */
    public void syncSoonWithEaseBackRetry(@NonNull String reason) {
        Log.d(TAG, "syncSoonWithEaseBackRetry reason=" + reason);
        syncSoon("syncSoonWithEaseBackRetry-" + reason);
        synchronized (mustLock) {
            mustLock.syncPeriodMs = TimeUnit.SECONDS.toMillis(10);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // StdCloudSyncManager Overrides
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPollBg(long tickNum) {
        super.onPollBg(tickNum);
        // Checks only every tenth tick, and skips when a sync is already scheduled or running.
        if ((tickNum % 10 == 0) && !isSyncScheduled() && !isSyncing()) {
            synchronized (mustLock) {
                // Example: last sync at 1,000,000 ms, period 3,600,000 and now 4,700,000 give
                // timeTillNextSyncMs = -100,000, so a sync is requested with no delay.
                long alertTimeMs = getLastSyncTimeMs(CloudId.getCurrent()) + mustLock.syncPeriodMs;
                long nowMs = TimeInstant.nowMs();
                long timeTillNextSyncMs = alertTimeMs - nowMs;
    
                TimePeriod timeTillNextSync = TimePeriod.fromMs(timeTillNextSyncMs);
                TimePeriod syncPeriod = TimePeriod.fromMs(mustLock.syncPeriodMs);
    
                if (timeTillNextSyncMs > 0) {
                    Log.v(TAG, "onPollBg timeTillNextSync=" + timeTillNextSync, "syncPeriod=" + syncPeriod);
                } else {
                    Log.v(TAG, "onPollBg timeout reached", syncPeriod);
                    syncSoon("onPollBg " + syncPeriod, 0);
                }
            }
        }
    }

    @Nullable
    @Override
    protected Object onSync(@NonNull String reason) {
        Log.v(TAG, "onSync", reason);

        // The provisional summary is built only when the pull returns false. A successful pull
        // never creates one.
        boolean pullOfficialDaySummariesFromCloudOK = pullOfficialDaySummariesFromCloud();

        if (pullOfficialDaySummariesFromCloudOK) {
            Log.v(TAG, "onSync pullOfficialDaySummariesFromCloud OK");
        } else {
            Log.v(TAG, "onSync pullOfficialDaySummariesFromCloud FAILED, create provisional");
            createProvisionalDaySummary();
        }

        return null;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Impl
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void createProvisionalDaySummary() {
        // Builds today's summary from local data and stores it in the row for today's day code,
        // creating that row if none exists.
        long utms = TimePeriod.upTimeMs();
        Log.v(TAG, "createProvisionalDaySummary");

        int dayCode = Crux247Utils.getDayCodeNow();
        CloudId currentCloudId = CloudId.getCurrent();
        Crux247DaySummary crux247DaySummary = Std247Utils.createProvisionalDaySummary(dayCode, currentCloudId, -1);

        if (crux247DaySummary == null) {
            Log.d(TAG, "createProvisionalDaySummary no daySummary created");
            return;
        }

        Cloud247DaySummaryDao cloudDaySummaryDao = Cloud247DaySummaryDao.queryDayCode(dayCode, currentCloudId);
        if (cloudDaySummaryDao == null) {
            cloudDaySummaryDao = new Cloud247DaySummaryDao(dayCode);
        }
        // Without a signed-in user the row is written with user cloud id 0.
        int uCid = (currentCloudId != null) ? currentCloudId.getUserCloudId() : 0;
        cloudDaySummaryDao.updateFrom(crux247DaySummary, -1, uCid);
        cloudDaySummaryDao.commit(-1, TAG);

        Log.v(TAG, "createProvisionalDaySummary took", TimePeriod.upTimeElapsedMs(utms), "ms");
    }

    private boolean pullOfficialDaySummariesFromCloud() {
        Log.v(TAG, "pullOfficialDaySummariesFromCloud");

        // Returns false in two cases, no signed-in user or an empty fetch, and both send onSync to
        // the provisional path.
        CloudId currentCloudId = CloudId.getCurrent();
        if (currentCloudId == null) {
            Log.v(TAG, "pullOfficialDaySummariesFromCloud no cloudId");
            return false;
        }

        boolean officialSummaryChanged = false;

        TimeInstant nowInstant = TimeInstant.now();
        long nowMs = nowInstant.asMs();

        // Fetches only summaries from the last seven days.
        long n7days = nowInstant.subtract(TimePeriod.fromDays(7.0)).asMs();
        List<Cloud247DaySummary> cloudDaySummaries = Cloud247DaySummary.fetchAll(currentCloudId, n7days);
        if (cloudDaySummaries.isEmpty()) {
            Log.v(TAG, "pullOfficialDaySummariesFromCloud failed to fetch any daySummaries from CLOUD");
            return false;
        }

        Log.v(TAG, "pullOfficialDaySummariesFromCloud", cloudDaySummaries.size(), "daySummaries");

        for (Cloud247DaySummary cloudDaySummary : cloudDaySummaries) {
            int cloudObjectId = cloudDaySummary.getObjectCloudId();
            int cloudUserId = cloudDaySummary.getUserCloudId();

            // Rows are matched by the summary's cloud object id, not its day code. A summary with
            // an unseen cloud id gets a new row even if a provisional row exists for that day.
            Cloud247DaySummaryDao cloudDaySummaryDao = Cloud247DaySummaryDao.queryCloudId(cloudObjectId);
            if (cloudDaySummaryDao == null) {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud creating dao for", cloudDaySummary);
                cloudDaySummaryDao = new Cloud247DaySummaryDao(cloudDaySummary.getDayCode());
            } else {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud updating dao for", cloudDaySummary);
            }

            // Day seconds are rounded down to 10 before and after the update, so small changes are
            // ignored. 3601 to 3609 gives 3600 both times and is not a change, while 3609 to 3611
            // gives 3600 and 3610 and is.
            int daySeconds = NumberUtils.roundDownTo(cloudDaySummaryDao.getDaySeconds(), 10);

            cloudDaySummaryDao.updateFrom(cloudDaySummary, cloudObjectId, cloudUserId);
            cloudDaySummaryDao.commit(nowMs, TAG);

            int daySecondsPost = NumberUtils.roundDownTo(cloudDaySummaryDao.getDaySeconds(), 10);

            if (daySeconds != daySecondsPost) {
                Log.v(TAG, "pullOfficialDaySummariesFromCloud change detected", cloudDaySummaryDao, "daySecondsPre=", daySeconds);
                officialSummaryChanged = true;
            }
        }

        // Only a successful pull records the sync time. After a failed pull, onPollBg keeps
        // measuring from the last successful sync.
        setLastSyncTimeMs(currentCloudId, nowMs);

        synchronized (mustLock) {
            if (officialSummaryChanged) {
                Log.d(TAG, "pullOfficialDaySummariesFromCloud changed, go back to 1h polling");
                mustLock.syncPeriodMs = _1HR_AS_MS;
            } else {
                // With no change the period doubles but never exceeds one hour; for example 40 s
                // becomes 80 s, and 3600 s stays 3600 s.
                mustLock.syncPeriodMs = Math.min(_1HR_AS_MS, mustLock.syncPeriodMs * 2);
                Log.d(TAG, "pullOfficialDaySummariesFromCloud no change, check again in", TimePeriod.fromMs(mustLock.syncPeriodMs));
            }
        }

        return true;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Manager
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static StdCloud247SummaryPuller get() {
        // Looks up the manager from StdApp on the first call and caches it for later calls.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloud247SummaryPuller.class);
        }

        return sInstance;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sync period state, guarded by its own lock
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static class MustLock {
        /**
         * The period starts at one hour until a pull or syncSoonWithEaseBackRetry changes it.
         */
        long syncPeriodMs = _1HR_AS_MS;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract TAG impl
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }
}
