/*
 * Migration task that, for every stored workout, creates one cloud upload record for each share
 * site the workout is marked as uploaded to, then finishes through migrateSuccess. Priority 1 and
 * no network need mean the manager runs it only after onAllStarted, online or not. The record
 * commits are started asynchronously and not awaited, so completion is reported once every commit
 * has been started.
 */
package com.ralrevio.support.migration;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.ShareSiteUploadState;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.List;

public class StdMigrationTask_CloudWorkoutUpload extends StdMigrationTask {

    private static final String TAG = "StdMigrationTask_CloudWorkoutUpload";

    @Override
    protected String getKey() {
        // The manager stores this task's result under this key and its retry count under key plus
        // "-retry". A new key would make it look never run.
        return "StdMigrationTask_CloudWorkoutUpload";
    }

    @Override
    public int getPriority() {
        // Non-negative, so the manager holds it back until onAllStarted.
        return 1;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public void migrate(Context appContext, final StdMigrationManager.StdMigrationCallback migrationCallback) {
        Log.v(TAG, "migrate");

        Log.v(TAG, ">> StdPeriodDao queryWorkouts in migrate");

        // Completion is reported from inside this callback, so the manager's chain resumes only
        // after the query answers.
        StdPeriodDao.queryWorkouts(new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onComplete(List<StdPeriodDao> daos) {

                Log.v(TAG, "<< StdPeriodDao onComplete in migrate", daos.size());

                int cloudWorkoutUploadDaoCreated = 0;

                for (StdPeriodDao dao : daos) {
                    // One record per workout and site pair. For example, 10 workouts each uploaded
                    // to 2 sites gives 20 records, tallied in cloudWorkoutUploadDaoCreated.
                    for (ShareSiteType sst : ShareSiteType.VALUES) {
                        boolean isShareSiteUploaded = dao.isShareSiteUploaded(sst);
                        if (isShareSiteUploaded) {
                            cloudWorkoutUploadDaoCreated++;
                            // Each record is marked UPLOADED, with the site code converted through
                            // sst2bsst and carrying the workout's cloud ids, site workout id,
                            // start time and workout id.
                            CloudWorkoutUploadDao.create(dao.getUserCloudId(),
                                    dao.getSummaryCloudId(),
                                    ShareSiteUploadState.UPLOADED.getKey(),
                                    sst.sst2bsst().getCode(),
                                    dao.getShareSiteWorkoutId(sst),
                                    dao.getStartTimeMs(),
                                    dao.getStdWorkoutId()).commitAsync(-1, "StdMigrationTask_CloudWorkoutUpload");
                        }
                    }
                }

                Log.v(TAG, "<< StdPeriodDao onComplete in migrate cloudWorkoutUploadDaoCreated=", cloudWorkoutUploadDaoCreated);

                // migrateSuccess is called after the loop has started every commit, not after the
                // commits finish.
                migrateSuccess(migrationCallback);
            }
        });
    }
}
