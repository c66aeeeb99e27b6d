package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A way of fetching routes from a third party route provider.
 * 
 */
public abstract class RouteProvider {

    /**
     * Set by cancelSync() and consumed with getAndSet(false), so one request cancels at most one
     * check point.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    /**
     * The type of the route provider.
     */
    public abstract int getCruxRouteProviderType();

    /**
     * @return whether the provider sync requires network access.
     *         Note if require network and there is no network - sync is skipped.
     */
    public abstract boolean requiresNetwork();

    @Override
    public String toString() {
        return "RouteProvider [" + CruxRouteProviderType.toString(getCruxRouteProviderType()) + "]";
    }

    /**
     * @return whether the provider is currently authorized.
     *         If not authorized - sync is skipped.
     */
    public abstract boolean isAuthenticated();

    /**
     * Get the list of {@link StdRouteBuilder route builders} from the {@link RouteProvider}.
     * 
     * @return the list of routes. null == error.
     */
    protected abstract List<StdRouteBuilder> getRouteSummaries();

    /**
     * Call to synchronize this {@link RouteProvider}.
     * If the {@link RouteProvider} is no longer authenticated - all routes are deleted.
     * 
     * @param context
     * @return true if sync was successful.
     */
    public boolean sync(Context context) {
        // Clears any cancel made before this run, so a cancelSync() that comes before this line
        // has no effect.
        mCancelled.set(false);

        final int cruxRouteProviderType = getCruxRouteProviderType();

        // Losing authorization removes all local routes of this provider type.
        if (!isAuthenticated()) {
            Log.d(TAG(), "sync not authorized, delete old routes", cruxRouteProviderType);
            CloudRouteDao.deleteAll(cruxRouteProviderType,
                                    TAG());
            return false;
        }

        if (requiresNetwork()) {
            if (!NetworkChecker.isNetworkAvailable(context)) {
                Log.w(TAG(), "sync no network");
                return false;
            }
        }

        // Checked before any network work, because each re-download goes through a file in this
        // folder.
        final File tmpFolder = StdFileManager.get().getTmpFolder();
        if (tmpFolder == null) {
            Log.e(TAG(), "sync FS error");
            return false;
        }

        Log.d(TAG(), "sync fetch route summaries");
        final List<StdRouteBuilder> builders = getRouteSummaries();
        // Returning before the cleanup below keeps all local routes when the list cannot be
        // fetched.
        if (builders == null) {
            Log.e(TAG(), "sync fetch route summaries FAILED");
            return false;
        }
        // Cancellation is only seen at these check points. A cancel during getRouteSummaries()
        // takes effect after it returns.
        if (mCancelled.getAndSet(false)) {
            Log.w(TAG(), "sync cancelled");
            return false;
        }

        Log.d(TAG(), "sync fetch route summaries OK syncing", builders.size(), "routes");

        /**
         * This is when the sync started.
         * All routes not touched after this time (ie are stale) shall be deleted.
         */
        final long deleteBeforeMs = TimeInstant.nowMs();

        // Every listed route is either re-downloaded or touched. Any early return skips the
        // cleanup, so stale routes survive until a sync completes.
        for (StdRouteBuilder builder : builders) {

            if (requiresNetwork()) {
                if (!NetworkChecker.isNetworkAvailable(context)) {
                    Log.w(TAG(), "sync no network, giving up mid sync");
                    return false;
                }
            }

            if (mCancelled.getAndSet(false)) {
                Log.w(TAG(), "sync cancelled");
                return false;
            }

            // A route whose fetch or commit fails is not touched, so the cleanup at the end
            // removes its old local copy.
            final boolean updateRequired = isUpdateRequired(builder);
            if (updateRequired) {
                Log.d(TAG(), "sync route stale", builder);

                /**
                 * If we have an old tmp file, delete it.
                 */
                final File tmpFile = new File(tmpFolder, "route.tmp");
                // One shared file serves every route. It is cleared so getRoute() gets the empty
                // file its contract asks for. If deletion fails, the loop goes on anyway.
                if (tmpFile.isFile()) {
                    if (!tmpFile.delete()) {
                        Log.w(TAG(), "sync delete FAILED", tmpFile, builder);
                    }
                }

                Log.d(TAG(), "sync fetch route details");
                final RouteImplem routeImplem = getRoute(builder, tmpFile);
                if (routeImplem == null) {
                    Log.e(TAG(), "sync fetch route details FAILED", builder);
                    continue;
                }
                // Checked after the download but before commit(), so a cancel here leaves the
                // local route unchanged.
                if (mCancelled.getAndSet(false)) {
                    Log.w(TAG(), "sync cancelled");
                    return false;
                }

                Log.d(TAG(), "sync saving route details");
                final boolean committed = routeImplem.commit(tmpFile);
                if (committed) {
                    Log.d(TAG(), "sync route compete");
                } else {
                    Log.e(TAG(), "sync routeImplem.commit FAILED");
                }
            } else {
                Log.d(TAG(), "sync route up-to-date", builder);
                // We do need to touch the route to ensure it does not get deleted in the cleaning
                // up step
                final CloudRouteDao dao = builder.getCloudRouteDao();
                // Refreshes the row without downloading anything; the route is still touched if
                // this commit fails.
                final boolean committed = dao.commit(-1L,
                                                     TAG(),
                                                     false);
                if (!committed) {
                    Log.e(TAG(), "sync commit FAILED", builder);
                }
            }
        }

        Log.d(TAG(), "sync delete all older than", deleteBeforeMs);
        // Reached only after the loop has run over every route, so only routes missing from the
        // provider list, or not refreshed, are removed.
        CloudRouteDao.deleteAllOlderThan(cruxRouteProviderType,
                                         deleteBeforeMs,
                                         TAG());

        return true;
    }

