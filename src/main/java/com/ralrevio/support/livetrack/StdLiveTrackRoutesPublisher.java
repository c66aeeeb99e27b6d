/*
 * Uploads the selected route to the cloud when it has no cloud id yet, then broadcasts its local
 * route id together with its cloud route id. A selected-route change, a network reconnect or a due
 * retry in onPoll starts a five-step chain: pre-checks, cloud DAO query, route build, FIT export
 * on a background task, and upload. mCruxRouteId records the route the latest run was started for,
 * and the asynchronous steps compare against it so results for a route that has since been
 * replaced are dropped. Only a failed upload sets an uptime deadline, which onPoll turns into a
 * new run.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.CloudRoute;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.export.ExporterFit;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.StdRouteTaskResult;
import com.ralrevio.support.routes.StdRouteTask_BuildRouteFromCloudRouteDao;
import com.ralrevio.support.routes.model.RouteImplem;

import java.io.File;

/**
 * Ensure the currently selected route is in the cloud.
 * <p>
 * Listen for changes in the selected route, if needed, publish the route to the cloud.
 */
public class StdLiveTrackRoutesPublisher extends StdManager {

    // *********************************************************************************************
    // TRANSLATORS
    // *********************************************************************************************

    public static class Listener extends LocalIntentListener {

        private static final String TAG = StdLiveTrackRoutesPublisher.TAG;

        private static final String PREFIX = TAG + ".";

        /**
         * The only action this class broadcasts; it carries the route id under cruxRouteId and the
         * cloud id under cloudRouteId.
         */
        private static final String SELECTED_ROUTE_CHANGED_AND_EXISTS_IN_CLOUD = PREFIX + "SELECTED_ROUTE_CHANGED_AND_EXISTS_IN_CLOUD";

        /**
         * Sent both when the route turns out to be uploaded already and after a fresh upload, so
         * listeners see the same event either way.
         */
        @MainThread
        private static void notifySelectedRouteChangedAndExistsInCloud(@NonNull Context context,
                                                                       @NonNull CruxRouteId cruxRouteId,
                                                                       int cloudRouteId) {
            Intent broadcast = new Intent(SELECTED_ROUTE_CHANGED_AND_EXISTS_IN_CLOUD);
            cruxRouteId.populateIntent(broadcast, "cruxRouteId");
            broadcast.putExtra("cloudRouteId", cloudRouteId);
            sendLocalBroadcast(context, broadcast);
        }

        @MainThread
        protected void onSelectedRouteChangedAndExistsInCloud(@NonNull CruxRouteId cruxRouteId, int cloudRouteId) {
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(SELECTED_ROUTE_CHANGED_AND_EXISTS_IN_CLOUD);
        }

        /**
         * Unknown actions, and this action when no route id can be read from the intent, reach the
         * error log; a missing cloudRouteId extra arrives as -1.
         */
        @Override
        @MainThread
        protected final void onReceive(@NonNull String action, @NonNull Intent broadcast) {
            switch (action) {
                case SELECTED_ROUTE_CHANGED_AND_EXISTS_IN_CLOUD:
                    CruxRouteId cruxRouteId = CruxRouteId.fromIntent(broadcast, "cruxRouteId");
                    if (cruxRouteId != null) {
                        int cloudRouteId = broadcast.getIntExtra("cloudRouteId", -1);
                        onSelectedRouteChangedAndExistsInCloud(cruxRouteId, cloudRouteId);
                        return;
                    }
                    break;
            }
            Log.e(TAG, "onReceive action FAILED", action);
        }
    }

    // *********************************************************************************************
    // STATE
    // *********************************************************************************************

    private static final String TAG = "StdLiveTrackRoutesPublisher";

    /**
     * Selected route at the start of the latest run; it is set before any pre-check can fail, so
     * callbacks from older runs stop matching as soon as a new run begins.
     */
    @Nullable
    private CruxRouteId mCruxRouteId;

    /**
     * Uptime deadline in milliseconds for the next run after a failed upload; null when no retry
     * is pending.
     */
    @Nullable
    private Long mRetryTimeMs;

    // *********************************************************************************************
    // LISTENER
    // *********************************************************************************************

    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {

        @MainThread
        @Override
        protected void onNetworkConnected() {
            Log.v(TAG, "<< NetworkIntentListener onNetworkConnected");
            // A reconnect restarts the whole chain from the pre-checks, the same as a route
            // change.
            publishRoute1_PreChecks();
        }
    };

