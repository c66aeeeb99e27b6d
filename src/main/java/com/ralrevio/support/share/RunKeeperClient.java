package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.export.ExporterRunKeeper;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

/**
 * Share site for Runkeeper, which takes a workout as a JSON activity (path, distance and heart rate series). It signs in with OAuth.
 * Signing in to the site is not available in this build: its authorisation page is the site's
 * home page and an authorisation code is refused. An upload writes the workout's file
 * (rk.json) and then fails with AUTH_ERROR for want of a session with the site.
 */
public class RunKeeperClient extends ShareSite {

    private static final String TAG = "RunKeeperClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/runkeeper";

    public RunKeeperClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RUN_KEEPER;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String getAuthorizeUrl() {
        return getShareSiteType().getHomePageUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, String code) {
        Log.w(TAG, "authorize sign-in not available");
        listener.onAuthorize(false);
    }

    @Override
    public void checkExportAndUpload(@NonNull final StdWorkout stdWorkout, @NonNull File externalFilesDir,
                                     @NonNull final UploadListener listener) {
        final StdWorkoutId stdWorkoutId = stdWorkout.getStdWorkoutId();
        final ShareSiteType shareSiteType = getShareSiteType();
        final File file = createExportFile(stdWorkout, externalFilesDir, "rk.json");

        new AsyncTask<Void, Integer, Boolean>(TAG, "checkExportAndUpload") {

            @Override
            protected Boolean onBackground(Void[] params) {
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
                return ExporterRunKeeper.exportSync(stdWorkout, file, progress);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(stdWorkoutId, shareSiteType, values[0]);
            }

            @Override
            protected void onComplete(@Nullable Boolean exported, boolean cancelled) {
                if (cancelled || exported == null || !exported) {
                    Log.e(TAG, "checkExportAndUpload export FAILED", stdWorkoutId, file);
                    listener.onUploadFailed(stdWorkoutId, shareSiteType,
                            new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Export failed"));
                    return;
                }
                Log.w(TAG, "checkExportAndUpload not signed in", stdWorkoutId, file);
                listener.onUploadFailed(stdWorkoutId, shareSiteType,
                        new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                                "Not signed in to " + shareSiteType.getName(getContext())));
            }
        }.start();
    }
}
