package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdFitFile;

/**
 * Share site for Cycling Analytics, which takes workouts as FIT files and signs in with OAuth.
 * Signing in to the site is not available in this build: its authorisation page is the site's
 * home page, an authorisation code is refused, and an upload, once the FIT file is written, fails
 * with AUTH_ERROR for want of a session with the site.
 */
public class CyclingAnalyticsClient extends ShareSiteFit {

    private static final String TAG = "CyclingAnalyticsClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/cyclinganalytics";

    public CyclingAnalyticsClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.CYCLING_ANALYTICS;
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
    protected void uploadFitFile(@NonNull StdFitFile stdFitFile, @NonNull UploadListener listener) {
        Log.w(TAG, "uploadFitFile not signed in", stdFitFile);
        listener.onUploadFailed(stdFitFile.getStdWorkoutId(), getShareSiteType(),
                new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                        "Not signed in to " + getShareSiteType().getName(getContext())));
    }
}
