/*
 * Adds the OAuth entry points to ShareSiteFitNoSignIn. A subclass supplies its redirect address
 * and site type; the login flow then gets the site's home page as the authorisation URL and a
 * false answer for any code.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/**
 * Stand-in for the OAuth sign-in service of a share site that takes workouts as FIT files; no
 * sign-in service can be reached here. Its authorisation page is the site's home page, an
 * authorisation code is refused, and an upload, once the FIT file is written, fails with
 * AUTH_ERROR for want of a session with the site.
 */
public abstract class ShareSiteFitOAuthNoSignIn extends ShareSiteFitNoSignIn {

    /**
     * Set once by the constructor and returned unchanged by getRedirectUrl.
     */
    private final String mRedirectUrl;

    public ShareSiteFitOAuthNoSignIn(Context context, String redirectUrl) {
        super(context);
        mRedirectUrl = redirectUrl;
    }

    @Override
    public String getAuthorizeUrl() {
        return getShareSiteType().getHomePageUrl();
    }

    @Override
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, String code) {
        // The code is neither used nor logged, and the listener is answered before authorize
        // returns.
        Log.w(TAG(), "authorize sign-in not available");
        listener.onAuthorize(false);
    }
}
