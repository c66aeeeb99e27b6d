/*
 * Creates a workout period for each session period that has no matching workout. Sessions are
 * queried asynchronously. In onPreComplete, each session's workout id is looked up as a workout,
 * and a missing one is made by cloning the session as CruxPeriodType.WORKOUT. Clones for every
 * session except the last are written with createOrUpdate; a clone for the last session goes
 * through commit. Afterwards the next workout number is checked against the app token, and success
 * is reported.
 */
package com.ralrevio.support.migration.rel23;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.migration.StdMigrationManager;
import com.ralrevio.support.migration.StdMigrationTask;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.List;

/**
 * Creates a workout period, cloned from the session, for every session that has no workout period yet.
 */
public class StdMigrationTask_StdPeriodDaoSession extends StdMigrationTask {
    private static final String TAG = "StdMigrationTask_StdPeriodDaoSession";

    @Override
    public void migrate(Context context, final StdMigrationManager.StdMigrationCallback callback) {
        StdPeriodDao.querySessions(new StdDatabaseManager.StdDatabaseResultsCallback<StdPeriodDao>() {
            @Override
            public void onPreComplete(List<StdPeriodDao> stdPeriodDaos) {
                int sessions = stdPeriodDaos.size();
                Log.v(TAG, "migrate migrating", sessions, "sessions");

                StdDatabase db = StdDatabaseManager.db();

                // With an empty list this is -1, so the loop body never runs; with 3 sessions,
                // indices 0 and 1 use createOrUpdate and index 2 uses commit.
                int lastSession = sessions - 1;

                for (int i = 0; i <= lastSession; ++i) {
                    StdPeriodDao session = stdPeriodDaos.get(i);

                    StdPeriodDao summary = StdPeriodDao.queryWorkout(session.getStdWorkoutId());
                    // Sessions that already have a workout are skipped, so no duplicate workout is
                    // created for them.
                    if (summary == null) {
                        StdPeriodDao summarizedSession = session.clone(CruxPeriodType.WORKOUT, -1, null);
                        // commit runs only when the final session needs a clone; if that session
                        // already has a workout, every clone was written with createOrUpdate.
                        if (i == lastSession) {
                            summarizedSession.commit(TAG);
                        } else {
                            db.createOrUpdate(summarizedSession);
                        }
                        Log.v(TAG, "migrate creating", summarizedSession, "from", session);
                    }
                }

                // Runs after every clone has been written, so the check sees the newly created
                // workouts.
                StdPeriodDao.checkInitNextWorkoutNum(StdDeviceIdManager.get().getAppToken(), true);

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
        return 33;
    }

    @Override
    protected String getKey() {
        return TAG;
    }
}
