/*
 * Gives a LOCAL COMPLETE transfer state to each persisted workout that has no transfer state yet.
 * All workouts are queried asynchronously, and the completion callback does the work. For each
 * workout id it asks the shared transfer state manager for an existing LOCAL state and then an
 * existing BTLE state. Only when both are absent does it write COMPLETE with source 3 and count
 * the addition. Success is reported to the migration callback after the loop.
 */
package com.ralrevio.support.migration.REL31;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.migration.StdMigrationManager;
import com.ralrevio.support.migration.StdMigrationTask;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.util.List;

/**
 * Adds a LOCAL COMPLETE transfer state to every workout that has neither a LOCAL nor a BTLE transfer state.
 */
public class StdMigrationTask_AddWorkoutTransferStateLocal extends StdMigrationTask {
    /**
     * getKey returns this same string, so renaming the tag also changes the key the task reports.
     */
    private static final String TAG = "StdMigrationTask_LocalWorkoutTransferState";

    @Override
    public void migrate(Context context, final StdMigrationManager.StdMigrationCallback callback) {
        Log.v(TAG, "migrate");

        StdPeriodDao.queryWorkouts(new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onComplete(List<StdPeriodDao> stdPeriodDaos) {
                Log.v(TAG, "<< StdPeriodDao onComplete in migrate", stdPeriodDaos.size());
                int localWorkoutTransferStatesCreated = 0;
                for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                    StdWorkoutId swid = stdPeriodDao.getStdWorkoutId();
                    StdWorkoutTransferStateManager mgr = StdWorkoutTransferStateManager.get();

                    // A workout that already has a LOCAL state of any kind is skipped, so existing
                    // states are never overwritten here.
                    if (mgr.getTransferStateLocal(swid) != null) continue;

                    // A BTLE state also counts as an existing origin, so only workouts with
                    // neither kind get the new LOCAL state.
                    if (mgr.getTransferStateBtle(swid) != null) continue;

                    Log.v(TAG, "<< StdPeriodDao onComplete no BTLE transfer state found adding LOCAL COMPLETE for", swid);
                    // 3 is the LOCAL transfer state source
                    mgr.setTransferState(swid, StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE, 3);
                    // Counts only workouts that were actually given a state, so the logged total
                    // excludes skipped ones.
                    localWorkoutTransferStatesCreated++;
                }
                Log.v(TAG, "<< StdPeriodDao onComplete in migrate localWorkoutTransferStatesCreated=", localWorkoutTransferStatesCreated);

                // Success is reported only after every queried workout has been examined.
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
        return 0;
    }

    @Override
    protected String getKey() {
        return TAG;
    }
}
