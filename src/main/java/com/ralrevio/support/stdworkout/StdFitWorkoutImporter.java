/*
 * Imports a FIT file by running a CruxFitWorkoutImporter that writes a converted FIT file into a
 * destination folder, then, by default, stores the resulting workout, session and lap periods in
 * the StdDatabase. executeAsync runs executeSync on an AsyncTaskV2 and reports the outcome through
 * StdFitWorkoutImporterCallback. The setters for auto-commit, edit jobs and post-processing must
 * be called before execution, because executeSync reads them while it builds and runs the crux
 * importer. executeSync stores the crux importer, the destination file and the resulting workout
 * id in fields, and the getters read those fields, so they return null or 0 until a run has set
 * them. For treadmill workouts, a run calibration found by the importer can also replace the
 * user's calibration config.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.calibration.CruxCalibrationRun;
import com.ralrevio.crux.fit.CruxFitWorkoutImporter;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdTrackCfg;

import java.io.File;
import java.util.List;

public class StdFitWorkoutImporter {
    
    private static final String TAG = "StdFitWorkoutImporter";
    
    private final File mSrcFitFile;
    
    private final File mDstFolder;
    
    /**
     * When non-null, the import edits an existing workout. Its workout number and app token go to
     * the crux importer, and the converted file must end up with this same id.
     */
    @Nullable
    private final StdWorkoutId mEditStdWorkoutId;
    
    /**
     * Non-null only while an async run is in flight and cleared in onComplete, so a second
     * executeAsync is refused until the first one finishes.
     */
    @Nullable
    private AsyncTaskV2<Void, Void, Boolean> mTask;
    
    @Nullable
    private CruxFitWorkoutImporter mCruxImporter;
    
    @Nullable
    private StdFitFile mDstStdFitFile;
    
    /**
     * Workout id read from the converted FIT file; set only once conversion has produced a valid
     * destination file.
     */
    @Nullable
    private StdWorkoutId mActualStdWorkoutId;
    
    /**
     * Workout-level period from the last run that got past conversion; getStartTimeMs reads it.
     */
    @Nullable
    private StdPeriodCrux mWorkoutPeriod;
    
    /**
     * Defaults to true, so executeSync writes to the database unless
     * setAutoCommitToDatabase(false) was called first.
     */
    private boolean mAutoCommitToDatabase = true;
    
    private boolean mPostProcessing;
    
    /**
     * Optional edits handed to the crux importer; commitToDatabase also takes a replacement
     * workout name from them.
     */
    private CruxFitWorkoutImporterEditJobs mEditJobs;
    
    public StdFitWorkoutImporter(@NonNull File srcFit, @NonNull File dstFolder, @Nullable StdWorkoutId editStdWorkoutId) {
        mSrcFitFile = srcFit;
        mDstFolder = dstFolder;
        mEditStdWorkoutId = editStdWorkoutId;
    }
    
    /**
     * Returns false without starting anything while a previous async run is unfinished.
     * onPreComplete receives the raw result on the background thread; onComplete receives false
     * when the task was cancelled or returned no result.
     */
    public boolean executeAsync(@NonNull final StdFitWorkoutImporterCallback callback) {
        if (mTask != null) {
            Log.e(TAG, "executeAsync already running");
            return false;
        }
        
        mTask = new AsyncTaskV2<Void, Void, Boolean>(TAG, "executeAsync") {
            @Override
            public Boolean onBackground(Void... params) {
                final boolean rv = executeSync();
                callback.onPreComplete(rv);
                return rv;
            }

            @Override
            public void onComplete(Boolean rv, boolean cancelled) {
                // The task is cleared before the callback runs, so onComplete can start a new
                // executeAsync without being refused.
                mTask = null;

                if (cancelled || rv == null) {
                    callback.onComplete(false);
                } else {
                    callback.onComplete(rv);
                }
            }
        };

        mTask.start();
        return true;
    }
    
    /**
     * @return true if valid src file and import succeeded
     */
    public boolean executeSync() {
        // Runs the whole import on the calling thread in this order: check the source, configure
        // the track cfg, convert, resolve the destination file and id, verify an edit id, build
        // the workout period, optionally commit, then update the treadmill calibration. Each
        // failure returns false and leaves in place any fields already set.
        final long startTimeMs = TimePeriod.upTimeMs();
        
        if (mSrcFitFile.isFile() == false) {
            Log.e(TAG, "executeSync not a file", mSrcFitFile);
            return false;
        }
        
        Log.v(TAG, "executeSync srcFit", mSrcFitFile);
        Log.v(TAG, "executeSync srcFit", mSrcFitFile.length(), "bytes");
        Log.v(TAG, "executeSync dstFolder", mDstFolder);
        Log.v(TAG, "executeSync dstStdWorkoutId", mEditStdWorkoutId);
        
        // Get the track cfg and point the log and fit paths at the dst folder
        final CruxTrackCfg trackCfg = new StdTrackCfg().getCruxTrackCfg();
        final String dstFolderPath = mDstFolder.getPath();
        trackCfg.setOverride(0, 35, dstFolderPath);
        trackCfg.setOverride(0, 36, dstFolderPath);
        
        final int workoutNum = mEditStdWorkoutId != null ? mEditStdWorkoutId.getWorkoutNum() : -1;
        mCruxImporter = new CruxFitWorkoutImporter(mSrcFitFile.getPath(), trackCfg, workoutNum);
        
        if (mPostProcessing) {
            mCruxImporter.setPostProcessing();
        }
        
        // The app token and the workout number together identify the edited workout. The id check
        // after conversion fails the import if the converted file is under a different id.
        if (mEditStdWorkoutId != null) {
            mCruxImporter.registerEdit_AppToken(mEditStdWorkoutId.getAppToken());
        }
        
        if (mEditJobs != null) {
            mCruxImporter.registerEditJobs(mEditJobs);
        }
        
        // Conversion results are not returned here; the method reads them afterwards through
        // getDstFitPath, getWorkoutPeriod and the other getters.
        mCruxImporter.executeSync(); // Do the conversion
        
        final String dstFitPath = mCruxImporter.getDstFitPath();
        
        // A null path means the conversion produced no output file, so nothing else can be
        // resolved.
        if (dstFitPath == null) {
            Log.e(TAG, "executeSync getDstFitPath FAILED");
            return false;
        } else {
            mDstStdFitFile = StdFitFile.fromFile(new File(dstFitPath));
            
            // A null from fromFile is treated as an invalid destination path and fails the import
            // before any database work.
            if (mDstStdFitFile == null) {
                Log.e(TAG, "executeSync invalid dstFitPath", dstFitPath);
                return false;
            }
            
            mActualStdWorkoutId = mDstStdFitFile.getStdWorkoutId();
        }
        
        // When editing, the ids must match. For example, editing workout number 7 of a token but
        // getting a file for workout 8 fails here, before anything is committed.
        if (mEditStdWorkoutId != null && !mEditStdWorkoutId.equals(mActualStdWorkoutId)) {
            Log.e(TAG, "executeSync edit StdWorkoutId failed", mEditStdWorkoutId, mActualStdWorkoutId);
            return false;
        }
        
        if (!mDstStdFitFile.getStdWorkoutId().equals(mActualStdWorkoutId)) {
            Log.e(TAG, "executeSync StdWorkoutId mismatch", mDstStdFitFile, mActualStdWorkoutId);
            return false;
        }
        
        // Store workout period
        final CruxWorkoutPeriod cruxWorkoutPeriod = mCruxImporter.getWorkoutPeriod();
        
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "executeSync no cruxWorkoutPeriod");
            return false;
        }
        
        // Stored before the database commit, so getStartTimeMs has a value even when the commit
        // below fails.
        mWorkoutPeriod = new StdPeriodCrux(mActualStdWorkoutId, cruxWorkoutPeriod);
        
        Log.v(TAG, "executeSync mAutoCommitToDatabase=" + mAutoCommitToDatabase);
        
        if (mAutoCommitToDatabase) {
            if (commitToDatabase(mCruxImporter) == false) {
                Log.e(TAG, "executeSync commitToDatabase FAILED");
                return false;
            }
        }
        
        // Runs whether or not auto-commit is on, and only for treadmill workouts for which the
        // importer produced a run calibration.
        if (CruxWorkoutType.isTreadMill(cruxWorkoutPeriod.getCruxWorkoutType())) {
            final CruxCalibrationRun actualRunCalibration = mCruxImporter.getRunCalibration();
            if (actualRunCalibration != null) {
                final StdCfgManager cfgMgr = StdCfgManager.get();
                final long calibrationRunTimestamp = cfgMgr.getUpdateTimeMs(StdCfgType.CALIBRATION_RUN);
                // The measurement time is the workout's end: start plus total duration. For
                // example, a start of 1,000,000 ms and a total of 600,000 ms give 1,600,000, which
                // must be later than the config's last update time for the calibration to be
                // replaced.
                final long measurementTimestamp = cruxWorkoutPeriod.getStartTimeMs() + cruxWorkoutPeriod.getDurationTotalMs();
                
                // Only update the calibration if the treadmill measurement happens after the most recent update
                if (measurementTimestamp > calibrationRunTimestamp) {
                    cfgMgr.setUserCalibrationRun(actualRunCalibration.encode());
                }
            }
        }
        
        final long elapsedMs = TimePeriod.upTimeElapsedMs(startTimeMs);
        Log.v(TAG, "executeSync took", elapsedMs, "ms");
        
        return true;
    }
    
    @Nullable
    public File getDstFitFile() {
        // Null until executeSync has resolved a destination StdFitFile.
        return mDstStdFitFile == null ? null : mDstStdFitFile.getFile();
    }
    
    public long getStartTimeMs() {
        // Returns 0 instead of failing when executeSync has not run, or stopped before the workout
        // period was built.
        if (mCruxImporter == null) {
            Log.e(TAG, "getStartTimeMs no mCruxImporter");
            return 0L;
        }
        
        if (mWorkoutPeriod == null) {
            Log.e(TAG, "getStartTimeMs no workoutPeriod");
            return 0L;
        }
        
        return mWorkoutPeriod.getStartTimeMs();
    }
    
    @Nullable
    public StdPeriod getWorkoutPeriod() {
        // Builds a fresh StdPeriodCrux from the crux importer on every call instead of returning
        // mWorkoutPeriod. It returns null until conversion has produced both a period and a
        // workout id.
        if (mCruxImporter == null) {
            Log.e(TAG, "getWorkoutPeriod no mCruxImporter");
            return null;
        }
        
        CruxWorkoutPeriod cruxWorkoutPeriod = mCruxImporter.getWorkoutPeriod();
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "getWorkoutPeriod no workoutPeriod");
            return null;
        }
        
        if (mActualStdWorkoutId == null) {
            Log.e(TAG, "getWorkoutPeriod no mActualStdWorkoutId");
            return null;
        }
        
        return new StdPeriodCrux(mActualStdWorkoutId, cruxWorkoutPeriod);
    }
    
    public boolean isSrcFitValid() {
        // Always false before executeSync has created the crux importer, so the answer is only
        // meaningful after a run.
        if (mCruxImporter != null && mCruxImporter.isSrcFitValid()) {
            return true;
        }
        return false;
    }
    
    public void setAutoCommitToDatabase(boolean autoCommitToDatabase) {
        Log.v(TAG, "setAutoCommitToDatabase", autoCommitToDatabase);
        mAutoCommitToDatabase = autoCommitToDatabase;
    }
    
    public void setEditJobs(CruxFitWorkoutImporterEditJobs editJobs) {
        // Read both when executeSync builds the crux importer and in commitToDatabase, so set it
        // before executing; null means no edit jobs.
        mEditJobs = editJobs;
    }
    
    public void setPostProcessing() {
        // One-way switch; post-processing cannot be turned off again on this instance.
        mPostProcessing = true;
    }
    
    /**
     * Update the StdDatabase with the newly imported FIT file.
     */
    private boolean commitToDatabase(@NonNull CruxFitWorkoutImporter cruxImporter) {
        // Creates or updates the workout row, reconciles the session and lap rows, then commits
        // the workout, the sessions and the laps in that order. Surplus session and lap rows are
        // passed to db.delete inside updateSessions and updateLaps, before any commit call.
        final CloudId cloudId = CloudId.getCurrent();
        final CruxWorkoutPeriod cruxWorkoutPeriod = cruxImporter.getWorkoutPeriod();
        
        if (cruxWorkoutPeriod == null) {
            Log.e(TAG, "commitToDatabase getWorkoutPeriod FAILED");
            return false;
        }
        
        if (mDstStdFitFile == null) {
            Log.assert_("No DstStdFitFile");
            return false;
        }
        
        final StdWorkoutId stdWorkoutId = mDstStdFitFile.getStdWorkoutId();
        
        // Get the StdPeriodDao
        StdPeriodDao workoutDao = StdPeriodDao.queryWorkout(stdWorkoutId);
        // A new workout gets a DAO created under the current cloud id with the period's start
        // time; an existing workout is updated in place.
        if (workoutDao == null) {
            Log.v(TAG, "commitToDatabase creating new workoutDao");
            workoutDao = StdPeriodDao.createWorkout(cloudId, stdWorkoutId, cruxWorkoutPeriod.getStartTimeMs());
        } else {
            Log.v(TAG, "commitToDatabase updating existing workoutDao");
        }
        
        // The old name is captured before populateFromStdPeriod so it can be restored when the
        // edit jobs give no new name. Without edit jobs nothing restores it, and the name is
        // whatever populateFromStdPeriod leaves.
        final String oldWorkoutName = workoutDao.getName();
        final StdPeriod newWorkoutPeriod = new StdPeriodCrux(stdWorkoutId, cruxWorkoutPeriod);
        workoutDao.populateFromStdPeriod(newWorkoutPeriod);
        
        if (mEditJobs != null) {
            String editWorkoutName = mEditJobs.getEditWorkoutName();
            if (editWorkoutName != null) {
                Log.v(TAG, "commitToDatabase updating workout name", editWorkoutName);
                workoutDao.setName(editWorkoutName);
            } else if (oldWorkoutName != null && !oldWorkoutName.isEmpty()) {
                workoutDao.setName(oldWorkoutName);
            }
        }
        
        // Only for workout type 25, each config number listed in cfgNums is copied from the crux
        // importer onto the workout. A config for which the importer returns null is left
        // unchanged on the DAO.
        if (workoutDao.getCruxWorkoutType() == 25) {
            int[] cfgNums = {
                    24,
            };
            
            for (int cfgNum : cfgNums) {
                Float cfgValue = cruxImporter.getCfgValueNum(cfgNum);
                if (cfgValue != null) {
                    workoutDao.setTrackCfgTypeNum(cfgNum, cfgValue);
                }
            }
        }
        
        // Sessions and laps are reconciled before any commit, so the three levels are committed
        // together in the loop below.
        final List<StdPeriodDao> sessionDaos = updateSessions(cruxImporter, stdWorkoutId);
        final List<StdPeriodDao> lapDaos = updateLaps(cruxImporter, stdWorkoutId);
        
        workoutDao.commit(TAG);
        for (StdPeriodDao sessionDao : sessionDaos) {
            sessionDao.commit(TAG);
        }
        for (StdPeriodDao lapDao : lapDaos) {
            lapDao.commit(TAG);
        }
        
        return true;
    }
    
    /**
     * Matches stored lap rows to crux laps by position. Missing rows are appended with createLap,
     * surplus rows are deleted from the end, and then every row is refilled from the crux lap at
     * the same index. For example, 5 crux laps and 3 rows create rows for laps 3 and 4; 2 crux
     * laps and 3 rows delete the last row.
     */
    private List<StdPeriodDao> updateLaps(@NonNull CruxFitWorkoutImporter cruxImporter, StdWorkoutId stdWorkoutId) {
        final StdDatabase db = StdDatabaseManager.db();
        
        // Store lap periods
        final int cruxLapCount = cruxImporter.getLapCount();
        final List<StdPeriodDao> lapDaos = StdPeriodDao.queryLaps(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
        
        while (cruxLapCount > lapDaos.size()) {
            Log.v(TAG, "executeSync removing lapDao");
            final int lapDaosIndex = lapDaos.size();
            final CruxWorkoutPeriod lapPeriod = cruxImporter.getLapPeriod(lapDaosIndex);
            final int sessionIndex = lapPeriod.getSessionIndex();
            final int lapIndex = lapPeriod.getLapIndex();
            // A mismatch is only logged; the row is still created with the crux lap's own
            // lapIndex.
            if (lapDaosIndex != lapIndex) { // Sanity check
                Log.e(TAG, "executeSync lapIndex mismatch", lapIndex, lapDaosIndex);
            }
            final long lapStartTime = lapPeriod.getStartTimeMs();
            StdPeriodDao sessionDao = StdPeriodDao.createLap(stdWorkoutId, lapStartTime, sessionIndex, lapIndex);
            lapDaos.add(sessionDao);
        }
        
        // Removing from the end keeps the remaining rows at indices 0 to count-1, matching the
        // crux laps.
        while (cruxLapCount < lapDaos.size()) {
            Log.v(TAG, "executeSync creating new lapDao");
            final StdPeriodDao lapDao = lapDaos.get(lapDaos.size() - 1);
            db.delete(lapDao);
            lapDaos.remove(lapDao);
        }
        
        // By this point lapDaos.size() equals cruxLapCount, so every crux lap index has a row.
        for (int cruxLapIndex = 0; cruxLapIndex < cruxLapCount; cruxLapIndex++) {
            Log.v(TAG, "executeSync updating lapDao");
            final CruxWorkoutPeriod cruxLapPeriod = cruxImporter.getLapPeriod(cruxLapIndex);
            final StdPeriod stdLapPeriod = new StdPeriodCrux(stdWorkoutId, cruxLapPeriod);
            final StdPeriodDao lapDao = lapDaos.get(cruxLapIndex);
            lapDao.populateFromStdPeriod(stdLapPeriod);
        }
        
        return lapDaos;
    }
    
    /**
     * Same positional reconciliation as updateLaps, but the existing rows are queried by the
     * workout id and carry only a session index.
     */
    private List<StdPeriodDao> updateSessions(@NonNull CruxFitWorkoutImporter cruxImporter, StdWorkoutId stdWorkoutId) {
        final StdDatabase db = StdDatabaseManager.db();
        
        // Store session periods
        final int cruxSessionCount = cruxImporter.getSessionCount();
        final List<StdPeriodDao> sessionDaos = StdPeriodDao.querySessions(stdWorkoutId);
        
        while (cruxSessionCount > sessionDaos.size()) {
            Log.v(TAG, "executeSync removing sessionDao");
            final int sessionDaosIndex = sessionDaos.size();
            final CruxWorkoutPeriod cruxSessionPeriod = cruxImporter.getSessionPeriod(sessionDaosIndex);
            final int sessionIndex = cruxSessionPeriod.getSessionIndex();
            // A mismatch is only logged; the row is created with the crux session's own index.
            if (sessionDaosIndex != sessionIndex) { // Sanity check
                Log.e(TAG, "executeSync sessionIndex mismatch", sessionIndex, sessionDaosIndex);
            }
            final long startTimeMs = cruxSessionPeriod.getStartTimeMs();
            StdPeriodDao sessionDao = StdPeriodDao.createSession(stdWorkoutId, startTimeMs, sessionIndex);
            sessionDaos.add(sessionDao);
        }
        
        while (cruxSessionCount < sessionDaos.size()) {
            Log.v(TAG, "executeSync creating new sessionDao");
            final StdPeriodDao sessionDao = sessionDaos.get(sessionDaos.size() - 1);
            db.delete(sessionDao);
            sessionDaos.remove(sessionDao);
        }
        
        for (int cruxSessionIndex = 0; cruxSessionIndex < cruxSessionCount; cruxSessionIndex++) {
            Log.v(TAG, "executeSync updating sessionDao");
            final CruxWorkoutPeriod cruxSessionPeriod = cruxImporter.getSessionPeriod(cruxSessionIndex);
            final StdPeriod stdSessionPeriod = new StdPeriodCrux(stdWorkoutId, cruxSessionPeriod);
            final StdPeriodDao sessionDao = sessionDaos.get(cruxSessionIndex);
            sessionDao.populateFromStdPeriod(stdSessionPeriod);
        }
        
        return sessionDaos;
    }
    
    /**
     * Subclasses must implement onComplete; onPreComplete has an empty default and may be left
     * alone.
     */
    public static abstract class StdFitWorkoutImporterCallback {
        /**
         * Called on the background thread when executeSync has completed.
         */
        public void onPreComplete(boolean result) {};
        
        /**
         * Called when the async task has completed; false if it was cancelled.
         */
        public abstract void onComplete(boolean result);
    }
    
}
