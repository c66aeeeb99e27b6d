/*
 * Runs the upload path for OAuth sites whose formats are not FIT. checkExportAndUpload creates the
 * export file from the workout, the folder and the subclass's extension, then runs the subclass's
 * exportFile on an AsyncTask. It forwards that export's percentages to the UploadListener and ends
 * every upload with onUploadFailed. Unlike ShareSiteFit, it runs no workout type or location check
 * before exporting. Subclasses supply the site type, tag, extension and exporter; the
 * authorisation URL, redirect address and code refusal are shared here.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

/**
 * Stand-in for the OAuth sign-in service of a share site that takes a workout as a file of its own
 * format (written by exportFile); no sign-in service can be reached here. Its authorisation page
 * is the site's home page and an authorisation code is refused. An upload writes the workout's
 * file and then fails with AUTH_ERROR for want of a session with the site.
 */
public abstract class ShareSiteOAuthNoSignIn extends ShareSite {

    /**
     * Set once by the subclass constructor and returned unchanged by getRedirectUrl.
     */
    private final String mRedirectUrl;

    /**
     * The extension, without a dot, of the file an upload writes.
     */
    private final String mExtension;

    public ShareSiteOAuthNoSignIn(Context context, String redirectUrl, String extension) {
        super(context);
        mRedirectUrl = redirectUrl;
        mExtension = extension;
    }

    /**
     * Writes the workout to file; runs in the background. Progress, where the format reports it,
     * goes to progress.
     *
     * @return true if the file was written
     */
    protected abstract boolean exportFile(@NonNull StdWorkout stdWorkout, @NonNull File file,
                                          @NonNull Exporter.ExportListener progress);

    @Override
    public String getAuthorizeUrl() {
        return getShareSiteType().getHomePageUrl();
    }

    @Override
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, String code) {
        Log.w(TAG(), "authorize sign-in not available");
        listener.onAuthorize(false);
    }

    @Override
    public void checkExportAndUpload(@NonNull final StdWorkout stdWorkout, @NonNull File externalFilesDir,
                                     @NonNull final UploadListener listener) {
        final StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        final ShareSiteType shareSiteType = getShareSiteType();
        // The file is chosen on the caller's thread before the task starts, and the same File is
        // logged on either outcome.
        final File file = createExportFile(stdWorkout, externalFilesDir, mExtension);
        // The site's tag: inside the task, TAG() is the task's own
        final String tag = TAG();

        new AsyncTask<Void, Integer, Boolean>(tag, "checkExportAndUpload") {

            @Override
            protected Boolean onBackground(Void[] params) {
                // Each percent goes through publishProgress to onProgressUpdate, which reports it
                // on the task's progress callback; i and count are not passed on.
                final Exporter.ExportListener progress = new Exporter.ExportListener() {
                    @Override
                    public void onExportProgress(int percent, int i, int count) {
                        publishProgress(percent);
                    }

                    @Override
                    public void onExportComplete() {
                        // The result is handled in onComplete
                    }
                };
                return exportFile(stdWorkout, file, progress);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(stdWorkoutId, shareSiteType, values[0]);
            }

            @Override
            protected void onComplete(@Nullable Boolean exported, boolean cancelled) {
                // Cancellation, a null result and false are treated alike as an export failure
                // (IO_ERROR). A file that was written still ends in AUTH_ERROR, so this method
                // never calls onUploadSuccess.
                if (cancelled || exported == null || !exported) {
                    Log.e(tag, "checkExportAndUpload export FAILED", stdWorkoutId, file);
                    listener.onUploadFailed(stdWorkoutId, shareSiteType,
                            new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Export failed"));
                    return;
                }
                Log.w(tag, "checkExportAndUpload not signed in", stdWorkoutId, file);
                // The written file is not deleted here; only the listener learns of the failure,
                // with the site's display name in the message.
                listener.onUploadFailed(stdWorkoutId, shareSiteType,
                        new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                                "Not signed in to " + shareSiteType.getName(getContext())));
            }
        }.start();
    }
}
