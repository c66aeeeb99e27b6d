/*
 * Syncs routes from a RideWithGPS account through RideWithGPSClient, plugging into the sync loop
 * of RouteProvider. getRouteSummaries first collects the pinned routes and marks them starred. It
 * then pages through the full route list and drops any id already taken from the pinned set, so
 * each route appears once. For each summary the base sync finds stale, getRoute downloads the
 * route file into the given temporary file, decodes it with RWGPSFactory and carries over the
 * starred flag. The narrower isUpdateRequired override decides which summary changes force a new
 * download.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.RWGPSFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.RideWithGPSClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Route provider for RideWithGPS.
 */
public class RWGPSRouteProvider extends RouteProvider {

    private static final String TAG = "RWGPSRouteProvider";

    /**
     * Created once per provider and shared by isAuthenticated and getRoute; getRouteSummaries also
     * passes it to the static getPinnedRoutes.
     */
    private final RideWithGPSClient mClient;

    public RWGPSRouteProvider(Context context) {
        mClient = new RideWithGPSClient(context);
    }

    @Override
    public int getCruxRouteProviderType() {
        // Fixed provider code that sync passes to CloudRouteDao.deleteAll and deleteAllOlderThan,
        // and that isUpdateRequired compares with the stored providerType.
        return 11;
    }

    @Override
    public boolean isAuthenticated() {
        // When this is false, the base sync deletes every stored route of this provider type and
        // returns false without fetching anything.
        return mClient.isAuthorized();
    }

    @Override
    public boolean requiresNetwork() {
        // Returning true makes sync check the network before fetching summaries and again before
        // each route, giving up mid-sync if it is gone.
        return true;
    }

