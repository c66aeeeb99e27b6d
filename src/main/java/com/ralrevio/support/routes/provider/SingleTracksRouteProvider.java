/*
 * Syncs routes from a SingleTracks account. getRouteSummaries reads the whole route list in a
 * single request. For each summary the base sync finds stale, getRoute downloads a GPX file into
 * the given temporary file and parses it back into that same summary builder. No update check is
 * overridden, so the base comparison of all nine fields, including distance, ascent and deleted,
 * decides re-downloads.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.routes.factory.GPXFactory;
import com.ralrevio.support.routes.factory.SingleTracksFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.SingleTracksClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route provider for SingleTracks.
 * 
 */
public class SingleTracksRouteProvider extends RouteProvider {

    private static final String TAG = "SingleTracksRouteProvider";

    private final SingleTracksClient mClient;

    public SingleTracksRouteProvider(Context context) {
        mClient = new SingleTracksClient(context);
    }

    @Override
    public int getCruxRouteProviderType() {
        // Fixed provider code used by sync to scope its deletes and compared with the stored
        // providerType.
        return 32;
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
    public RouteImplem getRoute(StdRouteBuilder builder,
                                File destFile) {
        // getRoute does blocking network and file work, so the call is asserted to run on a worker
        // thread.
        ThreadChecker.assertWorker();

        final String providerId = builder.getProviderId();

        final Long providerIdLong = Convert.toLong(providerId);
        if (providerIdLong == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        Log.d(TAG, "getRoute", providerIdLong);
        // fetchRouteSync writes the GPX into destFile and reports the outcome through NetResult
        // instead of a boolean.
        final NetResult netResult = mClient.fetchRouteSync(providerIdLong,
                                                           destFile);
        if (!netResult.success()) {
            Log.e(TAG, "getRoute fetchRouteSync FAILED", netResult);
            return null;
        }

        // GPXFactory.fromFile fills this same builder from the file, so the summary name is
        // captured before parsing.
        final String name = builder.getName();

        if (!GPXFactory.fromFile(destFile,
                                 builder)) {
            Log.e(TAG, "getRoute GPXFactory.fromFile FAILED", providerId);
            return null;
        }

        builder.setName(name); // Restore the name from the route summary

        // Builds the summary builder itself, so fields such as providerId keep the values set by
        // SingleTracksFactory unless the GPX parse replaced them.
        final RouteImplem ret = builder.build();
        if (ret == null) {
            Log.e(TAG, "getRoute builder.build FAILED");
            return null;
        }

        return ret;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        final List<StdRouteBuilder> builders = new ArrayList<>();

        Log.d(TAG, "getRouteSummaries fetchRoutes");
        final JSONObject json = mClient.fetchRoutes();
        // Only a failed request returns null; an empty object gives an empty list, after which
        // sync deletes every stored route of this provider as stale.
        if (json == null) {
            Log.e(TAG, "getRouteSummaries fetchRoutes FAILED");
            return null;
        }

        // The response is an object keyed "0", "1" and so on, not an array. Every key is read, so
        // gaps in the numbering do not hide any item.
        final int length = json.length();
        // The key count serves only the log line.
        Log.d(TAG, "getRouteSummaries fetchRoutes OK", length);

        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            try {
                final JSONObject item = json.getJSONObject(keys.next());
                final StdRouteBuilder builder = SingleTracksFactory.fromJson(item);
                // A skipped item is not touched by this sync, so any stored copy of that route is
                // removed in the final stale-route cleanup.
                if (builder == null) {
                    Log.e(TAG, "getRouteSummaries fromJson FAILED");
                    continue;
                }

                builders.add(builder);
            } catch (JSONException e) {
                Log.e(TAG, "getRouteSummaries JSONException", e);
                e.printStackTrace();
                continue;
            }

        }

        return builders;
    }

}
