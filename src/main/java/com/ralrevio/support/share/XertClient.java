package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Xert, which takes workouts as FIT files and signs in with OAuth; signing in is not
 * available in this build.
 */
public class XertClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "XertClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/xert";

    public XertClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.XERT;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
