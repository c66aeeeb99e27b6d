/*
 * Lists and downloads routes through an MTBProjectClient. getRouteSummaries turns each element of
 * the fetched JSON array into a summary builder with MTBProjectFactory. getRoute downloads the
 * chosen route's GPX to savePath, parses it into the same builder it was given and then builds the
 * RouteImplem. Failures are logged and give null.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.routes.factory.GPXFactory;
import com.ralrevio.support.routes.factory.MTBProjectFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.MTBProjectClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTBProjectRouteProvider extends RouteProvider {

    private static final String TAG = "MTBProjectRouteProvider";

    private final MTBProjectClient mClient;

    public MTBProjectRouteProvider(@NonNull Context context) {
        mClient = new MTBProjectClient(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxRouteProviderType() {
        return 33;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Nullable
    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        // Returned even when empty if the fetch succeeded; only a null array makes this method
        // return null.
        List<StdRouteBuilder> builders = new ArrayList<>();

        Log.d(TAG, "getRouteSummaries fetchRoutes");
        JSONArray rsp = mClient.fetchRoutes();
        if (rsp == null) {
            Log.e(TAG, "getRouteSummaries fetchRoutes FAILED");
            return null;
        }

        final int count = rsp.length();
        Log.d(TAG, "getRouteSummaries fetchRoutes OK", count);

        for (int index = 0; index < count; index++) {
            // The try wraps a single element, so a JSONException skips only that element and the
            // loop goes on with the next index.
            try {
                JSONObject json = rsp.getJSONObject(index);

                StdRouteBuilder builder = MTBProjectFactory.fromJson(json);
                if (builder == null) {
                    Log.e(TAG, "getRouteSummaries fromJson FAILED");
                } else {
                    Log.d(TAG, "getRouteSummaries adding builder", builder);
                    builders.add(builder);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getRouteSummaries JSONException", e);
                e.printStackTrace();
            }
        }

        return builders;
    }

    @Nullable
    @Override
    public RouteImplem getRoute(@NonNull StdRouteBuilder builder, @NonNull File savePath) {
        // Asserts a worker thread because the download below is synchronous.
        ThreadChecker.assertWorker();

        // Fetch gpx
        final String providerId = builder.getProviderId();
        // Convert.toLong gives null for an id it cannot read, and such an id is rejected before
        // any request is made.
        final Long id = Convert.toLong(providerId);
        if (id == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        Log.d(TAG, "getRoute", id);
        // The GPX is written to savePath, which is also the input for parsing below, so the saved
        // file is what the route is built from.
        NetResult result = mClient.fetchRouteSync(id, savePath);

        if (!result.success()) {
            Log.e(TAG, "getRoute fetchRouteSync FAILED", result);
            return null;
        }

        // Parse the downloaded gpx into the builder
        if (!GPXFactory.fromFile(savePath, builder)) {
            Log.e(TAG, "getRoute GPXFactory.fromFile FAILED", providerId);
            return null;
        }

        RouteImplem route = builder.build();
        if (route == null) {
            Log.e(TAG, "getRoute builder.build FAILED");
            return null;
        }

        return route;
    }
}
