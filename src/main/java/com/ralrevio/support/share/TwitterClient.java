/*
 * Supplies the entry points of a three-step sign-in and of the workout post. Each answers its
 * callback at once, on the calling thread, with a refusal: the authentication URL is null and
 * authorize gives false. checkExportAndUpload calls onUploadFailed without checking the workout or
 * using externalFilesDir, and no export progress is reported.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * Share site for Twitter, which posts a message about each workout and signs in with Twitter's
 * OAuth 1 flow (a request token, the user's approval, then the verifier). Stand-in for Twitter's
 * sign-in service, which can't be reached here: no request token can be had, so there is no
 * authentication page, a verifier is refused, and a post (no file is written for it) fails with
 * AUTH_ERROR.
 */
public class TwitterClient extends ShareSite {

    private static final String TAG = "TwitterClient";

    /**
     * Receives the address of the page where the user approves the app, or null when there is
     * none.
     */
    public interface AuthenticationUrlCallback {
        /**
         * Called exactly once per request here; a null url means there is no approval page to
         * show.
         */
        void onComplete(@Nullable String url);
    }

    public TwitterClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TWITTER;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Asks for a request token and hands the callback the page to approve it on.
     */
    public void getTwitterAuthenticationUrl(@NonNull AuthenticationUrlCallback callback) {
        Log.w(TAG, "getTwitterAuthenticationUrl sign-in not available");
        callback.onComplete(null);
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, String verifier) {
        // The verifier is ignored and not logged.
        Log.w(TAG, "authorize sign-in not available");
        listener.onAuthorize(false);
    }

    @Override
    public void checkExportAndUpload(@NonNull StdWorkout stdWorkout, @NonNull File externalFilesDir,
                                     @NonNull UploadListener listener) {
        Log.w(TAG, "checkExportAndUpload not signed in", stdWorkout.getStdWorkoutId());
        // Unlike the file-based sites, the failure arrives before checkExportAndUpload returns,
        // with no onExportProgress calls first.
        listener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(),
                new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                        "Not signed in to " + getShareSiteType().getName(getContext())));
    }
}
