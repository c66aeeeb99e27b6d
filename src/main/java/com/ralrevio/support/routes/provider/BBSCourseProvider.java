/*
 * Lists and downloads courses from a remote account through a BestBikeSplitClient, as one
 * RouteProvider variant. getRouteSummaries fetches the course list and turns each entry into a
 * summary StdRouteBuilder with BBSFactory, passing false as the last argument. getRoute later
 * takes one of those builders and fetches that course by its numeric provider id. It then parses
 * the course with true as the last argument, builds the route and saves the raw JSON. Both methods
 * make blocking network calls and report failure by returning null.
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

public class BBSCourseProvider extends RouteProvider {

    private static final String TAG = "BBSCourseProvider";

    /**
     * Created once per provider from the context; it holds the authorization that isAuthenticated
     * reports and makes every fetch.
     */
    private final BestBikeSplitClient mClient;

    public BBSCourseProvider(@NonNull Context context) {
        mClient = new BestBikeSplitClient(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxRouteProviderType() {
        // Passed into BBSFactory, so every builder made here carries this provider type.
        return 1003;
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
        OAuth2Client.OAuth2ClientResult result = mClient.fetchCourses();

        JSONObject rsp = result != null ? result.getJSONObjectResult() : null;
        // A null result gives code 0, which is not 404, so a missing result falls into the failure
        // branch below.
        int rspCode = result != null ? result.getRspCode() : 0;

        if (rsp == null) {
            // A 404 means the account has no courses. An object with an empty courses array is
            // made so that the parsing below returns an empty list rather than null.
            if (rspCode == 404) {
                // NO COURSES - This is O.K.
                rsp = new JSONObject();
                JsonHelper.put(rsp, "courses", new JSONArray());
            } else {
                Log.e(TAG, "getRouteSummaries fetchCourses FAILED");
                return null;
            }
        }

        Object object = JsonHelper.query(rsp, "courses");

        // Also covers a missing courses key, since instanceof is false for null.
        if (!(object instanceof JSONArray)) {
            Log.e(TAG, "getRouteSummaries unexpected JSON format", object);
            return null;
        }

        JSONArray courses = (JSONArray) object;
        List<StdRouteBuilder> builders = new ArrayList<>();

        for (int index = 0, length = courses.length(); index < length; index++) {
            JSONObject course;

            try {
                course = courses.getJSONObject(index);
            } catch (JSONException e) {
                Log.e(TAG, "getRouteSummaries JSONException at index", index, e);
                e.printStackTrace();
                // The bad element is skipped so that one malformed course does not discard the
                // rest of the list.
                continue;
            }

            if (course == null) {
                Log.w(TAG, "getRouteSummaries course null");
                continue;
            }

            StdRouteBuilder builder = BBSFactory.fromJson(course, getCruxRouteProviderType(), false);
            if (builder == null) {
                Log.e(TAG, "getRouteSummaries BBSFactory.fromJson FAILED");
            } else {
                Log.v(TAG, "getRouteSummaries adding builder", builder);
                builders.add(builder);
            }
        }

        Log.v(TAG, "getRouteSummaries OK", builders.size());
        return builders;
    }

    @Nullable
    @Override
    public RouteImplem getRoute(@NonNull StdRouteBuilder builder, @NonNull File savePath) {
        final String providerId = builder.getProviderId();

        Log.v(TAG, "getRoute", providerId, savePath);

        // providerId must be a decimal long; Long.parseLong throws NumberFormatException
        // otherwise, and that exception is not caught here.
        JSONObject rsp = mClient.fetchCourse(Long.parseLong(providerId));
        if (rsp == null) {
            Log.e(TAG, "getRoute fetchCourse FAILED");
            return null;
        }

        StdRouteBuilder rspBuilder = BBSFactory.fromJson(rsp, getCruxRouteProviderType(), true);
        if (rspBuilder == null) {
            Log.e(TAG, "getRoute BBSFactory.fromJson FAILED");
            return null;
        }

        RouteImplem route = rspBuilder.build();
        if (route == null) {
            Log.e(TAG, "getRoute builder.build FAILED");
            return null;
        }

        // The JSON is written only after the route has built, so savePath never receives a course
        // that failed to parse. A failed write still returns null even though the route was built.
        if (!JsonHelper.writeToFile(rsp, savePath)) {
            Log.e(TAG, "getRoute JsonHelper.writeToFile FAILED");
            return null;
        }

        Log.v(TAG, "getRoute OK");
        return route;
    }

}
