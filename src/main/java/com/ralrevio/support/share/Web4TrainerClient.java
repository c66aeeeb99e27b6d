/*
 * Share-site client whose sign-in always fails: authorize logs the attempt and reports failure at
 * once, and the only other things it gives its FIT sharing base class are the site type and the
 * log tag.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * Share site for Web4Trainer, which takes workouts as FIT files and signs in with the user's name
 * and password in exchange for an access token. Stand-in for the site's sign-in service, which
 * can't be reached here: the credentials are refused without being stored, and an upload, once the
 * FIT file is written, fails with AUTH_ERROR for want of a session with the site.
 */
public class Web4TrainerClient extends ShareSiteFitNoSignIn {

    private static final String TAG = "Web4TrainerClient";

    public Web4TrainerClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.WEB4TRAINER;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void authorize(String username, String password, String trainingGroup, @NonNull AuthorizeListener listener) {
        Log.w(TAG, "authorize sign-in not available", username);
        // The failure is reported synchronously, before authorize returns, and the result is
        // always false. A caller therefore never reaches a signed-in state through this client.
        listener.onAuthorize(false);
    }
}
