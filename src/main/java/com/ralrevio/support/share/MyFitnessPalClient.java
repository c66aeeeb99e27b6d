package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.export.ExporterMyFitnessPal;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

/**
 * Share site for MyFitnessPal, which takes a workout as a JSON exercise entry (calories, duration, distance, heart rate). It signs in with OAuth.
 * Signing in to the site is not available in this build: its authorisation page is the site's
 * home page and an authorisation code is refused. An upload writes the workout's file
 * (mfp.json, which carries the access token) and then fails with AUTH_ERROR for want of a session with the site.
 */
public class MyFitnessPalClient extends ShareSite {

    private static final String TAG = "MyFitnessPalClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/myfitnesspal";

    public MyFitnessPalClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MY_FITNESS_PAL;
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
        final File file = createExportFile(stdWorkout, externalFilesDir, "mfp.json");

        new AsyncTask<Void, Void, Boolean>(TAG, "checkExportAndUpload") {

            @Override
            protected Boolean onBackground(Void[] params) {
                return ExporterMyFitnessPal.exportSync(stdWorkout, file, getAccessToken());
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
