/*
 * Binds the PIONEER_CYCLOSPHERE site type and its redirect address to ShareSiteFitOAuthNoSignIn.
 * That class supplies the whole flow: the workout check, the FIT export, and a sign-in and upload
 * that are refused.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Pioneer Cyclo-Sphere, which takes workouts as FIT files and signs in with OAuth.
 * Stand-in for the site's sign-in service, which can't be reached here (see
 * ShareSiteFitOAuthNoSignIn).
 */
public class PioneerCycloSphereClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "PioneerCycloSphereClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/cyclosphere";

    public PioneerCycloSphereClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.PIONEER_CYCLOSPHERE;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
