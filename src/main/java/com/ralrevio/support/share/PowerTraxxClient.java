/*
 * Gives ShareSiteFitOAuthNoSignIn the POWERTRAXX site type and a redirect address. Checking, FIT
 * export, authorisation and the AUTH_ERROR upload failure all come from that class.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for PowerTraxx, which takes workouts as FIT files and signs in with OAuth. Stand-in
 * for the site's sign-in service, which can't be reached here (see ShareSiteFitOAuthNoSignIn).
 */
public class PowerTraxxClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "PowerTraxxClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/powertraxx";

    public PowerTraxxClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.POWERTRAXX;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
