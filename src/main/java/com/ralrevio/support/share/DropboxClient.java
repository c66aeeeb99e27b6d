package com.ralrevio.support.share;

import android.content.Context;

/**
 * Share site for Dropbox, which keeps the files in the user's storage, which takes workouts as FIT
 * files and signs in with OAuth; signing in is not available in this build.
 */
public class DropboxClient extends ShareSiteFitOAuthNoSignIn {

    private static final String TAG = "DropboxClient";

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
