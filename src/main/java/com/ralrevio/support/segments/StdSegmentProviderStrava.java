/*
 * Keeps the local segment database in step with the Strava segments the user has starred, and
 * wipes local Strava data when access is lost. sync checks authorization, the network and the
 * athlete's premium or summit status, then fetchAllSegmentData pages through the starred segments
 * 10 at a time and writes one StdSegmentDao for each usable ride segment. A timestamp in prefs
 * decides whether live segment data must be downloaded again rather than loaded from the stored
 * copy. After a successful fetch, deleteStdSegmentDaos removes Strava DAOs updated before the sync
 * began, together with their live segment files. Both sync and deleteAllLocal assert that they run
 * on a worker thread.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.share.StravaAthlete;
import com.ralrevio.support.share.StravaClient;
import com.ralrevio.support.share.StravaLiveSegment;
import com.ralrevio.support.share.StravaSegment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StdSegmentProviderStrava implements StdSegmentProvider {
    private static final String TAG = "StdSegmentProviderStrava";

    /**
     * Prefs key for the time in ms of the last sync whose forced live segment fetch succeeded;
     * when the key is absent, the next sync forces a fetch.
     */
    private static final String KEY_LAST_FORCE_FETCH_TIME = "lastForceFetchSyncTimeMs";

    private static final String TYPE_RIDE = "Ride";

    // ///////////////////////////////////////////////////////////////////////////
    // static
    // ///////////////////////////////////////////////////////////////////////////

    public static void forceFetchLiveSegmentsOnNextSync(@NonNull Context context) {
        Log.v(TAG, "forceFetchLiveSegmentsOnNextSync");
        // With the key gone, sync reads the default of -1 and forces a refetch of live segment
        // data.
        getPrefs(context).remove(KEY_LAST_FORCE_FETCH_TIME);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // instance
    // ///////////////////////////////////////////////////////////////////////////

    @NonNull
    private final Context mContext;

    @NonNull
    private final StravaClient mClient;

    @NonNull
    private final Prefs mPrefs;

    /**
     * Prefs are opened under TAG, the same store the static method clears, so a cleared key is
     * seen by any instance.
     */
    public StdSegmentProviderStrava(@NonNull Context context) {
        mContext = context;
        mClient = new StravaClient(context);
        mPrefs = getPrefs(context);
    }

    @Override
    public int deleteAllLocal(@NonNull Context context) {
        ThreadChecker.assertWorker();

        Log.i(TAG, "deleteAllLocal");
        File segmentsFolder = StravaLiveSegment.getStravaLiveSegmentsFolder();
        if (segmentsFolder != null) {
            Log.i(TAG, "deleteAllLocal deleting", segmentsFolder);
            int deleted = FileHelper.deleteFolder(segmentsFolder);
            Log.i(TAG, "deleteAllLocal", deleted, "segments deleted");
        }

        Log.i(TAG, "deleteAllLocal deleting daos");
        // A null time filter makes the query return all Strava DAOs regardless of when they were
        // updated.
        return deleteStdSegmentDaos(null);
    }

    @Override
    public StdSegmentProviderType getStdSegmentProviderType() {
        return StdSegmentProviderType.STRAVA;
    }

    @Override
    public boolean isAllowed() {
        // Access needs an authorized client and a cached athlete with premium or summit status;
        // with no cached athlete the answer is false.
        if (!isAuthenticated()) {
            return false;
        }

        StravaAthlete athlete = StravaAthlete.getCachedStravaAthlete(mContext);
        return athlete != null && (athlete.isPremium(false) || athlete.isSummit(false));
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean sync(@NonNull Context context) {
        ThreadChecker.assertWorker();

        // Captured before any fetching, so DAOs committed during this sync can be told apart from
        // older ones when stale DAOs are deleted at the end.
        TimeInstant now = TimeInstant.now();
        long startUpTime = TimePeriod.upTimeMs();

        Log.i(TAG, "sync");

        // Without authorization all local Strava segments and files are removed, so none remain
        // once access is gone.
        if (!isAuthenticated()) {
            Log.e(TAG, "sync not authenticated");
            deleteAllLocal(context);
            return false;
        }

        if (!NetworkChecker.isNetworkAvailable(mContext)) {
            Log.e(TAG, "sync no network");
            return false;
        }

        Log.i(TAG, "sync StravaAthlete.fetchSync...");
        // The returned athlete is only logged; isAllowed below reads the cached athlete instead.
        StravaAthlete athlete = StravaAthlete.fetchSync(mContext, 0L);
        Log.ve(TAG, athlete != null, "sync StravaAthlete.fetchSync", ToString.ok(athlete != null));

        if (!isAllowed()) {
            Log.e(TAG, "sync not allowed", athlete);
            deleteAllLocal(context);
            return false;
        }

        boolean forceFetchLiveSegments;
        long msSinceLastForceFetchLiveSegments;

        long nowMs = TimeInstant.nowMs();
        long lastForceFetchLiveSegmentsTimeMs = mPrefs.getLong(KEY_LAST_FORCE_FETCH_TIME, -1L);
        // Worked example: last forced fetch at 08:00, now 19:00 gives 11 h, so no force; now 21:00
        // gives 13 h, so force. A negative gap, such as after the clock moved back, also forces.
        if (lastForceFetchLiveSegmentsTimeMs < 0L) {
            Log.v(TAG, "sync no lastForceFetchLiveSegmentsTimeMs");
            forceFetchLiveSegments = true;
        } else {
            msSinceLastForceFetchLiveSegments = nowMs - lastForceFetchLiveSegmentsTimeMs;
            Log.v(TAG, "sync msSinceLastForceFetchLiveSegments=" + msSinceLastForceFetchLiveSegments);
            if (msSinceLastForceFetchLiveSegments < 0
                    || msSinceLastForceFetchLiveSegments > TimeUnit.HOURS.toMillis(12)) {
                forceFetchLiveSegments = true;
            } else {
                forceFetchLiveSegments = false;
            }
        }

        Log.i(TAG, "sync fetchAllSegmentData forceFetchLiveSegments=" + forceFetchLiveSegments, "...");
        boolean segmentDataFetched = fetchAllSegmentData(forceFetchLiveSegments);
        Log.ve(TAG, segmentDataFetched, "sync fetchAllSegmentData", ToString.ok(segmentDataFetched));

        // The time is stored only when a forced fetch succeeded, so a failed forced fetch is
        // forced again on the next sync.
        if (segmentDataFetched && forceFetchLiveSegments) {
            // Reset forceFetchLiveSegments
            mPrefs.putLong(KEY_LAST_FORCE_FETCH_TIME, nowMs);
        }

        if (!segmentDataFetched) {
            return false;
        }

        // Removes Strava DAOs the query reports as updated before this sync started, along with
        // their live segment files.
        deleteStdSegmentDaos(now);

        Log.i(TAG, "sync took", TimePeriod.upTimeElapsedMs(startUpTime), "ms");
        return true;
    }

    /**
     * Returns false only when a page of starred segments can't be fetched. Problems with a single
     * segment are logged and skipped, and DAOs committed from earlier pages stay committed even if
     * a later page fails.
     */
    private boolean fetchAllSegmentData(boolean forceFetchLiveSegments) {
        ThreadChecker.assertWorker();

        StdDatabase stdDatabase = StdDatabaseManager.db();
        boolean done = false;
        int page = 1;
        int downloadCount = 0;

        while (!done) {
            Log.v(TAG, "fetchAllSegmentData fetch starred segments...");
            List<StravaSegment> segments = mClient.fetchStarredSegments(page, 10);

            if (segments == null) {
                Log.e(TAG, "fetchAllSegmentData fetch starred segments FAILED");
                return false;
            }

            Log.v(TAG, "fetchAllSegmentData fetch starred segments OK", segments.size());

            int segmentCount = segments.size();
            // A short page ends the loop. Example: 23 starred segments give pages of 10, 10 and 3.
            // With exactly 20, a third request returns 0 and ends it.
            if (segmentCount < 10) {
                Log.i(TAG, "fetchAllSegmentData", segmentCount, "segments, last");
                done = true;
            } else {
                Log.i(TAG, "fetchAllSegmentData", segmentCount, "segments, more");
                page++;
            }

            for (int i = 0; i < segmentCount; i++) {
                StravaSegment stravaSegment = segments.get(i);
                Log.i(TAG, "fetchAllSegmentData processing segment", i, stravaSegment);

                String actTypeStr = stravaSegment.getActivityTypeStr();
                // Only segments of type Ride, in any letter case, are kept; a null type is
                // skipped.
                if (actTypeStr != null && actTypeStr.equalsIgnoreCase(TYPE_RIDE)) {
                    String stravaSegmentId = stravaSegment.getId();

                    Boolean isHazardous = stravaSegment.isHazardous();
                    // A null hazardous flag counts as not hazardous.
                    if (isHazardous != null && isHazardous) {
                        Log.w(TAG, "fetchAllSegmentData hazardous", stravaSegment);
                    } else {
                        // The force flag goes through to loadOrFetch; without it a stored copy of
                        // the live segment may be used.
                        StravaLiveSegment stravaLiveSegment = StravaLiveSegment.loadOrFetch(mContext, stravaSegmentId,
                                forceFetchLiveSegments);
                        if (stravaLiveSegment == null) {
                            Log.w(TAG, "fetchAllSegmentData fetch StravaLiveSegment failed", stravaSegment);
                        } else {
                            Log.v(TAG, "fetchAllSegmentData fetch KOM effort success");
                            stravaLiveSegment.decodeEffortData();

                            StdSegmentId stdSegmentId = stravaSegment.getSegmentId();

                            // Reusing an existing DAO makes repeated syncs update the same row
                            // instead of adding another.
                            StdSegmentDao stdSegmentDao = StdSegmentDao.query(stdDatabase, stdSegmentId);
                            if (stdSegmentDao != null) {
                                Log.v(TAG, "fetchAllSegmentData StdSegmentDao exists");
                            } else {
                                Log.v(TAG, "fetchAllSegmentData StdSegmentDao not found, creating");
                                stdSegmentDao = new StdSegmentDao(stdSegmentId);
                            }

                            stdSegmentDao.populate(stravaSegment, stravaLiveSegment);
                            stdSegmentDao.commit(stdDatabase);
                            downloadCount++;
                        }
                    }
                } else {
                    Log.w(TAG, "fetchAllSegmentData invalid type", actTypeStr, stravaSegment);
                }
            }
        }

        Log.i(TAG, "fetchAllSegmentData download count", downloadCount);
        return true;
    }

    /**
     * For each DAO it deletes the live segment data by provider id, then the database row.
     * Failures are logged and the loop continues, so the returned count is the number of DAOs
     * found, not the number deleted.
     */
    private static int deleteStdSegmentDaos(TimeInstant onlyUpdatedBefore) {
        StdDatabase stdDatabase = StdDatabaseManager.db();
        List<StdSegmentDao> stdSegmentDaos = StdSegmentDao.query(stdDatabase, StdSegmentProviderType.STRAVA,
                onlyUpdatedBefore);
        Log.i(TAG, "deleteStdSegmentDaos deleting", stdSegmentDaos.size());

        for (StdSegmentDao stdSegmentDao : stdSegmentDaos) {
            Log.i(TAG, "deleteStdSegmentDaos deleting", stdSegmentDao);
            boolean deletedStravaStream = StravaLiveSegment.delete(stdSegmentDao.getStdSegmentId().getProviderId());
            Log.ie(TAG, deletedStravaStream, "deleteStdSegmentDaos StravaStream.deleteStdSegmentDaos",
                    ToString.ok(deletedStravaStream));
            boolean deleteStdSegmentDao = stdDatabase.delete(stdSegmentDao);
            Log.ie(TAG, deleteStdSegmentDao, "deleteStdSegmentDaos dao", ToString.ok(deleteStdSegmentDao));
        }

        return stdSegmentDaos.size();
    }

    @Override
    public String toString() {
        return "StdSegmentProviderStrava []";
    }

    @NonNull
    private static Prefs getPrefs(@NonNull Context context) {
        // Creates a new Prefs wrapper on each call, always named by TAG.
        return new Prefs(context, TAG);
    }
}
