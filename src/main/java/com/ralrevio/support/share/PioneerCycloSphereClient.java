package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Pioneer Cyclo-Sphere, which takes workouts as FIT files and signs in with OAuth;
 * signing in is not available in this build.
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
