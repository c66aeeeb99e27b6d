/*
 * Sets up the shared FIT-over-OAuth share site for Cycling Analytics. It passes this site's
 * redirect URL to the base class and supplies its ShareSiteType and log tag; all other behaviour
 * is inherited.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Cycling Analytics, which takes workouts as FIT files and signs in with OAuth.
 * Stand-in for the site's sign-in service, which can't be reached here (see
 * ShareSiteFitOAuthNoSignIn).
 */
public class CyclingAnalyticsClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "CyclingAnalyticsClient";

    /**
     * Passed to the base constructor as this site's OAuth redirect target.
     */
    private static final String REDIRECT_URL = "https://www.app.example/oauth/cyclinganalytics";

    public CyclingAnalyticsClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.CYCLING_ANALYTICS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
