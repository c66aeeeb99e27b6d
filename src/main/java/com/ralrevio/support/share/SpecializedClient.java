package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Specialized Ride, which takes workouts as FIT files and signs in with OAuth;
 * signing in is not available in this build.
 */
public class SpecializedClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "SpecializedClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/specialized";

    public SpecializedClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SPECIALIZED;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