    @Override
    public RouteImplem getRoute(StdRouteBuilder builder,
                                File destFile) {
        final String providerId = builder.getProviderId();

        // Convert.toLong yields null for an id it cannot parse; returning null then makes sync log
        // and skip only this route.
        final Long routeId = Convert.toLong(providerId);
        if (routeId == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        // Download the RWGPS route file
        Log.d(TAG, "getRoute fetchRoute", routeId);
        // Writes the download into destFile, which sync has emptied beforehand and later hands to
        // RouteImplem.commit.
        final boolean ok = mClient.fetchRoute(routeId,
                                              destFile);
        if (!ok) {
            Log.e(TAG, "getRoute fetchJsonSync FAILED");
            return null;
        }

        // Decodes the file just written into a new builder rather than filling the summary builder
        // passed in.
        final StdRouteBuilder retBuilder = RWGPSFactory.decodeRouteFile(destFile,
                                                                        true);
        if (retBuilder == null) {
            Log.e(TAG, "getRoute RWGPSFactory.decodeRouteFile() FAILED");
            return null;
        }

        // Ensure starred is copied
        retBuilder.setStarred(builder.isStarred());

        // The decoded builder is a separate object, so the starred value that getPinnedRoutes put
        // on the summary reaches the built route only through the copy above; any null result here
        // makes sync skip the route.
        final RouteImplem routeImplem = retBuilder.build();
        if (routeImplem == null) {
            Log.e(TAG, "getRoute builder.build() FAILED");
            return null;
        }

        return routeImplem;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Returns every pinned route as a starred builder, or null if the temp file cannot be created
     * or any page fails, in which case routes from earlier pages are discarded too.
     */
    private static List<StdRouteBuilder> getPinnedRoutes(RideWithGPSClient client) {
        final File file = StdFileManager.get().getTmpFile(TAG + ".getPinnedRoutes",
                                                          true);
        if (file == null) {
            Log.e(TAG, "getPinnedRoutes FS error");
            return null;
        }

        final List<StdRouteBuilder> pinnedRoutes = new ArrayList<>();

        // Requests pages of 100 at offsets 0, 100, 200 and so on, reusing one temp file that each
        // request overwrites.
        for (int offset = 0;; offset += 100) {
            Log.d(TAG, "getPinnedRoutes fetchRoutes", offset, 100);

            final boolean ok = client.fetchRoutes(offset,
                                                  100,
                                                  true,
                                                  file);
            if (!ok) {
                Log.e(TAG, "getPinnedRoutes fetchJsonSync FAILED");
                return null;
            }

            final int count = RWGPSFactory.decodePinnedRoutes(file,
                                                              new RouteImplem.BuilderCallback() {
                                                                  @Override
                                                                  public void onBuilder(StdRouteBuilder builder) {
                                                                      // This is where starred enters the summaries, so it
                                                                      // is later compared with the stored flag.
                                                                      builder.setStarred(true);
                                                                      pinnedRoutes.add(builder);
                                                                  }
                                                              });

            // With 230 pinned routes the pages return 100, 100 and 30, so the loop stops after
            // offset 200; with exactly 100 there is one extra request at offset 100 that returns
            // 0.
            if (count < 100) {
                file.delete();
                return pinnedRoutes; // No more pages to fetch
            }
        }
    }

    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        Log.d(TAG, "getRouteSummaries");

        final File file = StdFileManager.get().getTmpFile(TAG + ".getRouteSummaries",
                                                          true);
        if (file == null) {
            Log.e(TAG, "getRouteSummaries FS error");
            return null;
        }

        final List<StdRouteBuilder> builders = new ArrayList<>();
        // Holds the ids of the pinned routes so that the regular pages can skip them; the lookup
        // is a linear contains on a list.
        final List<String> pinnedRouteIds = new ArrayList<>();

        final List<StdRouteBuilder> pinnedRoutes = getPinnedRoutes(mClient);
        if (pinnedRoutes != null) {
            Log.d(TAG, "getRouteSummaries getPinnedRoutes", pinnedRoutes.size(), "found");
            builders.addAll(pinnedRoutes);
            for (StdRouteBuilder route : pinnedRoutes) {
                final String providerId = route.getProviderId();
                pinnedRouteIds.add(providerId);
            }
        } else {
            // Without pinned routes, any route that also appears in the regular pages is kept
            // without the starred flag.
            Log.w(TAG, "getRouteSummaries getPinnedRoutes FAILED");
        }

        for (int offset = 0;; offset += 100) {
            Log.d(TAG, "getRouteSummaries fetchRoutes", offset, 100);

            final boolean ok = mClient.fetchRoutes(offset,
                                                   100,
                                                   false,
                                                   file);
            if (!ok) {
                Log.e(TAG, "getRouteSummaries fetchJsonSync FAILED");
                // A failed page discards everything collected, pinned routes included, and sync
                // then returns false before its stale-route cleanup.
                return null;
            }

            final int count = RWGPSFactory.decodeRoutes(file,
                                                        new RouteImplem.BuilderCallback() {
                                                            @Override
                                                            public void onBuilder(StdRouteBuilder builder) {
                                                                final String providerId = builder.getProviderId();
                                                                // Keeps the pinned copy, which carries starred =
                                                                // true, instead of this unstarred duplicate.
                                                                if (pinnedRouteIds.contains(providerId)) {
                                                                    Log.d(TAG, "getRouteSummaries already downloaded from pinned", providerId);
                                                                } else {
                                                                    builders.add(builder);
                                                                }
                                                            }
                                                        });

            if (count < 100) {
                // Uses the same end-of-list rule as getPinnedRoutes: a page with fewer than 100
                // entries is the last.
                return builders; // No more pages to fetch
            }
        }
    }

    @Override
    protected boolean isUpdateRequired(CloudRouteDao dao,
                                       StdRouteBuilder builder) {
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

        if (isUpdateRequired("name",
                             dao.getName(),
                             builder.getName())) {
            return true;
        }

        // Pinning or unpinning a route upstream changes starred and so forces a full download of
        // that route.
        if (isUpdateRequired("starred",
                             dao.isStarred(),
                             builder.isStarred())) {
            return true;
        }

        return false;
    }

}
