/*
 * Supplies the STRYD site type and a redirect address to ShareSiteFitOAuthNoSignIn, which does the
 * checking, the FIT export and the refused sign-in and upload.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Stryd, which takes workouts as FIT files and signs in with OAuth. Stand-in for
 * the site's sign-in service, which can't be reached here (see ShareSiteFitOAuthNoSignIn).
 */
public class StrydClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "StrydClient";

    private static final String REDIRECT_URL = "https://www.app.example/oauth/stryd";

    public StrydClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.STRYD;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
