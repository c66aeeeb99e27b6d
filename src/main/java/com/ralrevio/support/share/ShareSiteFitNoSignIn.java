/*
 * Completes the FIT pipeline for sites without a session. ShareSiteFit still checks and exports
 * the workout, and uploadFitFile then reports AUTH_ERROR for the workout id that the StdFitFile
 * carries.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdFitFile;

/**
 * Stand-in for the sign-in service of a share site that takes workouts as FIT files; no sign-in
 * service can be reached here: an upload, once the FIT file is written, fails with AUTH_ERROR for
 * want of a session with the site.
 */
public abstract class ShareSiteFitNoSignIn extends ShareSiteFit {

    public ShareSiteFitNoSignIn(Context context) {
        super(context);
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile stdFitFile, @NonNull UploadListener listener) {
        Log.w(TAG(), "uploadFitFile not signed in", stdFitFile);
        // Called from the export task's onComplete, so the failure reaches the listener there. The
        // message names the site through getShareSiteType().getName.
        listener.onUploadFailed(stdFitFile.getStdWorkoutId(), getShareSiteType(),
                new ShareSiteUploadError(UploadErrorType.AUTH_ERROR,
                        "Not signed in to " + getShareSiteType().getName(getContext())));
    }
}