    /**
     * Takes effect only at sync()'s next check point. A sync started later clears it.
     */
    public void cancelSync() {
        Log.d(TAG(), "cancelSync");
        mCancelled.set(true);
    }

    /**
     * Download/Re-download/Update the route.
     * 
     * @param builder A {@link StdRouteBuilder} holding the third part info on the route.
     * @param destFile An empty file in which to save the route.
     * @return The {@link RouteImplem}, null == error.
     */
    public abstract RouteImplem getRoute(StdRouteBuilder builder,
                                         File destFile);

    /**
     * Delete all routes for this {@link RouteProvider}.
     */
    public void deleteAllRoutes() {
        Log.d(TAG(), "deleteAllRoutes");

        final int cruxRouteProviderType = getCruxRouteProviderType();

        CloudRouteDao.deleteAll(cruxRouteProviderType,
                                TAG());
    }

    // ********************************************************************************************************************
    // Protected methods
    // ********************************************************************************************************************

    /**
     * Does the {@link StdRouteBuilder route} need to be (re)downloaded
     * because either it does not exist locally or has been re-uploaded since the last download.
     * 
     * @param builder
     * @return whether the route needs to be (re)downloaded.
     */
    protected final boolean isUpdateRequired(StdRouteBuilder builder) {
        // Order: DB row, then field comparison, then the local file. Each returns early so that
        // the first cause is the one logged.
        final CruxRouteId cruxRouteId = builder.getCruxRouteId();

        // Ensure route exists on DB
        final CloudRouteDao dao = CloudRouteDao.query(cruxRouteId);
        if (dao == null) {
            Log.d(TAG(), "isUpdateRequired no local route, update", builder);
            return true;
        }

        if (isUpdateRequired(dao, builder)) {
            return true; // Log in isUpdateRequired(dao, builder)
        }

        // Ensure route file exists locally
        final File localFile = StdFileManager.get().getRouteFile(cruxRouteId);
        // A DB row whose route file is missing still forces a download.
        if (localFile == null || !localFile.isFile()) {
            Log.d(TAG(), "isUpdateRequired no local file, update");
            return true;
        }

        return false;
    }

    /**
     * Does the {@link StdRouteBuilder route} need to be (re)downloaded
     * 
     * @param dao Existing cached route date
     * @param builder Possibly more up to date route data
     * @return true if update required
     */
    protected boolean isUpdateRequired(CloudRouteDao dao,
                                       StdRouteBuilder builder) {
        // Every listed field must match for a route to count as up to date.
        if (isUpdateRequired("providerType",
                             dao.getCruxRouteProviderType(),
                             builder.getCruxRouteProviderType())) {
            return true;
        }

        if (isUpdateRequired("providerId",
                             dao.getProviderId(),
                             builder.getProviderId())) {
            return true;
        }

        if (isUpdateRequired("providerUpdatedAt",
                             dao.getProviderUpdateTimeMs(),
                             builder.getProviderUpdateTimeMs())) {
            return true;
        }

        if (isUpdateRequired("workoutType",
                             dao.getCruxWorkoutType(),
                             builder.getCruxWorkoutType())) {
            return true;
        }

        if (isUpdateRequired("distance",
                             dao.getDistanceM(),
                             builder.getDistanceM())) {
            return true;
        }

        if (isUpdateRequired("ascentM",
                             dao.getAscentM(),
                             builder.getAscentM())) {
            return true;
        }

        if (isUpdateRequired("name",
                             dao.getName(),
                             builder.getName())) {
            return true;
        }

        if (isUpdateRequired("starred",
                             dao.isStarred(),
                             builder.isStarred())) {
            return true;
        }

        if (isUpdateRequired("deleted",
                             dao.isDeleted(),
                             builder.isDeleted())) {
            return true;
        }

        return false;
    }

    protected final boolean isUpdateRequired(String field,
                                             Object dbValue,
                                             Object cloudValue) {
        // Null equals only null. Boxed values equal only with the same type, so an Integer 5
        // against a Long 5 counts as a change.
        boolean ret = !Objects.equals(dbValue, cloudValue);
        if (ret) {
            Log.d(TAG(), "isUpdateRequired not equal, update", field, dbValue, cloudValue);
        }
        return ret;
    }

    // ********************************************************************************************************************
    // Abstract methods
    // ********************************************************************************************************************

    protected abstract String TAG();

}
