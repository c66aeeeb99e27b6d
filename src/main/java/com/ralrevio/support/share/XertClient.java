/*
 * Share-site client for the XERT site type that only supplies its type, its log tag and its OAuth
 * redirect address, leaving sign-in and upload to the FIT OAuth base class.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Xert, which takes workouts as FIT files and signs in with OAuth. Stand-in for the
 * site's sign-in service, which can't be reached here (see ShareSiteFitOAuthNoSignIn).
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
