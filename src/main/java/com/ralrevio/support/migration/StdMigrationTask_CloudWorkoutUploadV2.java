/*
 * Realigns each cloud workout upload record's userCloudId with the userCloudId of the workout it
 * refers to. Every upload record is queried. In onPreComplete, each record's workout token is
 * converted to a workout id and the workout is looked up. Records whose id differs are updated and
 * committed asynchronously, and both the old and new ids are collected. When at least one record
 * changed, a summary is sent through the analytics error tracker tagged as not an error. Success
 * is reported separately from onComplete.
 */
package com.ralrevio.support.migration;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.HashSet;
import java.util.List;

/**
 * Ensure all {@link CloudWorkoutUploadDao} have the same userCloudId as their {@link StdPeriodDao}
 */
public class StdMigrationTask_CloudWorkoutUploadV2 extends StdMigrationTask {
    private static final String TAG = "StdMigrationTask_CloudWorkoutUploadV2";

    @Override
    public void migrate(Context context, final StdMigrationManager.StdMigrationCallback callback) {
        Log.v(TAG, "migrate");

        CloudWorkoutUploadDao.queryAll(new CloudWorkoutUploadDao.CloudWorkoutUploadDaosCallback() {
            @Override
            public void onPreComplete(List<CloudWorkoutUploadDao> cloudWorkoutUploadDaos) {
                int cloudWorkoutUploadDaosCorrected = 0;
                int cloudWorkoutUploadDaosChecked = 0;

                // Holds both the old and the new id of every corrected record; the set keeps each
                // id once even when many records share it.
                HashSet<Integer> oldUserCloudIds = new HashSet<>();

                for (CloudWorkoutUploadDao cloudWorkoutUploadDao : cloudWorkoutUploadDaos) {
                    // Counted before any skip, so the checked total includes records that are
                    // skipped below.
                    cloudWorkoutUploadDaosChecked++;

                    String workoutToken = cloudWorkoutUploadDao.getWorkoutToken();
                    // A record without a token can't be linked to a workout and keeps its current
                    // id.
                    if (workoutToken == null) continue;

                    StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(cloudWorkoutUploadDao.getWorkoutToken());
                    // Tokens that don't convert to a workout id are skipped without change.
                    if (stdWorkoutId == null) continue;

                    StdPeriodDao stdPeriodDao = StdPeriodDao.queryWorkout(stdWorkoutId);
                    // Records whose workout no longer exists are left as they are.
                    if (stdPeriodDao == null) continue;

                    int oldUserCloudId = cloudWorkoutUploadDao.getUserCloudId();
                    int newUserCloudId = stdPeriodDao.getUserCloudId();
                    if (newUserCloudId != oldUserCloudId) {
                        cloudWorkoutUploadDao.setUserCloudId(newUserCloudId);
                        // Each corrected record is committed on its own, without waiting for
                        // earlier commits.
                        cloudWorkoutUploadDao.commitAsync(-1L, null);

                        cloudWorkoutUploadDaosCorrected++;
                        // For example, a record holding 5 whose workout holds 7 is set to 7 and
                        // adds both 5 and 7 to the report set.
                        oldUserCloudIds.add(oldUserCloudId);
                        oldUserCloudIds.add(newUserCloudId);
                    }
                }

                Log.v(TAG, "migrate cloudWorkoutUploadDaosCorrected ", cloudWorkoutUploadDaosCorrected, "of", cloudWorkoutUploadDaosChecked);

                // The report is built only when something changed. It has a
                // "cloudWorkoutUploadDaosCorrected:: N" line, then one "cloudId::" line per
                // distinct id, in the set's iteration order.
                if (cloudWorkoutUploadDaosCorrected > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("= CloudWorkoutUploadV2Migration =\n\n");
                    sb.append("cloudWorkoutUploadDaosCorrected:: ");
                    sb.append(cloudWorkoutUploadDaosCorrected);
                    sb.append("\n");

                    for (int userCloudId : oldUserCloudIds) {
                        sb.append("cloudId::");
                        sb.append(userCloudId);
                        sb.append("\n");
                    }

                    // Sent without a stack trace; the NOT-ERROR prefix marks it as informational.
                    StdAnalyticsManager.trackErrorNoStacktrace("NOT-ERROR-cloudWorkoutUploadDaosCorrected", sb.toString());
                }
            }

            @Override
            public void onComplete(List<CloudWorkoutUploadDao> cloudWorkoutUploadDaos) {
                // Success does not depend on how many records were corrected.
                migrateSuccess(callback);
            }
        });
    }


    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    protected String getKey() {
        return TAG;
    }
}
