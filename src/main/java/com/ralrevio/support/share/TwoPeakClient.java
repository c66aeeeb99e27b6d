/*
 * Supplies the _2PEAK site type and a redirect address to ShareSiteFitOAuthNoSignIn, which runs
 * the checking, the FIT export and the refused sign-in and upload.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for 2PEAK, which takes workouts as FIT files and signs in with OAuth. Stand-in for
 * the site's sign-in service, which can't be reached here (see ShareSiteFitOAuthNoSignIn).
 */
public class TwoPeakClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "TwoPeakClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/2peak";

    public TwoPeakClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType._2PEAK;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
