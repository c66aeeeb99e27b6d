/*
 * Lists and downloads races through a BestBikeSplitClient, following the same steps as the course
 * provider but reading a races array with fetchRaces and fetchRace. Summaries come from BBSFactory
 * with false as its last argument. getRoute fetches one race again by its numeric provider id and
 * parses it with true as that argument. It builds the RouteImplem and only then writes the
 * response JSON to savePath. Every failure returns null after logging.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.routes.factory.BBSFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.BestBikeSplitClient;
import com.ralrevio.support.share.OAuth2Client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSRaceProvider extends RouteProvider {

    private static final String TAG = "BBSRaceProvider";

    private final BestBikeSplitClient mClient;

    public BBSRaceProvider(@NonNull Context context) {
        mClient = new BestBikeSplitClient(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxRouteProviderType() {
        // Type tag handed to BBSFactory for both summaries and full routes, so both stay tied to
        // this provider.
        return 1002;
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
        // Created before the fetch. On success it is returned even when empty, while a failed
        // fetch returns null instead.
        List<StdRouteBuilder> builders = new ArrayList<>();

        OAuth2Client.OAuth2ClientResult result = mClient.fetchRaces();
        JSONObject rsp = result != null ? result.getJSONObjectResult() : null;
        int rspCode = result != null ? result.getRspCode() : 0;

        if (rsp == null) {
            // A 404 is read as no races: an object with an empty races array lets the normal path
            // return an empty list. Any other null response returns null, including a null result,
            // whose code defaults to 0.
            if (rspCode == 404) {
                // NO RACES - This is O.K.
                rsp = new JSONObject();
                JsonHelper.put(rsp, "races", new JSONArray());
            } else {
                Log.e(TAG, "getRouteSummaries fetchCourses FAILED");
                return null;
            }
        }

        Object object = JsonHelper.query(rsp, "races");

        if (!(object instanceof JSONArray)) {
            Log.e(TAG, "getRouteSummaries unexpected JSON format", object);
            return null;
        }

        JSONArray races = (JSONArray) object;

        for (int index = 0, length = races.length(); index < length; index++) {
            JSONObject race;

            try {
                race = races.getJSONObject(index);
                // The null check sits inside the try, so a missing element is skipped without the
                // error log that a JSONException gets.
                if (race == null) {
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getRouteSummaries failed to get race JSON from array index", index, "exception", e);
                continue;
            }

            StdRouteBuilder builder = BBSFactory.fromJson(race, getCruxRouteProviderType(), false);
            if (builder == null) {
                Log.e(TAG, "getRouteSummaries failed create route builder from JSON");
                // Entries the factory rejects are dropped; the list keeps only the races that
                // parsed.
                continue;
            }

            Log.i(TAG, "getRouteSummaries adding builder", builder);
            builders.add(builder);
        }

        Log.i(TAG, "getRouteSummaries size", builders.size());
        return builders;
    }

    @Nullable
    @Override
    public RouteImplem getRoute(@NonNull StdRouteBuilder builder, @NonNull File savePath) {
        final String providerId = builder.getProviderId();

        Log.v(TAG, "getRoute", providerId, savePath);

        // Long.parseLong requires a decimal provider id and throws NumberFormatException for
        // anything else.
        final JSONObject rsp = mClient.fetchRace(Long.parseLong(providerId));
        if (rsp == null) {
            Log.e(TAG, "getRoute fetchRace FAILED");
            return null;
        }

        final StdRouteBuilder rspBuilder = BBSFactory.fromJson(rsp, getCruxRouteProviderType(), true);
        if (rspBuilder == null) {
            Log.e(TAG, "getRoute BSFactory.fromJson FAILED");
            return null;
        }

        final RouteImplem route = rspBuilder.build();
        if (route == null) {
            Log.e(TAG, "getRoute builder.build FAILED");
            return null;
        }

        // Writing comes last, so a file that is written always holds a response that built
        // successfully.
        if (!JsonHelper.writeToFile(rsp, savePath)) {
            Log.e(TAG, "getRoute JsonHelper.writeToFile FAILED");
            return null;
        }

        return route;
    }

}
