/*
 * Queues workouts for upload to authorized share sites and runs those uploads one at a time. Each
 * item is keyed by workout and site, held in a live map and mirrored as JSON in preferences so it
 * survives restarts. The live map is rebuilt from preferences at startup, when the network
 * connects, after a cloud workout sync and on a RETRY broadcast. Each item first runs background
 * checks (network, workout data, earlier uploads, cloud upload lock) on the database manager's
 * thread. It then either hands the workout to its share site or reports an error type. Every
 * outcome comes back through the UploadListener callbacks to onUploadFinished, which updates the
 * local and cloud upload records, broadcasts the result and starts the next item.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.analytics.StdAnalyticsEvent_WorkoutShares;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudWorkoutUpload;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.cloud.CloudWorkoutUploadLock;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSite.UploadErrorType;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the share sites' upload listener itself, so every queue item passes this manager to its
 * site and every result, success, failure or skip, ends up in the same onUploadFinished path.
 */
public class StdShareSiteUploadManager extends StdManager implements ShareSite.UploadListener {
    private static final String TAG = "StdShareSiteUploadManager";

    /**
     * Holds the map of pending items, the one running item and the persistent mirror in
     * preferences. liveQueue and currentItem sit in MustLock and are only read or written inside
     * synchronized(lock). Some preference writes happen outside that lock.
     */
    private class UploadQueue {
        class MustLock {
            /**
             * Maps toKey strings to items. Putting an item whose key already exists replaces it,
             * so a workout has at most one live entry per site.
             */
            final Map<String, UploadQueueItem> liveQueue = new HashMap<>();

            /**
             * The item whose checks or upload are in progress; while it is non-null no other item
             * may start. It also stays in liveQueue until onUploadFinished removes it by key.
             */
            UploadQueueItem currentItem = null;
        }

        final MustLock lock = new MustLock();
        /**
         * Keys are the same toKey strings and values are the items' JSON. Entries are written in
         * add and removed in onUploadFinished, unless the error type asks for the upload to be
         * kept.
         */
        final Prefs persistentQueue;

        UploadQueue(Context context) {
            persistentQueue = new Prefs(context, "ShareSiteUploadService-UploadQueue2");
        }

