/*
 * Replaces the deprecated swimming crux workout type 24 with type 26 in two places. First,
 * synchronously, it checks each profile's configured app workout type and updates any profile set
 * to 24. Then it queries persisted workouts asynchronously. The onPreComplete callback rewrites
 * each workout whose type is 24 and reports success. The config pass finishes before the query
 * starts, so success is reported only once both passes have run.
 */
package com.ralrevio.support.migration.REL36;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdProfileManager;
import com.ralrevio.support.migration.StdMigrationManager;
import com.ralrevio.support.migration.StdMigrationTask;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.List;

/**
 * Replaces the deprecated swimming crux workout type in the profile config and in persisted workouts.
 */
public class StdMigrationTask_RemoveSwimmingProfiles extends StdMigrationTask {
    private static final String TAG = "StdMigrationTask_RemoveSwimmingProfiles";

    /**
     * Both the config pass and the workout pass compare against this value.
     */
    private static final int DEPRECATED_CRUX_WORKOUT_TYPE_SWIMMING = 24;

    @Override
    public void migrate(Context context, final StdMigrationManager.StdMigrationCallback callback) {
        Log.v(TAG, "migrate");

        StdProfileManager stdProfileManager = StdProfileManager.get();
        StdCfgManager cfgManager = StdCfgManager.get();

        // Update app config
        for (int profileId : stdProfileManager.getProfileIds(null)) {
            // Each profile is read and written individually, so profiles set to any other type are
            // left untouched.
            int cruxWorkoutType = cfgManager.getAppWorkoutType(null, profileId);

            if (cruxWorkoutType == DEPRECATED_CRUX_WORKOUT_TYPE_SWIMMING) {
                // 26 is the replacement used in both passes; for example, a profile configured
                // with 24 ends up with 26.
                cfgManager.setAppWorkoutType(null, profileId, 26);
            }
        }

        // Update persisted workouts
        StdPeriodDao.queryWorkouts(new StdPeriodDao.StdPeriodDaosCallback() {
            @Override
            public void onPreComplete(List<StdPeriodDao> stdPeriodDaos) {
                Log.v(TAG, "<< StdPeriodDao onComplete in migrate", stdPeriodDaos.size());
                for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
                    // The type is read through getCruxWorkoutType but written through
                    // setStdWorkoutType.
                    int cruxWorkoutType = stdPeriodDao.getCruxWorkoutType();
                    if (cruxWorkoutType == DEPRECATED_CRUX_WORKOUT_TYPE_SWIMMING) {
                        stdPeriodDao.setStdWorkoutType(26);
                    }
                }

                // Success is reported even when no workout matched, for example on an empty
                // workout list.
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