    public final StdRouteManager.Listener mStdRouteManagerListener = new StdRouteManager.Listener() {

        @MainThread
        @Override
        protected void onSelectedRouteChanged() {
            Log.v(TAG, "<< StdRouteManager onSelectedRouteChanged");
            publishRoute1_PreChecks();
        }
    };

    // *********************************************************************************************
    // MANAGER
    // *********************************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    public StdLiveTrackRoutesPublisher(Context context) {
        super(context);
    }

    @MainThread
    @Override
    public void onPoll(long timeSec) {
        super.onPoll(timeSec);

        // Example: with a deadline of 95000 ms uptime and 90000 now, 5000 ms remain and "5 sec" is
        // logged on ticks divisible by 5; once uptime reaches 95000 a new run starts and the
        // deadline is cleared.
        if (mRetryTimeMs != null) {
            long retryTimeMs = mRetryTimeMs - TimePeriod.upTimeMs();
            if (retryTimeMs <= 0) {
                publishRoute1_PreChecks();
                mRetryTimeMs = null;
            } else {
                if (timeSec % 5 == 0) {
                    Log.v(TAG, "onPoll retrying in", retryTimeMs / 1000, "sec");
                }
            }
        }
    }

    @MainThread
    @Override
    protected void onStart() {
        // Both listeners are registered here and removed in onStop; until one fires, no run
        // starts.
        Context context = getContext();

        mStdRouteManagerListener.start(context);
        mNetworkIntentListener.start(context);
    }

    @MainThread
    @Override
    protected void onStop() {
        mStdRouteManagerListener.stop();
        mNetworkIntentListener.stop();
    }

    // *********************************************************************************************
    // LOGIC
    // *********************************************************************************************

    @AnyThread
    private boolean isStillMyRoute(@NonNull CruxRouteId cruxRouteId) {
        // Compares with equals on the given non-null id, so a null mCruxRouteId never matches.
        return cruxRouteId.equals(mCruxRouteId);
    }

    @MainThread
    private void publishRoute1_PreChecks() {
        mCruxRouteId = StdRouteManager.get().getSelectedRouteId();

        if (mCruxRouteId == null) {
            Log.v(TAG, "publishRoute1_PreChecks no route");
            return;
        }

        Context context = getContext();

        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "publishRoute1_PreChecks no cloudId");
            return;
        }

        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.v(TAG, "publishRoute1_PreChecks no network");
            return;
        }

        // Temporary file named route.fit; it is the export target in step 4 and the file uploaded
        // in step 5.
        File fitFile = StdFileManager.get().getTmpFile("route.fit", true);
        if (fitFile == null) {
            Log.e(TAG, "publishRoute1_PreChecks FS error");
            return;
        }

        Log.v(TAG, "publishRoute1_PreChecks checks passed");

        publishRoute2_QueryRoute(cloudId, mCruxRouteId, fitFile);
    }

    /**
     * Looks up the route's cloud DAO. A null DAO ends the run, and a non-zero cloud id means the
     * route is already uploaded, so the event is broadcast without uploading. Zero continues to
     * step 3.
     */
    @MainThread
    private void publishRoute2_QueryRoute(@NonNull final CloudId cloudId, @NonNull final CruxRouteId cruxRouteId, @NonNull final File fitFile) {
        Log.v(TAG, ">> CloudRouteDao query in publishRoute2_QueryRoute");

        CloudRouteDao.query(cruxRouteId,
                new CloudRouteDao.CloudRouteDaoCallback() {

                    @MainThread
                    @Override
                    public void onComplete(@Nullable CloudRouteDao cloudRouteDao) {
                        boolean success = cloudRouteDao != null;
                        Log.ve(TAG, success, "<< CloudRouteDao queryAsync in publishRoute2_QueryRoute", ToString.ok(success));
                        if (!success) {
                            return;
                        }

                        // Checked inside the callback because the selected route may change while
                        // the query is in flight.
                        if (!isStillMyRoute(cruxRouteId)) {
                            Log.v(TAG, "publishRoute2_QueryRoute route has changed to ", mCruxRouteId, " cancelling", cruxRouteId);
                            return;
                        }

                        int cloudRouteId = cloudRouteDao.getObjectCloudId();
                        if (cloudRouteId != 0) {
                            Log.v(TAG, "publishRoute2_QueryRoute route already has a cloud ID, already uploaded", cloudRouteId);
                            Listener.notifySelectedRouteChangedAndExistsInCloud(getContext(), cruxRouteId, cloudRouteId);
                            return;
                        }

                        publishRoute3_LoadRoute(cloudRouteDao, cloudId, fitFile);
                    }
                });
    }

    /**
     * Builds a RouteImplem from the DAO in a route task, then checks the built route's own id
     * against the current selection before exporting.
     */
    @MainThread
    private void publishRoute3_LoadRoute(@NonNull final CloudRouteDao cloudRouteDao,
                                         @NonNull final CloudId cloudId,
                                         @NonNull final File fitFile) {

        new StdRouteTask_BuildRouteFromCloudRouteDao(TAG, cloudRouteDao, false, null) {

            @Override
            protected void onComplete(@NonNull StdRouteTaskResult result) {
                RouteImplem routeImplem = result.getRoute();
                boolean success = routeImplem != null;
                Log.ve(TAG, success, "publishRoute3_LoadRoute", ToString.ok(success), result);
                if (!success) {
                    return;
                }

                CruxRouteId cruxRouteId = routeImplem.getCruxRouteId();
                if (!isStillMyRoute(cruxRouteId)) {
                    Log.v(TAG, "publishRoute3_LoadRoute route has changed to ", mCruxRouteId, " cancelling", cruxRouteId);
                    return;
                }

                publishRoute4_CreateFit(cloudId, cloudRouteDao, routeImplem, fitFile);
            }

        }.start();
    }

    /**
     * Writes the FIT file in onBackground; a null or false result ends the run without logging,
     * and a true result is checked against the selection again before uploading.
     */
    @MainThread
    private void publishRoute4_CreateFit(@NonNull final CloudId cloudId,
                                         @NonNull final CloudRouteDao cloudRouteDao,
                                         @NonNull final RouteImplem routeImplem,
                                         @NonNull final File fitFile) {

        new AsyncTask<Void, Void, Boolean>(TAG, "publishRoute4_CreateFit") {

            @Override
            protected Boolean onBackground(Void[] voids) {
                return ExporterFit.exportRouteSync(routeImplem, fitFile);
            }

            @MainThread
            @Override
            protected void onComplete(Boolean success, boolean cancelled) {
                if ((success != null) && success) {
                    CruxRouteId cruxRouteId = routeImplem.getCruxRouteId();
                    if (!isStillMyRoute(cruxRouteId)) {
                        Log.v(TAG, "publishRoute4_CreateFit route has changed to ", mCruxRouteId, " cancelling", cruxRouteId);
                        return;
                    }

                    publishRoute5_Upload(cloudId, cloudRouteDao, routeImplem, fitFile);
                }
            }
        }.start();
    }

    /**
     * Builds a CloudRoute for the cloud id from the route and uploads the FIT file. A failed
     * result or a missing returned object schedules a retry 60000 ms of uptime later, while a
     * returned id of zero or less is only logged. On success the id is written into the DAO and
     * committed, so a later step 2 finds a non-zero id and skips the upload.
     */
    @MainThread
    private void publishRoute5_Upload(@NonNull CloudId cloudId,
                                      @NonNull final CloudRouteDao cloudRouteDao,
                                      @NonNull RouteImplem routeImplem,
                                      @NonNull File fitFile) {

        final CloudRoute cloudRoute = new CloudRoute(cloudId);
        cloudRoute.updateFrom(routeImplem);

        Log.v(TAG, ">> CloudRoute uploadAsync in publishRoute5_Upload");

        cloudRoute.uploadAsync(fitFile, new CloudObject.CloudObjectCallback<CloudRoute>() {
            @Override
            public void onPreComplete(@NonNull NetResult upResult,
                                      @Nullable CloudRoute newCloudRoute) {

                boolean success = upResult.success() && (newCloudRoute != null);
                Log.ve(TAG, success, "<< CloudRoute uploadAsync onPreComplete in publishRoute5_Upload", upResult);
                if (!success) {
                    mRetryTimeMs = TimePeriod.upTimeMs() + 60000; // Retry in 60 sec
                    return;
                }

                int cloudRouteId = newCloudRoute.getObjectCloudId();
                if (cloudRouteId <= 0) {
                    Log.e(TAG, "publishRoute5_Upload no cloudRouteId", newCloudRoute);
                    return;
                }

                Log.v(TAG, "publishRoute5_Upload setCloudRouteId", cloudRouteDao, "cloudRouteId=" + cloudRouteId);
                cloudRouteDao.setObjectCloudId(cloudRouteId);
                cloudRouteDao.commit(-1L, TAG);

                // The broadcast names the DAO's route id together with the new cloud id.
                Listener.notifySelectedRouteChangedAndExistsInCloud(getContext(), cloudRouteDao.getCruxRouteId(), cloudRouteId);
            }
        });
    }
}