        /**
         * Stores the item in the live map first, broadcasts UPLOAD_QUEUED, then persists it. A
         * JSON failure is only logged, so the item still runs in this process but is gone after a
         * restart. Adding starts nothing; callers follow up with checkStartNextUpload.
         */
        void add(UploadQueueItem uploadQueueItem) {
            Log.i(TAG, "UploadQueue add", uploadQueueItem);

            String key = uploadQueueItem.getKey();

            synchronized (lock) {
                lock.liveQueue.put(key, uploadQueueItem);
            }

            Listener.notifyUploadQueued(getContext(), uploadQueueItem.getStdWorkoutId(), uploadQueueItem.getShareSiteType());

            if (uploadQueueItem.canQueue()) {
                try {
                    JSONObject json = uploadQueueItem.toJson();
                    String str = json.toString();
                    Log.i(TAG, "UploadQueue add json", str);
                    persistentQueue.putString(key, str);
                } catch (JSONException e) {
                    Log.e(TAG, "UploadQueue add JSONException", e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * @return true if a task is running
         */
        boolean checkStartNextUpload() {
            synchronized (lock) {
                if (lock.currentItem != null) {
                    Log.i(TAG, "checkStartNextUpload task already running");
                    return true;
                }

                int size = size();

                if (size > 0) {
                    Log.i(TAG, "checkStartNextUpload starting next task");
                    // Takes whichever value the HashMap iterator yields first, so items do not
                    // necessarily run in the order they were added. currentItem is set before the
                    // checks are posted, so later calls return early until onUploadFinished clears
                    // it.
                    lock.currentItem = lock.liveQueue.values().iterator().next();
                    lock.currentItem.checkStartUpload();
                    return true;
                } else {
                    Log.i(TAG, "checkStartNextUpload no more tasks");
                    return false;
                }
            }
        }

        boolean isEmpty() {
            synchronized (lock) {
                return lock.liveQueue.isEmpty();
            }
        }

        /**
         * Looks only at preferences. It therefore also reports items that ended with a kept error
         * type and are no longer in the live map.
         */
        boolean isPersistentQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
            synchronized (lock) {
                String key = toKey(shareSiteType, stdWorkoutId);
                return persistentQueue.contains(key);
            }
        }

        /**
         * Looks only at the live map, which includes the item currently running.
         */
        boolean isQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
            synchronized (lock) {
                String key = toKey(shareSiteType, stdWorkoutId);
                return lock.liveQueue.containsKey(key);
            }
        }

        /**
         * Always finishes currentItem; the workoutId argument is only logged.
         */
        void onUploadFinished(final String siteWorkoutId, final ShareSiteUploadError err, final StdWorkoutId workoutId) {
            Log.i(TAG, "onUploadFinished", siteWorkoutId, err, workoutId);

            // A null error means success. Otherwise the error's own type decides both the record
            // update and whether the persistent entry is kept.
            final ShareSite.UploadErrorType errorType = err == null ?
                    ShareSite.UploadErrorType.SUCCESS : err.getType();

            final boolean persistUpload = errorType.persistUpload();

            synchronized (lock) {
                if (lock.currentItem == null) {
                    Log.e(TAG, "onUploadFinished currentItem null");
                    return;
                }

                // These values are copied out while locked because the posted work runs later,
                // after currentItem has been cleared further down.
                final int cloudWorkoutUploadIdToDelete = lock.currentItem.cloudWorkoutUploadLockId;
                final StdWorkoutId stdWorkoutId = lock.currentItem.getStdWorkoutId();
                final ShareSiteType shareSiteType = lock.currentItem.shareSite.getShareSiteType();

                // The record update runs on the database manager's thread, and this method returns
                // without waiting for it.
                StdDatabaseManager.get().post(
                        new StdRunnable<Void>("StdShareSiteUploadManager-onUploadFinished_UpdateCloudUpload") {

                            @Override
                            protected Void onBackground() {
                                if (errorType == ShareSite.UploadErrorType.SKIP_UPLOAD) {
                                    // Skipped uploads leave the local record unchanged
                                    return null;
                                }

                                // The workout row supplies the cloud summary id and token that
                                // identify the upload record; without that row nothing is written.
                                StdPeriodDao workout = StdPeriodDao.queryWorkout(stdWorkoutId);

                                if (workout == null) {
                                    Log.e(TAG, "onUploadFinished onBackground no workout", stdWorkoutId);
                                    return null;
                                }

                                final CloudId cloudId = CloudId.getCurrent();
                                // Without a cloud login the record is stored with user cloud id 0
                                // and is never pushed to the cloud.
                                int userCloudId = (cloudId != null) ? cloudId.getUserCloudId() : 0;

                                // For example, any failure type yields NOT_UPLOADED here, but the
                                // guards below keep an already stored UPLOADED state and SUCCESS
                                // error code unchanged.
                                ShareSiteUploadState state = (errorType == ShareSite.UploadErrorType.SUCCESS) ?
                                        ShareSiteUploadState.UPLOADED : ShareSiteUploadState.NOT_UPLOADED;

                                // Reuses the record for this summary id, token and site when one
                                // exists and otherwise fills a new one, so repeated attempts
                                // update the same record.
                                CloudWorkoutUploadDao localUpload = CloudWorkoutUploadDao.queryShareSiteId(
                                        workout.getSummaryCloudId(),
                                        workout.getCloudWorkoutToken(),
                                        shareSiteType);

                                final CloudWorkoutUploadDao workoutUpload =
                                        localUpload == null ? new CloudWorkoutUploadDao() : localUpload;

                                workoutUpload.setBShareSiteId(shareSiteType.sst2bsst().getCode());
                                workoutUpload.setUserCloudId(userCloudId);
                                workoutUpload.setWorkoutToken(workout.getCloudWorkoutToken());
                                workoutUpload.setStartTimeMs(workout.getStartTimeMs());
                                workoutUpload.setCloudSummaryId(workout.getSummaryCloudId());

                                if (!workoutUpload.getState().equals(ShareSiteUploadState.UPLOADED.getKey())) { // Don't overwrite a successful upload
                                    workoutUpload.setState(state.getKey());
                                }

                                if (ShareSite.UploadErrorType.fromCode(workoutUpload.getUploadErrorType()) != ShareSite.UploadErrorType.SUCCESS) { // Don't overwrite a successful upload
                                    workoutUpload.setUploadErrorType(errorType.getCode());
                                }

                                // Failures always pass a null site id, so a site id stored by an
                                // earlier success is kept.
                                if (siteWorkoutId != null) {
                                    workoutUpload.setShareSiteWorkoutId(siteWorkoutId);
                                }

                                // Passes -1L as the update time for this local commit. The cloud
                                // push below merges the server copy and commits again with the
                                // server's update time.
                                workoutUpload.commit(-1L, TAG + "_onUploadFinished");

                                if (cloudId == null) {
                                    return null;
                                }

                                // Read here on the background thread and captured for the nested
                                // task.
                                final boolean workoutDeleted = workout.isDeleted();

                                // Posted as a second task from inside this one, so the cloud
                                // request is queued behind the local commit.
                                StdDatabaseManager.get().post(
                                        new StdRunnable<CloudWorkoutUpload>("StdShareSiteUploadManager-onUploadFinished_PushCloudUpload") {
                                            @Override
                                            protected CloudWorkoutUpload onBackground() {
                                                // On success the record is sent to the cloud unless
                                                // the workout was deleted. On any other result, a
                                                // lock granted in checkStartUpload is released using
                                                // the copied id, which is -1 when no lock was
                                                // granted.
                                                if (errorType == ShareSite.UploadErrorType.SUCCESS) {
                                                    if (workoutDeleted) {
                                                        return null;
                                                    } else {
                                                        return CloudWorkoutUpload.send(cloudId, workoutUpload);
                                                    }
                                                } else {
                                                    if (cloudWorkoutUploadIdToDelete >= 0) {
                                                        CloudWorkoutUploadLock.deleteSync(cloudId, cloudWorkoutUploadIdToDelete);
                                                    }
                                                    return null;
                                                }
                                            }

                                            @Override
                                            protected void onComplete(
                                                    CloudWorkoutUpload remoteWorkoutUpload) {
                                                // A null result is expected for failures and for
                                                // deleted workouts; it only signals a problem after
                                                // a successful upload of a workout that still
                                                // exists.
                                                if (remoteWorkoutUpload == null) {
                                                    if (errorType == ShareSite.UploadErrorType.SUCCESS && !workoutDeleted) {
                                                        Log.e(TAG, "onComplete no remoteWorkoutUpload FAILED");
                                                    }
                                                } else {
                                                    // Copies the server's values into the local record
                                                    // and commits it with the server's update time.
                                                    workoutUpload.updateFrom(remoteWorkoutUpload);
                                                    workoutUpload.commitAsync(remoteWorkoutUpload.getUpdateTimeMs(), "StdShareSiteUploadManager_onUploadFinished_PushCloudUpload");
                                                }
                                            }
                                        });
                                return null;
                            }
                        });

                // The entry is removed from preferences only when the error type does not ask to
                // keep it. Kept entries return through populateFromPrefs on the next start,
                // network connection, cloud sync or RETRY.
                if (!persistUpload) {
                    Log.ie(TAG, (errorType == ShareSite.UploadErrorType.SUCCESS), "UploadQueue onUploadFinished", errorType.toString(), "removing", lock.currentItem);
                    persistentQueue.remove(lock.currentItem.getKey());
                }

                // The live entry and currentItem are always cleared, so a kept upload waits for
                // the next reload instead of retrying at once.
                lock.liveQueue.remove(lock.currentItem.getKey());
                lock.currentItem = null;
            }
        }

        /**
         * Replaces the live map with everything in preferences. currentItem is left alone, so a
         * running upload carries on; its reloaded entry is removed by key when it finishes. Items
         * that were only live and never persisted are dropped.
         */
        void populateFromPrefs() {
            synchronized (lock) {
                lock.liveQueue.clear();

                Set<? extends Map.Entry<String, ?>> set = persistentQueue.getPrefs().getAll().entrySet();
                Log.i(TAG, "UploadQueue", set.size(), "persistent entries found");
                for (Map.Entry<String, ?> entry : set) {
                    Object jsonObject = entry.getValue();
                    // Non-string values are ignored. Entries that fail to parse, or that name an
                    // unknown class or site code or a FIT path StdFitFile.fromFile rejects, are
                    // logged and left in preferences.
                    if (jsonObject instanceof String) {
                        try {
                            JSONObject json = new JSONObject((String) jsonObject);
                            Log.i(TAG, "UploadQueue adding", json);
                            UploadQueueItem uploadQueueItem = fromJson(json);

                            String key = uploadQueueItem.getKey();

                            lock.liveQueue.put(key, uploadQueueItem);

                        } catch (JSONException e) {
                            Log.e(TAG, "UploadQueue JSONException", e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Removes every live and persisted key that starts with this workout's toKey_Part1 prefix,
         * which covers its entries for all sites. currentItem is not cleared, so an upload already
         * running still finishes through onUploadFinished.
         */
        void removeQueueItem(StdWorkoutId stdWorkoutId) {
            String keyStart = toKey_Part1(stdWorkoutId);

            synchronized (lock) {
                for (Iterator<Map.Entry<String, UploadQueueItem>> it = lock.liveQueue.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, UploadQueueItem> entry = it.next();

                    String key = entry.getKey();

                    if (key.startsWith(keyStart)) {
                        Log.i(TAG, "removeQueueItem removing item from liveQueue", key);
                        it.remove();
                    }
                }
            }

            // This preferences pass runs outside the lock.
            for (String key : persistentQueue.keySet()) {
                if (key.startsWith(keyStart)) {
                    Log.i(TAG, "removeQueueItem removing item from persistentQueue", key);
                    persistentQueue.remove(key);
                }
            }
        }

        int size() {
            synchronized (lock) {
                return lock.liveQueue.size();
            }
        }
    }

    /**
     * Ties one workout to one share site. Subclasses choose how the workout reaches the site and
     * what they persist beyond the base fields; toJson and the JSON constructor must use the same
     * field names.
     */
    private abstract class UploadQueueItem {
        /**
         * Cloud id of the upload lock granted during checkStartUpload. It stays -1 when no lock
         * was granted, which tells onUploadFinished there is no lock to delete.
         */
        int cloudWorkoutUploadLockId = -1;

        final ShareSite shareSite;

        /**
         * When true, checkStartUpload goes straight to the upload after the data pre-checks,
         * skipping the local-record, cloud-login and lock checks.
         */
        final boolean skipDuplicateCheck;

        UploadQueueItem(ShareSite shareSite, boolean skipDuplicateCheck) {
            this.shareSite = shareSite;
            this.skipDuplicateCheck = skipDuplicateCheck;
        }

        /**
         * Restores the fields written by toJson and creates a fresh ShareSite for the site type.
         * An unknown site code throws, so the entry is skipped by whoever is restoring it.
         */
        UploadQueueItem(JSONObject json) throws JSONException {
            int shareSiteTypeCode = json.getInt("shareSite");
            ShareSiteType shareSiteType = ShareSiteType.fromCode(shareSiteTypeCode);

            if (shareSiteType == null) {
                throw new JSONException("Invalid shareSiteTypeCode " + shareSiteTypeCode);
            }

            shareSite = shareSiteType.createShareSite(getContext());
            skipDuplicateCheck = json.getBoolean("skipDuplicateCheck");
        }

        @Override
        public String toString() {
            return "UploadQueueItem ["
                    + shareSite
                    + " skipDuplicateCheck="
                    + skipDuplicateCheck + "]";
        }

        /**
         * Decides on the database thread whether to upload. The background step returns null to
         * mean upload now, or an error type; onComplete then either starts the upload or reports
         * that type through onUploadFailed, which ends the item. Every path must end in one of
         * these two, or currentItem stays set and no further item starts.
         */
        void checkStartUpload() {
            final ShareSiteType shareSiteType = shareSite.getShareSiteType();
            final String classTag = TAG + "checkStartUpload " + shareSiteType;

            StdDatabaseManager.get().post(
                    new StdRunnable<ShareSite.UploadErrorType>("checkStartUpload_" + shareSiteType) {

                        @Override
                        protected ShareSite.UploadErrorType onBackground() {
                            // Checked first, so no database or cloud work is attempted while
                            // offline.
                            if (!NetworkChecker.isNetworkAvailable(getContext())) {
                                Log.e(classTag, "network not available");
                                return ShareSite.UploadErrorType.NO_NETWORK;
                            }

                            StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(getStdWorkoutId());
                            if (stdPeriodDao == null) {
                                Log.assert_("checkStartUpload queryWorkout FAILED");
                                return ShareSite.UploadErrorType.IO_ERROR;
                            }

                            /* Check whether this workout type is supported / has the required data */
                            ShareSite.UploadErrorType preCheckError = performPreChecks(stdPeriodDao);

                            if (preCheckError != null) {
                                Log.e(classTag, "doPreChecks FAILED", preCheckError);
                                return preCheckError;
                            }

                            // For StdWorkout items the pre-checks also decode the workout that
                            // startUpload needs, which is why they run before this early return.
                            if (skipDuplicateCheck) {
                                Log.i(TAG, "skipDuplicateCheck, do upload");
                                return null;
                            }

                            /* Check local DB to see whether this has already been uploaded */
                            CloudWorkoutUploadDao localUpload =
                                    CloudWorkoutUploadDao.queryShareSiteId(stdPeriodDao.getSummaryCloudId(), stdPeriodDao.getCloudWorkoutToken(), shareSiteType);
                            // Only an UPLOADED local record causes a skip; a NOT_UPLOADED record
                            // left by an earlier failed attempt lets the upload go ahead.
                            if (localUpload != null && localUpload.getState().equals(ShareSiteUploadState.UPLOADED.getKey())) {
                                Log.i(classTag, "local upload found, skipping");
                                return ShareSite.UploadErrorType.SKIP_UPLOAD;
                            }

                            /* Check whether logged into cloud */
                            CloudId cloudId = CloudId.getCurrent();
                            if (cloudId == null) {
                                Log.i(TAG, "not logged in, do upload");
                                return null;
                            }

                            // A summary id of zero or less means the workout is not in the cloud
                            // yet. While a sync is running or scheduled, the item is deferred with
                            // the summary-id-missing error type, and the sync-finished listener
                            // reloads the queue afterwards.
                            if (stdPeriodDao.getSummaryCloudId() <= 0) {
                                StdCloudWorkoutSyncManager stdCloudWorkoutSyncManager = StdCloudWorkoutSyncManager.get();
                                if (stdCloudWorkoutSyncManager.isSyncing()
                                        || stdCloudWorkoutSyncManager.isSyncScheduled()) {
                                    Log.v(classTag, "summaryId missing, pending workout sync");
                                    return ShareSite.UploadErrorType.WAHOO_CLOUD_WORKOUT_SUMMARY_ID_MISSING;
                                }
                            }

                            // With no sync pending, the upload goes ahead without a lock, since
                            // there is no summary id to lock against.
                            if (stdPeriodDao.getSummaryCloudId() <= 0) {
                                Log.v(classTag, "summaryId missing, no pending workout sync, do upload");
                                return null;
                            }

                            /*
                             * Check whether the upload lock is granted
                             *
                             * YES - start upload
                             * NO  - skip upload, recording any remote entry locally
                             */
                            CloudWorkoutUploadLock uploadLock = CloudWorkoutUploadLock.fetch(
                                    cloudId,
                                    stdPeriodDao.getSummaryCloudId(),
                                    shareSiteType.sst2bsst().getCode());

                            // A failed lock request does not block the upload.
                            if (uploadLock == null) {
                                Log.i(TAG, "workout sync failed, do upload");
                                return null;
                            }

                            if (uploadLock.getLockGranted()) {
                                Log.i(classTag, "lock granted, do upload");
                                // Remembered so that a failed upload can release this lock in
                                // onUploadFinished.
                                cloudWorkoutUploadLockId = uploadLock.getObjectCloudId();
                                return null;
                            } else {
                                // Another client holds the lock. If it has already uploaded, its
                                // record is copied locally so that later duplicate checks can skip
                                // on the local state alone.
                                CloudWorkoutUpload remoteWorkoutUpload = uploadLock.getWorkoutUpload();

                                if (remoteWorkoutUpload == null) {
                                    Log.i(classTag, "lock NOT granted, no remote upload, skipping");
                                    return ShareSite.UploadErrorType.SKIP_NO_WORKOUT_UPLOAD_LOCK;
                                } else {
                                    Log.i(classTag, "remote upload found for share site", remoteWorkoutUpload);

                                    /* Create the local entry to represent the remote */
                                    if (localUpload == null) {
                                        localUpload = new CloudWorkoutUploadDao();
                                    }

                                    localUpload.updateFrom(remoteWorkoutUpload);
                                    localUpload.commitAsync(-1L, classTag + "_checkStartUpload");

                                    Log.i(classTag, "remote found, local updated, skipping");

                                    return ShareSite.UploadErrorType.SKIP_UPLOAD;
                                }
                            }
                        }


                        @Override
                        protected void onComplete(UploadErrorType err) {
                            // Progress 0 is broadcast before the handover, so listeners see the
                            // upload start before the site reports anything.
                            if (err == null) {
                                onUploadProgress(getStdWorkoutId(), getShareSiteType(), 0);
                                startUpload();
                            } else {
                                // Skips take the same path as real failures: analytics, record
                                // update, UPLOAD_FAILED broadcast and queue advance.
                                onUploadFailed(getStdWorkoutId(), shareSiteType, new ShareSiteUploadError(err));
                            }
                        }
                    });
        }

        /**
         * Decides whether add may write the item to preferences.
         */
        public abstract boolean canQueue();

        String getKey() {
            return toKey(getShareSiteType(), getStdWorkoutId());
        }

        abstract StdWorkoutId getStdWorkoutId();

        ShareSiteType getShareSiteType() {
            return shareSite.getShareSiteType();
        }

        /**
         * Returns null when the workout can be uploaded, or the error type that stops it. Runs on
         * the database thread before startUpload.
         */
        protected abstract ShareSite.UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao);

        /**
         * Called from checkStartUpload's onComplete once all checks have passed. It must end by
         * calling this manager's onUploadSuccess or onUploadFailed.
         */
        abstract void startUpload();

        /**
         * Writes only the base fields; subclasses add the FIT path and the "class" tag that
         * fromJson dispatches on.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            ShareSiteType shareSiteType = shareSite.getShareSiteType();

            json.put("shareSite", shareSiteType.getCode());
            json.put("skipDuplicateCheck", skipDuplicateCheck);

            return json;
        }
    }

    /**
     * Used for sites that accept FIT files directly; the stored FIT file is sent as it is.
     */
    private class UploadQueueItemFit extends UploadQueueItem {
        final StdFitFile stdFitFile;

        UploadQueueItemFit(ShareSiteFit shareSite, StdFitFile stdFitFile, boolean skipDuplicateCheck) {
            super(shareSite, skipDuplicateCheck);
            this.stdFitFile = stdFitFile;
        }

        /**
         * Rebuilds the FIT file from its stored absolute path. It throws when StdFitFile.fromFile
         * returns null, so the persisted entry is skipped.
         */
        UploadQueueItemFit(JSONObject json) throws JSONException {
            super(json);
            String stdFitFilePathStr = json.getString("stdFitFilePath");

            File stdFitFilePath = new File(stdFitFilePathStr);

            StdFitFile stdFitFile1 = StdFitFile.fromFile(stdFitFilePath);

            if (stdFitFile1 == null) {
                throw new JSONException("Invalid stdFitFile " + stdFitFilePath);
            }

            stdFitFile = stdFitFile1;
        }

        @Override
        public String toString() {
            return "UploadQueueItemFit [stdFitFile="
                    + stdFitFile
                    + " " + super.toString() + "]";
        }

        @Override
        public boolean canQueue() {
            return true;
        }

        /**
         * Checks the database row, not the FIT file itself.
         */
        @Override
        protected UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao) {
            final ShareSiteType shareSiteType = shareSite.getShareSiteType();

            return performUploadPreChecks(shareSiteType, stdPeriodDao);
        }

        @Override
        StdWorkoutId getStdWorkoutId() {
            return stdFitFile.getStdWorkoutId();
        }

        @Override
        void startUpload() {
            ShareSiteFit shareSiteFit = (ShareSiteFit) shareSite;
            shareSiteFit.uploadFitFile(stdFitFile, StdShareSiteUploadManager.this);
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("stdFitFilePath", stdFitFile.getFile().getAbsolutePath());
            json.put("class", "UploadQueueItemFit");
            return json;
        }
    }

    /**
     * Used for sites without direct FIT upload. The FIT file is decoded into a StdWorkout during
     * the pre-checks, and the site exports from that.
     */
    private class UploadQueueItemStdWorkout extends UploadQueueItem {
        private final StdFitFile stdFitFile;
        /**
         * Set only by performPreChecks. It is null before that runs and stays null when decoding
         * fails.
         */
        private StdWorkout stdWorkout;

        public UploadQueueItemStdWorkout(StdFitFile stdFitFile, ShareSite shareSite, boolean skipDuplicateCheck) {
            super(shareSite, skipDuplicateCheck);
            this.stdFitFile = stdFitFile;
        }

        public UploadQueueItemStdWorkout(JSONObject json) throws JSONException {
            super(json);
            String stdFitFilePathStr = json.getString("stdFitFilePath");

            File stdFitFilePath = new File(stdFitFilePathStr);

            StdFitFile stdFitFile1 = StdFitFile.fromFile(stdFitFilePath);

            if (stdFitFile1 == null) {
                throw new JSONException("Invalid stdFitFile " + stdFitFilePath);
            }

            stdFitFile = stdFitFile1;
        }

        @Override
        public String toString() {
            return "UploadQueueItemStdWorkout [" + ((stdWorkout == null) ? stdFitFile : stdWorkout) + " " + super.toString() + "]";
        }

        @Override
        public boolean canQueue() {
            return true;
        }

        @Override
        protected UploadErrorType performPreChecks(StdPeriodDao stdPeriodDao) {
            final ShareSiteType shareSiteType = shareSite.getShareSiteType();

            // Decoding happens here, on the database thread, so startUpload receives a ready
            // workout.
            stdWorkout = StdWorkoutFit.decodeSyncUseDb(stdFitFile);

            if (stdWorkout == null) {
                Log.e(TAG, "performPreChecks decodeSyncUseDb FAILED.");
                // A file that cannot be decoded is reported as a skip, so the local upload record
                // stays as it was.
                return UploadErrorType.SKIP_UPLOAD;
            }

            StdPeriod stdPeriod = stdWorkout.getWorkout();

            // Checks the decoded workout rather than the database row passed in.
            return performUploadPreChecks(shareSiteType, stdPeriod);
        }

        @Override
        StdWorkoutId getStdWorkoutId() {
            return stdFitFile.getStdWorkoutId();
        }

        @Override
        void startUpload() {
            File tmpFolder = StdFileManager.get().getTmpFolder();

            // Reported as an IO_ERROR failure, which ends the item through the normal path.
            if (stdWorkout == null || tmpFolder == null) {
                ShareSiteUploadError err = new ShareSiteUploadError(UploadErrorType.IO_ERROR, "File system error");
                onUploadFailed(getStdWorkoutId(), getShareSiteType(), err);
                Log.e(TAG, "startUpload FS error");
                return;
            }

            // The site exports into tmpFolder and reports progress and the result back to this
            // manager.
            shareSite.checkExportAndUpload(stdWorkout, tmpFolder, StdShareSiteUploadManager.this);
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("class", "UploadQueueItemStdWorkout");
            json.put("stdFitFilePath", stdFitFile.getFile().getAbsolutePath());
            return json;
        }
    }

    /**
     * Holds site credentials and per-site auto-upload settings; decides which sites the register
     * calls target.
     */
    protected final ShareSiteDataStore mDataStore;
    private final UploadQueue mUploadQueue;
    /**
     * After a cloud workout sync, items deferred for a missing summary id can pass, so the queue
     * is reloaded from preferences and restarted.
     */
    private final StdCloudWorkoutSyncManager.Listener mStdCloudWorkoutSyncManagerListener = new StdCloudWorkoutSyncManager.Listener() {

        @Override
        protected void onCloudWorkoutSyncFinished(boolean fullSync) {
            Log.v(TAG, "onCloudWorkoutSyncFinished", fullSync);
            mUploadQueue.populateFromPrefs();
            checkStartNextUpload();
        }
    };
    /**
     * On connectivity the queue is reloaded and restarted, picking up items kept in preferences
     * after earlier failures.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {

        @Override
        protected void onNetworkConnected() {
            Log.i(TAG, "<< NetworkIntentListener onNetworkConnected");
            mUploadQueue.populateFromPrefs();
            checkStartNextUpload();
        }
    };

    /**
     * Broadcast hooks for debugging. UPLOAD, UPLOAD_LAST and AUTH are refused unless AppEnv
     * reports a debug build; LIST and RETRY work in every build.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        final static String PREFIX = "com.ralrevio.support.share.ShareSiteUploadService.";

        final static String RETRY = PREFIX + "RETRY";
        final static String LIST = PREFIX + "LIST";
        final static String UPLOAD = PREFIX + "UPLOAD";
        final static String UPLOAD_LAST = PREFIX + "UPLOAD_LAST";
        final static String AUTH = PREFIX + "AUTH";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(RETRY);
            filter.addAction(LIST);
            filter.addAction(UPLOAD);
            filter.addAction(UPLOAD_LAST);
            filter.addAction(AUTH);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            if (!AppEnv.isDebug(StdShareSiteUploadManager.this.getContext()) && (AUTH.equals(action) || UPLOAD.equals(action) || UPLOAD_LAST.equals(action))) {
                Log.e(TAG, "onReceive action not available in this build", action);
                return;
            }
            switch (action) {
                case UPLOAD:
                    // woId is a workout number under this device's app token; -1 is the default
                    // when the extra is missing.
                    int woId = intent.getIntExtra("woId", -1);
                    if (woId < 0) {
                        Log.e(TAG, "onReceive invalid woId", woId);
                        return;
                    }
                    StdPeriodDao.queryWorkout(new StdWorkoutId(StdDeviceIdManager.get().getAppToken(), woId),
                            new StdPeriodDao.StdPeriodDaoCallback() {
                                @Override
                                public void onComplete(StdPeriodDao stdPeriodDao) {
                                    Log.v(TAG, "<< StdPeriodDao onComplete");
                                    if (stdPeriodDao == null) {
                                        Log.e(TAG, "onReceive workout not found", woId);
                                        return;
                                    }
                                    // Targets every authorized site, not only auto-enabled ones,
                                    // and skips the duplicate checks.
                                    registerUpload_StdWorkoutIdToAll(stdPeriodDao.getStdWorkoutId(), true, true);
                                }
                            });
                    break;

                case UPLOAD_LAST:
                    StdPeriodDao.queryLastWorkout(StdDeviceIdManager.get().getAppToken(), false,
                            new StdPeriodDao.StdPeriodDaoCallback() {
                                @Override
                                public void onComplete(StdPeriodDao stdPeriodDao) {
                                    Log.v(TAG, "<< StdPeriodDao onComplete");
                                    if (stdPeriodDao != null) {
                                        registerUpload_StdWorkoutIdToAll(stdPeriodDao.getStdWorkoutId(), true, true);
                                    } else {
                                        Log.e(TAG, "onReceive last workout not found");
                                    }
                                }
                            });
                    break;

                case AUTH:
                    int siteCode = intent.getIntExtra("site", -1);
                    String value1 = intent.getStringExtra("value1");
                    String value2 = intent.getStringExtra("value2");

                    ShareSiteType shareSiteType = ShareSiteType.fromCode(siteCode);

                    if (shareSiteType != null) {
                        ShareSiteAuthType authType = shareSiteType.getAuthType();
                        // USERNAME_PASSWORD needs both values. OAUTH stores a token plus a second
                        // value when both are given, or the token alone when only value1 is. Any
                        // other combination, for example an OAUTH site with no value1, deletes the
                        // stored credentials for that site code.
                        if (authType == ShareSiteAuthType.USERNAME_PASSWORD && value1 != null && value2 != null) {
                            Log.i(TAG, "onReceive setUsernamePassword", shareSiteType);
                            mDataStore.setUsernamePassword(shareSiteType, value1, value2);

                        } else if (authType == ShareSiteAuthType.OAUTH && value1 != null && value2 != null) {
                            Log.i(TAG, "onReceive setAccessToken", shareSiteType);
                            mDataStore.setAccessToken(shareSiteType, value1, value2);

                        } else if (authType == ShareSiteAuthType.OAUTH && value1 != null) {
                            Log.i(TAG, "onReceive setAccessToken", shareSiteType);
                            mDataStore.setAccessToken(shareSiteType, value1);

                        } else {
                            Log.i(TAG, "onReceive delete", shareSiteType);
                            mDataStore.delete(siteCode);
                        }
                    } else {
                        Log.e(TAG, "onReceive failed to get share site type", siteCode);

                        // Logs every valid code so the next attempt can use one.
                        for (ShareSiteType ssType : ShareSiteType.VALUES) {
                            Log.i(TAG, "ShareSiteType", ssType, "code=", ssType.getCode());
                        }
                    }
                    break;

                case LIST:
                    Log.w(TAG, "======== SITES =========");
                    for (ShareSiteType shareSiteType1 : ShareSiteType.VALUES) {
                        if (mDataStore.isAuthorized(shareSiteType1)) {
                            Log.w(TAG, shareSiteType1, "AUTH");
                        } else {
                            Log.w(TAG, shareSiteType1, "NOT_AUTH");
                        }
                    }
                    Log.w(TAG, "==================================");

                    Log.w(TAG, "======== LIVE =========");
                    // Read under the queue lock, like every other access to the live map.
                    synchronized (mUploadQueue.lock) {
                        for (UploadQueueItem uploadQueueItem : mUploadQueue.lock.liveQueue.values()) {
                            Log.w(TAG, uploadQueueItem);
                        }
                    }

                    Log.w(TAG, "======== PREFS =========");
                    // Shows what a reload would restore, parsing each entry with fromJson without
                    // adding it to the queue.
                    Map<String, ?> all = mUploadQueue.persistentQueue.getPrefs().getAll();
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        Object jsonObject = entry.getValue();
                        if (jsonObject instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) jsonObject);
                                Log.w(TAG, fromJson(json));
                            } catch (JSONException e) {
                                Log.e(TAG, "FAILED", jsonObject);
                            }
                        }
                    }

                    Log.w(TAG, "=================");
                    break;

                case RETRY:
                    // Only an empty live map is reloaded. While items are pending the request is
                    // logged and ignored, and the queue carries on by itself.
                    if (mUploadQueue.isEmpty()) {
                        mUploadQueue.populateFromPrefs();
                        checkStartNextUpload();
                    } else {
                        Log.e(TAG, "onReceive cannot RETRY now, upload in progress");
                    }
                    break;
            }
        }

    };
    /**
     * Only STOP events trigger the auto-upload; all other session events are ignored.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(final StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String label) {
            if (event == StdSessionManager.Event.STOP) {
                Log.d(TAG, "<< StdSessionManager onSessionEvent", stdWorkoutId, event);
                onWorkoutStopped(stdWorkoutId);
            }
        }
    };
    /**
     * Set at construction from whether the named SD config file exists.
     */
    boolean mForceCloudId;
    private static StdShareSiteUploadManager sInstance;

    /**
     * Local-broadcast bridge for upload events. The manager sends through the static notify
     * methods, and a subclass overrides the empty hooks to receive them.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdShareSiteUploadManager.";

        private static final String UPLOAD_SUCCESS = PREFIX + "UPLOAD_SUCCESS";
        private static final String UPLOAD_FAILED = PREFIX + "UPLOAD_FAILED";
        private static final String UPLOAD_PROGRESS = PREFIX + "UPLOAD_PROGRESS";
        private static final String UPLOAD_QUEUED = PREFIX + "UPLOAD_QUEUED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(UPLOAD_SUCCESS);
            filter.addAction(UPLOAD_FAILED);
            filter.addAction(UPLOAD_PROGRESS);
            filter.addAction(UPLOAD_QUEUED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Intents missing either the workout id or the site type are dropped before the action
            // is read.
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
            ShareSiteType shareSiteType = (ShareSiteType) intent.getSerializableExtra("shareSiteType");

            if (stdWorkoutId == null || shareSiteType == null) {
                Log.e(TAG, "onReceive bad args", stdWorkoutId, shareSiteType);
                return;
            }

            switch (action) {
                case UPLOAD_SUCCESS:
                    String siteWorkoutId = intent.getStringExtra("siteWorkoutId");
                    onUploadSuccess(stdWorkoutId, shareSiteType, siteWorkoutId);
                    break;
                case UPLOAD_FAILED:
                    // Failure broadcasts carry only the error type, not the rest of the
                    // ShareSiteUploadError.
                    ShareSite.UploadErrorType errorType = (ShareSite.UploadErrorType)intent.getSerializableExtra("errType");
                    if (errorType == null) {
                        Log.e(TAG, "onReceive errType null");
                        break;
                    }
                    onUploadFailed(stdWorkoutId, shareSiteType, errorType);
                    break;
                case UPLOAD_PROGRESS:
                    // Falls back to -1 when the percent extra is missing.
                    int percent = intent.getIntExtra("percent", -1);
                    onUploadPercent(stdWorkoutId, shareSiteType, percent);
                    break;
                case UPLOAD_QUEUED:
                    onUploadQueued(stdWorkoutId, shareSiteType);
                    break;
            }
        }

        /**
         * Every event carries the site type as a Serializable extra and the workout id written by
         * populateIntent; onReceive reads them back under the same names.
         */
        private static Intent createIntent(String action, StdWorkoutId stdWorkoutId,
                                           ShareSiteType shareSiteType) {
            Intent intent = new Intent(action);

            intent.putExtra("shareSiteType", shareSiteType);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");

            return intent;
        }

        private static void notifyUploadFailed(Context context, ShareSiteType shareSiteType,
                                               StdWorkoutId stdWorkoutId, ShareSiteUploadError err) {
            Intent intent = createIntent(UPLOAD_FAILED, stdWorkoutId, shareSiteType);
            intent.putExtra("errType", err.getType());
            sendLocalBroadcast(context, intent);
        }

        private static void notifyUploadProgress(Context context, ShareSiteType shareSiteType,
                                                 StdWorkoutId stdWorkoutId, int percent) {
            Intent intent = createIntent(UPLOAD_PROGRESS, stdWorkoutId, shareSiteType);
            intent.putExtra("percent", percent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyUploadQueued(Context context, StdWorkoutId stdWorkoutId,
                                               ShareSiteType shareSiteType) {
            Intent intent = createIntent(UPLOAD_QUEUED, stdWorkoutId, shareSiteType);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyUploadSuccess(Context context, StdWorkoutId stdWorkoutId,
                                                ShareSiteType shareSiteType, String siteWorkoutId) {
            Intent intent = createIntent(UPLOAD_SUCCESS, stdWorkoutId, shareSiteType);
            // The site workout id is optional, and onUploadSuccess receives null when it is
            // missing.
            if (siteWorkoutId != null) {
                intent.putExtra("siteWorkoutId", siteWorkoutId);
            }
            sendLocalBroadcast(context, intent);
        }

        protected void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                      UploadErrorType err) {
            // override
        }

        protected void onUploadPercent(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                       int percent) {
            // override
        }

        protected void onUploadQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
            // override
        }

        protected void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                       String siteWorkoutId) {
            // override
        }
    }

    /**
     * The queue starts empty here; it is filled from preferences only in onAllStarted.
     */
    public StdShareSiteUploadManager(Context context) {
        super(context);
        mDataStore = new ShareSiteDataStore(context);
        mUploadQueue = new UploadQueue(context);
        mForceCloudId = StdFileManager.isSdCfgFileExists("cfg_CloudId_ForceCloudId");
    }

    /**
     * True while preferences still hold an entry, even after its live entry has finished.
     */
    public boolean isPersistentQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
        return mUploadQueue.isPersistentQueued(stdWorkoutId, shareSiteType);
    }

    /**
     * True only while the item waits or runs in this process.
     */
    public boolean isQueued(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType) {
        return mUploadQueue.isQueued(stdWorkoutId, shareSiteType);
    }

    /**
     * True while any item waits or runs, including restored items still waiting for their checks.
     */
    public boolean isUploading() {
        return !mUploadQueue.isEmpty();
    }

    @Override
    public void onAllStarted() {
        Log.i(TAG, "onAllStarted");

        super.onAllStarted();

        mUploadQueue.populateFromPrefs();
        checkStartNextUpload();
    }

    @Override
    public void onExportProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int percent) {
        Log.v(TAG, "onExportProgress", percent);
    }

    @Override
    public void onUploadFailed(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, ShareSiteUploadError err) {
        Log.e(TAG, "onUploadFailed", stdWorkoutId, shareSiteType, err);
        onUploadFinished(stdWorkoutId, shareSiteType, null, err);
        StdAnalyticsEvent_WorkoutShares event = new StdAnalyticsEvent_WorkoutShares(getContext(), shareSiteType, err.getType());
        StdAnalyticsManager.trackEvent(event);
    }

    @Override
    public void onUploadProgress(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType, int percent) {
        Log.v(TAG, "onUploadProgress", percent);
        // Only rebroadcasts the progress; the queue state does not change.
        Listener.notifyUploadProgress(getContext(), shareSiteType, stdWorkoutId, percent);
    }

    @Override
    public void onUploadSuccess(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                String siteWorkoutId) {
        Log.i(TAG, "onUploadSuccess", shareSiteType, siteWorkoutId);
        // A null error tells onUploadFinished that the upload succeeded.
        onUploadFinished(stdWorkoutId, shareSiteType, siteWorkoutId, null);
        StdAnalyticsEvent_WorkoutShares event = new StdAnalyticsEvent_WorkoutShares(getContext(), shareSiteType, UploadErrorType.SUCCESS);
        StdAnalyticsManager.trackEvent(event);
    }

    /**
     * Wraps the site in a fresh list because the callee removes rejected entries from the list it
     * is given.
     */
    public void registerUpload_StdWorkoutIdToShareSiteType(StdWorkoutId stdWorkoutId,
                                                           boolean skipDuplicateCheck, ShareSiteType shareSiteType) {
        ArrayList<ShareSiteType> shareSiteTypes = new ArrayList<>();
        shareSiteTypes.add(shareSiteType);
        registerUpload_StdWorkoutIdToShareSiteTypes(stdWorkoutId, skipDuplicateCheck, shareSiteTypes);
    }

    /**
     * Starts the next item if none is running. When the map is empty, completion is reported
     * through checkAllUploadsFinished.
     */
    protected void checkStartNextUpload() {
        boolean tasksRemaining = mUploadQueue.checkStartNextUpload();

        if (!tasksRemaining) {
            checkAllUploadsFinished();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        final Context c = getContext();
        mNetworkIntentListener.start(c);
        mStdSessionManagerListener.start(c);
        mStdCloudWorkoutSyncManagerListener.start(c);
        mTestReceiver.start(c);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mNetworkIntentListener.stop();
        mStdSessionManagerListener.stop();
        mStdCloudWorkoutSyncManagerListener.stop();
        mTestReceiver.stop();
    }

    /**
     * Auto-upload goes only to sites that are both authorized and auto-enabled, with duplicate
     * checks left on.
     */
    protected void onWorkoutStopped(StdWorkoutId stdWorkoutId) {
        if (!StdCfgManager.get().isAppAutoUploadEnabled(null)) {
            Log.e(TAG, "onWorkoutStopped", stdWorkoutId, "auto upload disabled");
            return;
        }

        Log.d(TAG, "onWorkoutStopped registering", stdWorkoutId);
        registerUpload_StdWorkoutIdToAll(stdWorkoutId, false, false);
    }

    /**
     * Returns null when the site supports the workout type and, if it needs locations, the workout
     * has a first latitude and longitude from either the plain or the GPS pair. Example: LAT
     * present, LON missing, but LAT_GPS and LON_GPS present passes; LAT with only LON_GPS fails
     * with SITE_REQUIRES_LOCATIONS.
     */
    protected ShareSite.UploadErrorType performUploadPreChecks(ShareSiteType shareSiteType, StdPeriod stdPeriodDao) {
        if (!shareSiteType.supportsWorkoutType(stdPeriodDao.getCruxWorkoutType())) {
            return ShareSite.UploadErrorType.SITE_NOT_SUPPORT_WORKOUT_TYPE;
        } else if (shareSiteType.requiresLocations()) {
            boolean latLonFound;
            boolean lat = stdPeriodDao.getValue(CruxDataType.LAT, CruxAvgType.FIRST) != null;
            boolean lon = stdPeriodDao.getValue(CruxDataType.LON, CruxAvgType.FIRST) != null;
            latLonFound = lat && lon;

            boolean gpsLatLonFound;
            boolean gpsLat = stdPeriodDao.getValue(CruxDataType.LAT_GPS, CruxAvgType.FIRST) != null;
            boolean gpsLon = stdPeriodDao.getValue(CruxDataType.LON_GPS, CruxAvgType.FIRST) != null;
            gpsLatLonFound = gpsLat && gpsLon;

            boolean locationsFound = latLonFound || gpsLatLonFound;

            if (!locationsFound) {
                return ShareSite.UploadErrorType.SITE_REQUIRES_LOCATIONS;
            }
        }

        return null;
    }

    /**
     * allSiteTypes true targets every authorized site; false targets only authorized sites with
     * auto-upload enabled. Returns false when there are none, otherwise the result of queuing.
     */
    public boolean registerUpload_StdWorkoutIdToAll(StdWorkoutId stdWorkoutId, boolean allSiteTypes, boolean skipDuplicateCheck) {
        ArrayList<ShareSiteType> shareSiteTypes = allSiteTypes ?
                mDataStore.getAuthorizedSites() : mDataStore.getAutoEnabledAuthorizedSites();

        if (shareSiteTypes.isEmpty()) {
            Log.w(TAG, "registerUpload_StdWorkoutIdToAllAuto no share sites auto-upload enabled");
            return false;
        }

        return registerUpload_StdWorkoutIdToShareSiteTypes(stdWorkoutId, skipDuplicateCheck, shareSiteTypes);
    }

    /**
     * The first FIT file StdFitFile.queryFirst finds for the workout is used for every site. The
     * given list is filtered in place, dropping nulls, sites that are not upload providers and
     * sites already in the live map. Each remaining site gets a fresh ShareSite and queue item,
     * and the result is true when at least one item was queued.
     */
    protected boolean registerUpload_StdWorkoutIdToShareSiteTypes(StdWorkoutId stdWorkoutId, boolean skipDuplicateCheck, ArrayList<ShareSiteType> shareSiteTypes) {
        File fitFileDir = StdFileManager.get().getFitFolder();

        if (fitFileDir == null) {
            Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes FS error");
            return false;
        }

        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFileDir, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes FIT not found", stdWorkoutId);
            return false;
        } else {
            // An explicit iterator is used so entries can be removed during the scan.
            Iterator<ShareSiteType> it = shareSiteTypes.iterator();

            Context context = getContext();

            while (it.hasNext()) {
                ShareSiteType shareSiteType = it.next();

                if (shareSiteType == null) {
                    Log.e(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes shareSiteType is null");
                    it.remove();
                }  else if (!shareSiteType.isUploadProvider()) {
                    Log.w(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes not an upload provider", shareSiteType);
                    it.remove();
                } else if (isQueued(stdWorkoutId, shareSiteType)) {
                    Log.w(TAG, "registerUpload_StdWorkoutIdToShareSiteTypes already queued", shareSiteType, stdWorkoutId);
                    it.remove();
                }
            }

            if (shareSiteTypes.isEmpty()) {
                return false;
            }

            boolean uploading = false;

            for (ShareSiteType shareSiteType : shareSiteTypes) {
                ShareSite shareSite = shareSiteType.createShareSite(context);
                // Each registration also calls checkStartNextUpload, so the first item starts its
                // checks before the rest are added.
                uploading |= registerUpload_StdFitFileToShareSite(stdFitFile, shareSite, skipDuplicateCheck);
            }

            return uploading;
        }
    }

    /**
     * Removes pending entries for every site; an upload already running still completes.
     */
    protected void removeWorkoutFromUploadQueue(StdWorkoutId stdWorkoutId) {
        mUploadQueue.removeQueueItem(stdWorkoutId);
    }

    private void checkAllUploadsFinished() {
        if (!mUploadQueue.isEmpty()) {
            Log.v(TAG, "checkAllUploadsFinished waiting on uploads");
        } else {
            onAllUploadsFinished();
            Log.v(TAG, "checkAllUploadsFinished finished");
        }
    }

    /**
     * Empty hook for subclasses, called each time checkStartNextUpload finds the live map empty,
     * so it can fire more than once.
     */
    protected void onAllUploadsFinished() {

    }

    /**
     * Dispatches on the "class" string each subclass's toJson writes. Unknown or missing values
     * throw, and callers log the entry and skip it.
     */
    private UploadQueueItem fromJson(JSONObject json) throws JSONException {
        String classS = json.getString("class");

        if (classS.equals("UploadQueueItemFit")) {
            return new UploadQueueItemFit(json);
        } else if (classS.equals("UploadQueueItemStdWorkout")) {
            return new UploadQueueItemStdWorkout(json);
        } else {
            throw new JSONException("Invalid class " + classS);
        }
    }

    /**
     * Clears the queue first so that currentItem is null when checkStartNextUpload runs. The
     * broadcast in between lets listeners hear the result before the next item is taken.
     */
    private void onUploadFinished(StdWorkoutId stdWorkoutId, ShareSiteType shareSiteType,
                                  String siteWorkoutId, ShareSiteUploadError err) {
        Log.i(TAG, "onUploadFinished", stdWorkoutId, shareSiteType, siteWorkoutId, err);

        boolean success = err == null;

        mUploadQueue.onUploadFinished(siteWorkoutId, err, stdWorkoutId);

        if (success) {
            Listener.notifyUploadSuccess(getContext(), stdWorkoutId, shareSiteType, siteWorkoutId);
        } else {
            Listener.notifyUploadFailed(getContext(), shareSiteType, stdWorkoutId, err);
        }

        checkStartNextUpload();
    }

    /**
     * Sites implementing ShareSiteFit take the FIT file directly; all others get a StdWorkout item
     * that decodes the file first. Always returns true once the item is added.
     */
    private boolean registerUpload_StdFitFileToShareSite(StdFitFile stdFitFile, ShareSite shareSite, boolean skipDuplicateCheck) {
        Log.i(TAG, "registerUpload_StdFitFileToShareSite", shareSite, stdFitFile, "skipDuplicateCheck=" + skipDuplicateCheck);

        if (shareSite instanceof ShareSiteFit) {
            Log.i(TAG, "registerUpload_StdFitFileToShareSite", shareSite, "supports direct FIT upload");
            ShareSiteFit shareSiteFit = (ShareSiteFit) shareSite;
            UploadQueueItem item = new UploadQueueItemFit(shareSiteFit, stdFitFile, skipDuplicateCheck);
            mUploadQueue.add(item);
        } else {
            Log.i(TAG, "registerUpload_StdFitFileToShareSite", shareSite, "doesn't supports direct FIT upload, converting to StdWorkout upload item");
            UploadQueueItem item = new UploadQueueItemStdWorkout(stdFitFile, shareSite, skipDuplicateCheck);
            mUploadQueue.add(item);
        }

        checkStartNextUpload();
        return true;
    }

    /**
     * Fetches the instance registered with StdApp on first use; synchronized so that concurrent
     * first calls share one lookup.
     */
    public static synchronized StdShareSiteUploadManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdShareSiteUploadManager.class);
        }
        return sInstance;
    }

    /**
     * Example: app token "abc", workout number 7 and site code 3 give "abc-7-3". The first two
     * parts come from toKey_Part1, which removeQueueItem matches as a prefix.
     */
    private static String toKey(ShareSiteType shareSiteType, StdWorkoutId stdWorkoutId) {
        return toKey_Part1(stdWorkoutId) + "-" + shareSiteType.getCode();
    }

    private static String toKey_Part1(StdWorkoutId stdWorkoutId) {
        return stdWorkoutId.getAppToken() + "-" + stdWorkoutId.getWorkoutNum();
    }

}
