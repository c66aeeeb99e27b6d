/*
 * Sets up the shared FIT-over-OAuth share site for Dropbox. It passes this site's redirect URL to
 * the base class and supplies its ShareSiteType and log tag; all other behaviour is inherited.
 */
package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Dropbox, which keeps the files in the user's storage, which takes workouts as FIT
 * files and signs in with OAuth. Stand-in for the site's sign-in service, which can't be reached
 * here (see ShareSiteFitOAuthNoSignIn).
 */
public class DropboxClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "DropboxClient";

    /**
     * Passed to the base constructor as this site's OAuth redirect target.
     */
    private static final String REDIRECT_URL = "https://www.app.example/oauth/dropbox";

    public DropboxClient(Context context) {
        super(context, REDIRECT_URL);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.DROPBOX;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
