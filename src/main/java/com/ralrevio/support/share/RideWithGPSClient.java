/*
 * Extends ShareSiteFitNoSignIn with a name-and-password sign-in and route downloads. An upload
 * runs ShareSiteFit's check and FIT export before ShareSiteFitNoSignIn reports AUTH_ERROR.
 * authorize answers false, and both route fetches return false without touching their files.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;

import java.io.File;

/**
 * Share site for Ride with GPS: it takes workouts as FIT files and provides the user's routes. It
 * signs in with the user's name and password. Stand-in for the site's sign-in service, which can't
 * be reached here: the credentials are refused without being stored, route fetches fail, and an
 * upload, once the FIT file is written, fails with AUTH_ERROR, all for want of a session with the
 * site.
 */
public class RideWithGPSClient extends ShareSiteFitNoSignIn {

    private static final String TAG = "RideWithGPSClient";

    public RideWithGPSClient(Context context) {
        super(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RIDE_WITH_GPS;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void authorize(String username, String password, String trainingGroup, @NonNull AuthorizeListener listener) {
        // Only the user name is logged; the password and trainingGroup are ignored. The listener
        // is called on the caller's thread before authorize returns.
        Log.w(TAG, "authorize sign-in not available", username);
        listener.onAuthorize(false);
    }

    /**
     * Downloads a route (its JSON, with track points and cues) into destFile.
     *
     * @return true if the file was written
     */
    @WorkerThread
    public boolean fetchRoute(long routeId, @NonNull File destFile) {
        // Nothing is created or written at destFile, so a caller must not read the file after a
        // false result.
        Log.w(TAG, "fetchRoute not signed in", routeId, destFile);
        return false;
    }

    /**
     * Downloads one page of the user's route list (limit routes from offset; only the pinned
     * routes when pinned) into file.
     *
     * @return true if the file was written
     */
    @WorkerThread
    public boolean fetchRoutes(int offset, int limit, boolean pinned, @NonNull File file) {
        // Offset, limit and pinned are only logged; no page is requested and the file is left
        // untouched.
        Log.w(TAG, "fetchRoutes not signed in", offset, limit, pinned, file);
        return false;
    }
}
