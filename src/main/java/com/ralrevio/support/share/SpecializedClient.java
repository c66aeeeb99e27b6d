package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Specialized Ride, which takes workouts as FIT files and signs in with OAuth.
 * Stand-in for the site's sign-in service, which can't be reached here (see
 * ShareSiteFitOAuthNoSignIn).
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
