/*
 * An edit runs in three stages: callers register jobs on getEditJobs, executeAsync runs
 * executeSync on a background task, and onComplete then optionally asks the cloud sync to run and
 * reports the result. executeSync re-imports the workout's FIT file into a temporary folder with
 * those jobs, parks the original there as a backup, moves the edited file into the FIT folder, and
 * renames the backup back if that move fails. The temporary folder is deleted on every path except
 * a failed restore.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.CruxFitWorkoutImporterEditJobs;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;

import java.io.File;

/**
 * Edits a saved workout: its FIT file is re-imported with the registered edit jobs (name, type,
 * trim...), which rewrites the workout's FIT file and its database rows under the same workout
 * id. A server edit is one the cloud copy must follow too, so the cloud sync is asked to run.
 */
public class StdWorkoutEditTask {

    private static final String TAG = "StdWorkoutEditTask";

    public interface StdWorkoutEditTaskCallback {
        void onComplete(boolean isOk);
    }

    @NonNull
    private final StdWorkoutId mStdWorkoutId;

    private final boolean mServerEdit;

    /**
     * Created once per task, so the jobs registered through getEditJobs are the ones executeSync
     * applies.
     */
    @NonNull
    private final CruxFitWorkoutImporterEditJobs mEditJobs = new CruxFitWorkoutImporterEditJobs();

    public StdWorkoutEditTask(@NonNull StdWorkoutId stdWorkoutId, boolean serverEdit) {
        mStdWorkoutId = stdWorkoutId;
        mServerEdit = serverEdit;
    }

    /**
     * The edits to make; register them before executeAsync.
     */
    @NonNull
    public CruxFitWorkoutImporterEditJobs getEditJobs() {
        return mEditJobs;
    }

    public void executeAsync(@Nullable final StdWorkoutEditTaskCallback callback) {
        new AsyncTask<Void, Void, Boolean>(TAG, "executeAsync") {
            @Override
            protected Boolean onBackground(@NonNull Void... params) {
                return executeSync();
            }

            @Override
            protected void onComplete(@Nullable Boolean ok, boolean cancelled) {
                // A cancelled run or a null result counts as a failure, so the callback always
                // receives a plain boolean.
                final boolean isOk = !cancelled && (ok != null) && ok;
                // Only a successful server edit asks for a sync; when optManager returns null, the
                // sync request is skipped.
                if (isOk && mServerEdit) {
                    final StdCloudWorkoutSyncManager cloudSync = StdApp.optManager(StdCloudWorkoutSyncManager.class);
                    if (cloudSync != null) {
                        cloudSync.syncSoon(TAG);
                    }
                }
                if (callback != null) {
                    callback.onComplete(isOk);
                }
            }
        }.start();
    }

    private boolean executeSync() {
        final StdFileManager fileManager = StdFileManager.get();
        final File fitFolder = fileManager.getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "executeSync FS error");
            return false;
        }

        final StdFitFile srcFitFile = StdFitFile.queryFirst(fitFolder, mStdWorkoutId);
        if (srcFitFile == null) {
            Log.e(TAG, "executeSync no FIT file for", mStdWorkoutId);
            return false;
        }

        // The edited file is built aside, then takes the place of the original.
        final File tmpFolder = fileManager.getTmpFolder(TAG);
        if (tmpFolder == null) {
            Log.e(TAG, "executeSync no tmp folder");
            return false;
        }

        // The importer reads the original and writes its output into tmpFolder under the same
        // workout id, which is why the edited file is then looked up there.
        final StdFitWorkoutImporter importer = new StdFitWorkoutImporter(srcFitFile.getFile(), tmpFolder, mStdWorkoutId);
        importer.setEditJobs(mEditJobs);

        if (!importer.executeSync()) {
            Log.e(TAG, "executeSync import FAILED", srcFitFile);
            FileHelper.deleteFolder(tmpFolder, true);
            return false;
        }

        final StdFitFile editedFitFile = StdFitFile.queryFirst(tmpFolder, mStdWorkoutId);
        if (editedFitFile == null) {
            Log.e(TAG, "executeSync no edited FIT file", mStdWorkoutId);
            FileHelper.deleteFolder(tmpFolder, true);
            return false;
        }

        final File srcFile = srcFitFile.getFile();
        // The backup goes inside tmpFolder, so a successful run deletes it along with the folder.
        final File backupFile = new File(tmpFolder, srcFile.getName() + ".bak");
        // If the source file is already gone, there is nothing to back up, and the edited file is
        // still moved in.
        if (srcFile.isFile() && !srcFile.renameTo(backupFile)) {
            Log.e(TAG, "executeSync backup FAILED", srcFile);
            FileHelper.deleteFolder(tmpFolder, true);
            return false;
        }

        // moveTo's result decides the outcome; on success the backup is dropped with the folder.
        final boolean moved = editedFitFile.moveTo(fitFolder);
        Log.ve(TAG, moved, "executeSync move edited FIT file", editedFitFile, fitFolder);
        // After a failed move the backup is renamed back to the source. If that rename also fails,
        // tmpFolder is left in place, so the backup is not deleted with it.
        if (!moved && backupFile.isFile() && !backupFile.renameTo(srcFile)) {
            Log.e(TAG, "executeSync restore FAILED", backupFile);
            return false;
        }
        FileHelper.deleteFolder(tmpFolder, true);
        return moved;
    }

    @NonNull
    @Override
    public String toString() {
        return "StdWorkoutEditTask [" + mStdWorkoutId + (mServerEdit ? " server" : "") + "]";
    }
}
