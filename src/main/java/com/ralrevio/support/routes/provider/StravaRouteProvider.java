/*
 * Syncs ride routes from a Strava account through StravaClient. getRouteSummaries refreshes the
 * tokens and then pages through the route list 200 at a time, keeping only entries whose type
 * matches TYPE_RIDE. getRoute fetches a single route as JSON, builds the route from it in memory,
 * and only then writes that JSON to the temporary file that the base sync commits. Staleness uses
 * the base comparison of all nine fields.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.routes.factory.StravaFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.StravaClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route provider for Strava.
 * 
 */
public class StravaRouteProvider extends RouteProvider {

    private static final String TAG = "StravaRouteProvider";

    /**
     * Compared case-insensitively with each summary's "type" string; non-matching routes are left
     * out, so any stored copies of them are deleted at the end of sync.
     */
    private static final String TYPE_RIDE = "1";

    private final StravaClient mClient;

    public StravaRouteProvider(Context context) {
        mClient = new StravaClient(context);
    }

    @Override
    public int getCruxRouteProviderType() {
        // Fixed provider code used by sync to scope its deletes and compared with the stored
        // providerType.
        return 8;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public RouteImplem getRoute(StdRouteBuilder builder,
                                File destFile) {
        final String providerId = builder.getProviderId();

        long providerLong;
        try {
            // Long.parseLong throws NumberFormatException for a null or non-numeric id; returning
            // null makes sync skip only this route.
            providerLong = Long.parseLong(providerId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getRoute NumberFormatException", e);
            e.printStackTrace();
            return null;
        }

        Log.v(TAG, "getRoute fetch route", providerLong);
        // Returns parsed JSON in memory rather than writing to destFile as the other providers'
        // clients do, so the file is written below.
        final JSONObject json = mClient.fetchRoute(providerLong);
        if (json == null) {
            Log.e(TAG, "getRoute fetch route FAILED", providerLong);
            return null;
        }
        Log.v(TAG, "getRoute fetch route OK");

        try {
            final StdRouteBuilder retBuilder = StravaFactory.fromJson(json,
                                                                      true);
            if (retBuilder == null) {
                Log.e(TAG, "getRoute StravaFactory.fromJson FAILED");
                return null;
            }

            final RouteImplem ret = retBuilder.build();
            if (ret == null) {
                Log.e(TAG, "getRoute builder.build FAILED");
                return null;
            }

            // Writing happens only after the build succeeds, so a failed decode leaves destFile
            // empty; sync commits the route from this file.
            if (!JsonHelper.writeToFile(json,
                                        destFile)) {
                Log.e(TAG, "getRoute JsonHelper.writeToFile FAILED");
                return null;
            }

            return ret;
        } catch (Exception e) {
            Log.e(TAG, "getRoute Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refreshes the tokens before the first page so that a long paging run starts with current
     * credentials.
     */
    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        // Before we fetch the routes - ensure the tokens are up to date
        mClient.refreshSynchronously();

        final List<StdRouteBuilder> builders = new ArrayList<>();

        // Pages start at 1, and page 0 ends the loop; the next page is chosen before the current
        // items are processed, so the last page's items are still added.
        for (int page = 1; page != 0;) {
            Log.v(TAG, "getRouteSummaries fetch routes");
            final JSONArray routes = mClient.fetchRoutes(page,
                                                         200);
            if (routes == null) {
                Log.e(TAG, "getRouteSummaries fetch routes FAILED");
                return null;
            }

            int nRoutes = routes.length();
            Log.v(TAG, "getRouteSummaries fetch routes OK", nRoutes);

            // With 450 routes, pages 1, 2 and 3 return 200, 200 and 50, and page 3 ends the loop;
            // with exactly 400, page 3 returns 0 and ends it.
            if (nRoutes < 200) {
                Log.i(TAG, "getRouteSummaries", nRoutes, "routes, last");
                page = 0; // Results back without filling the 200, so we must be on the last page.
            } else {
                Log.i(TAG, "getRouteSummaries", nRoutes, "routes, more");
                page++;
            }

            for (int n = 0; n < nRoutes; n++) {
                try {
                    final JSONObject json = (JSONObject) routes.get(n);

                    // getString throws JSONException when "type" is missing, which the catch below
                    // handles by skipping the item.
                    final String type = json.getString("type");
                    if (!type.equalsIgnoreCase(TYPE_RIDE)) {
                        Log.w(TAG, "getRouteSummaries invalid type", type);
                        continue; // Only rides are synced
                    }

                    final StdRouteBuilder builder = StravaFactory.fromJson(json,
                                                                           false);
                    if (builder == null) {
                        Log.e(TAG, "getRouteSummaries StravaFactory.fromJson FAILED");
                        continue;
                    }

                    builders.add(builder);
                } catch (JSONException e) {
                    // Only this item is dropped; the remaining items and pages are still read.
                    Log.e(TAG, "getRouteSummaries JSONException", e);
                    e.printStackTrace();
                }
            }
        }

        return builders;
    }

}
