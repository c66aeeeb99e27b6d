/*
 * Runs the upload pipeline for FIT-based sites. checkExportAndUpload validates the workout on the
 * caller's thread, then runs the FIT export on an AsyncTask. Only after a successful export does
 * it pass the StdFitFile to the subclass's uploadFitFile. Failures before the upload reach the
 * UploadListener as onUploadFailed, either at once (workout rejected) or from the task's
 * completion (IO_ERROR). The site type from getShareSiteType drives both the check and every
 * listener call.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.ExporterFit;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

/**
 * A share site that takes workouts as FIT files. A workout is first checked against what the site
 * accepts, then exported to a FIT file in the given folder (progress goes to onExportProgress),
 * and the file is handed to uploadFitFile. A FIT file that already exists can be handed to
 * uploadFitFile directly.
 */
public abstract class ShareSiteFit extends ShareSite {

    public ShareSiteFit(Context context) {
        super(context);
    }

    /**
     * Uploads the file and reports the result to the listener (onUploadSuccess or onUploadFailed).
     */
    protected abstract void uploadFitFile(@NonNull StdFitFile stdFitFile, @NonNull UploadListener listener);

    @Override
    public void checkExportAndUpload(@NonNull final StdWorkout stdWorkout, @NonNull final File externalFilesDir,
                                     @NonNull final UploadListener listener) {
        final StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        final ShareSiteType shareSiteType = getShareSiteType();

        // The check runs before any file is chosen, so a rejected workout fails at once and never
        // starts a task or writes anything.
        final ShareSiteUploadError checkError = checkWorkout(stdWorkout);
        if (checkError != null) {
            Log.w(TAG(), "checkExportAndUpload workout not accepted", stdWorkoutId, checkError);
            listener.onUploadFailed(stdWorkoutId, shareSiteType, checkError);
            return;
        }

        // The target file is derived from the workout and folder before the task starts. The same
        // StdFitFile is later handed to uploadFitFile, so the upload reads exactly the file the
        // export wrote.
        final StdFitFile stdFitFile = StdFitFile.fromStdWorkout(stdWorkout, externalFilesDir);
        Log.i(TAG(), "checkExportAndUpload exporting", stdWorkoutId, stdFitFile);

        new AsyncTask<Void, Integer, Boolean>(TAG(), "checkExportAndUpload") {

            @Override
            protected Boolean onBackground(Void[] params) {
                return ExporterFit.exportSync(stdWorkout, stdFitFile.getFile(), new Exporter.ExportListener() {
                    @Override
                    public void onExportProgress(int percent, int i, int count) {
                        // publishProgress passes the percent on to onProgressUpdate, where it
                        // arrives as values[0]; i and count are dropped.
                        publishProgress(percent);
                    }

                    @Override
                    public void onExportComplete() {
                        // The result is handled in onComplete
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(stdWorkoutId, shareSiteType, values[0]);
            }

            @Override
            protected void onComplete(@Nullable Boolean exported, boolean cancelled) {
                // A cancelled task, a null result and false from the exporter all count as an I/O
                // failure. uploadFitFile is reached only when exportSync returned true.
                if (cancelled || exported == null || !exported) {
                    Log.e(TAG(), "checkExportAndUpload export FAILED", stdWorkoutId);
                    listener.onUploadFailed(stdWorkoutId, shareSiteType,
                            new ShareSiteUploadError(UploadErrorType.IO_ERROR, "FIT export failed"));
                    return;
                }
                uploadFitFile(stdFitFile, listener);
            }
        }.start();
    }

    /**
     * @return why the site can't take the workout, or null when it can
     */
    @Nullable
    private ShareSiteUploadError checkWorkout(@NonNull StdWorkout stdWorkout) {
        final ShareSiteType shareSiteType = getShareSiteType();
        // The checks run in order, so a workout of an unsupported type reports
        // SITE_NOT_SUPPORT_WORKOUT_TYPE even if it also lacks locations. A site that needs
        // locations rejects any workout without LAT data.
        if (!shareSiteType.supportsWorkoutType(stdWorkout.getCruxWorkoutType())) {
            return new ShareSiteUploadError(UploadErrorType.SITE_NOT_SUPPORT_WORKOUT_TYPE);
        }
        if (shareSiteType.requiresLocations() && !stdWorkout.contains(CruxDataType.LAT)) {
            return new ShareSiteUploadError(UploadErrorType.SITE_REQUIRES_LOCATIONS);
        }
        return null;
    }
}
