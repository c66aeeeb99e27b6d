/*
 * Builds StdRouteBuilder objects from route JSON, read either from a file or from an already
 * parsed object. fromJson requires an id and a name, copies the optional summary fields into a
 * CloudRouteDao keyed by provider number 8, and keeps a summary polyline on the builder. When
 * crumbs are requested it reads the "latlng", "altitude" and "distance" entries of the "streams"
 * array through getJSONStream. If there is no usable location stream, it decodes the summary
 * polyline into crumbs instead. The two polyline helpers share StdPolylineCodec and differ only in
 * the point type they produce.
 */
package com.ralrevio.support.routes.factory;

import android.util.Pair;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.location.StdPolylineCodec;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdRouteFileType;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StravaFactory {
    private static final Logger L = new Logger("StravaFactory");

    /**
     * Returns null when the file does not load as a JSON object, and otherwise passes the flag on
     * unchanged.
     */
    public static StdRouteBuilder fromFile(File file, boolean wantStdCrumbs) {
        L.i("fromFile", file, "loadDetail", wantStdCrumbs);
        JSONObject jsonRoute = JsonHelper.fromFile(file);
        if (jsonRoute == null) {
            L.e("fromFile JsonHelper.fromFile FAILED", file);
            return null;
        }

        return fromJson(jsonRoute, wantStdCrumbs);
    }

    /**
     * Returns null when id or name is missing, or when any location stream entry fails to read. In
     * all other cases it returns a builder, even one with no crumbs.
     */
    public static StdRouteBuilder fromJson(JSONObject jsonRoute, boolean wantStdCrumbs) {
        final long startUpTime = TimePeriod.upTimeMs();

        Long id = JsonHelper.queryLong(jsonRoute, "id");
        if (id == null) {
            L.e("fromJson missing id");
            return null;
        }

        final String TAG = "fromJson " + id;

        String name = JsonHelper.queryString(jsonRoute, "name");
        if (name == null) {
            L.e(TAG, "missing name");
            return null;
        }

        L.i(TAG, name, "loadDetail=" + wantStdCrumbs);

        final CruxRouteId cruxRouteId = new CruxRouteId(8, id.toString());
        final CloudRouteDao cloudRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, name, StdRouteFileType.STRAVA_JSON);
        cloudRouteDao.setStarred(JsonHelper.queryBool(jsonRoute, "starred", false));

        Integer routeType = JsonHelper.queryInt(jsonRoute, "type");

        Integer routeSubType = JsonHelper.queryInt(jsonRoute, "sub_type");

        // The workout type is set only when both type and sub_type are present; one alone is
        // ignored.
        if ((routeType != null) && (routeSubType != null)) {
            final int cruxWorkoutType = CruxWorkoutType.workoutTypeFromStravaRouteType(routeType, routeSubType);
            cloudRouteDao.setCruxWorkoutType(cruxWorkoutType);
            L.v(TAG, "fromJson", cruxWorkoutType, "from", routeType, routeSubType);
        }

        JsonHelper.queryString(jsonRoute, "description");

        Double distance = JsonHelper.queryDouble(jsonRoute, "distance");
        if (distance != null) {
            L.v(TAG, "summaryDistanceM", distance);
            cloudRouteDao.setDistanceM(distance);
        }

        Double ascentM = JsonHelper.queryDouble(jsonRoute, "elevation_gain");
        if (ascentM != null) {
            L.v(TAG, "summaryElevationM", ascentM);
            cloudRouteDao.setAscentM(ascentM);
        }

        Integer timestampSec = JsonHelper.queryInt(jsonRoute, "timestamp");
        if (timestampSec != null) {
            // Multiplying by 1000L widens to long first. With an int, 2,000,000,000 seconds times
            // 1000 would overflow before being stored.
            cloudRouteDao.setProviderUpdateTimeMs(timestampSec * 1000L);
        }

        String polyline = JsonHelper.queryString(jsonRoute, "map:polyline");

        String summaryPolyline = JsonHelper.queryString(jsonRoute, "map:summary_polyline");

        final StdRouteBuilder stdRouteBuilder = new StdRouteBuilder(cloudRouteDao);

        // The full polyline wins over the summary polyline when both exist, and neither is set
        // when both are absent.
        if (polyline != null) {
            L.v(TAG, "using polyline");
            stdRouteBuilder.setSummaryPolyline(polyline);
        } else if (summaryPolyline != null) {
            L.v(TAG, "using summary polyline");
            stdRouteBuilder.setSummaryPolyline(summaryPolyline);
        }

        if (wantStdCrumbs) {
            final Pair<JSONObject, JSONArray> locationStreamPair = getJSONStream(jsonRoute, "latlng");

            // The fallback decodes only summaryPolyline, so a route with only "map:polyline" and
            // no location stream gets no crumbs at all.
            if ((locationStreamPair == null) || (locationStreamPair.first == null) || (locationStreamPair.second == null)) {
                if (summaryPolyline != null) {
                    L.v(TAG, "crumbs from polyline");
                    final Array<StdCrumb> crumbs = crumbsFromPolyline(summaryPolyline);
                    // Polyline crumbs carry only coordinates, so true is passed for distances
                    // here.
                    stdRouteBuilder.setStdCrumbs(crumbs, true);
                }
            } else {
                final JSONArray locationArray = locationStreamPair.second;
                final int trackPoints = locationArray.length();

                L.v(TAG, "crumbs from streams", trackPoints);

                final Pair<JSONObject, JSONArray> elevationStreamPair = getJSONStream(jsonRoute, "altitude");
                final JSONArray elevationArray;

                // A missing or mismatched altitude stream does not reject the route; every crumb
                // gets 0.0 elevation instead. For example, 3 locations with 2 altitudes gives 0.0
                // for all three.
                if ((elevationStreamPair == null) || (elevationStreamPair.second == null)) {
                    L.e(TAG, "no elevation stream");
                    elevationArray = null;
                } else if (elevationStreamPair.second.length() != trackPoints) {
                    L.e(TAG, "elevation/location stream size mismatch", elevationStreamPair.second.length(), trackPoints);
                    elevationArray = null;
                } else {
                    elevationArray = elevationStreamPair.second;
                }

                Pair<JSONObject, JSONArray> distancesStreamPair = getJSONStream(jsonRoute, "distance");
                final JSONArray distanceArray;

                // Same rule as elevation: a missing distance stream, or one whose length differs
                // from the location count, fills every distance with 0.0.
                if ((distancesStreamPair == null) || (distancesStreamPair.second == null)) {
                    L.w(TAG, "no distance stream, will calculate from locations");
                    distanceArray = null;
                } else if (distancesStreamPair.second.length() != trackPoints) {
                    L.e(TAG, "elevation/distance stream size mismatch", distancesStreamPair.second.length(), trackPoints);
                    distanceArray = null;
                } else {
                    distanceArray = distancesStreamPair.second;
                }

                final List<StdCrumb> crumbs = new ArrayList<>();

                for (int i = 0; i < trackPoints; i++) {
                    try {
                        // Each location entry is a two-element array of latitude then longitude.
                        JSONArray locationTuple = (JSONArray) locationArray.get(i);
                        double latDeg = locationTuple.getDouble(0);
                        double lonDeg = locationTuple.getDouble(1);
                        double elevationM = (elevationArray == null) ? 0.0 : elevationArray.getDouble(i);
                        double distanceM = (distanceArray == null) ? 0.0 : distanceArray.getDouble(i);

                        crumbs.add(new StdCrumb(latDeg, lonDeg, elevationM, distanceM));

                    } catch (JSONException e) {
                        L.e(TAG, "JSONException", e);
                        e.printStackTrace();
                        return null;
                    }
                }

                // True exactly when the distances above were all filled with 0.0.
                final boolean calcDistances = (distanceArray == null);
                stdRouteBuilder.setStdCrumbs(crumbs, calcDistances);
            }
        }

        L.v(TAG, "took", TimePeriod.upTimeElapsedMs(startUpTime), "ms");
        return stdRouteBuilder;
    }

    /**
     * Returns the first object in "streams" whose "type" equals the requested type and whose
     * "data" is an array, paired as (stream object, data array). Returns null when "streams" is
     * not an array or nothing matches.
     */
    private static Pair<JSONObject, JSONArray> getJSONStream(JSONObject object, String type) {
        final Object oStreams = JsonHelper.query(object, "streams");

        if (!(oStreams instanceof JSONArray)) {
            L.e("getJSONStream invalid streams");
            return null;
        }

        JSONArray streams = (JSONArray) oStreams;

        final int n = streams.length();

        try {
            for (int i = 0; i < n; i++) {
                final Object oStream = streams.get(i);

                // A non-object entry is skipped, so one bad entry does not hide later streams.
                if (!(oStream instanceof JSONObject)) {
                    L.e("getJSONStream invalid stream");
                    continue;
                }

                JSONObject stream = (JSONObject) oStream;

                // getString throws when an entry has no "type". That exception ends the whole loop
                // through the catch below, so streams after that entry are never checked.
                if (stream.getString("type").equals(type)) {
                    final Object oData = JsonHelper.query(stream, "data");

                    if (!(oData instanceof JSONArray)) {
                        L.e("getJSONStream invalid data");
                        // A matching type with non-array data keeps searching, so a later entry of
                        // the same type can still be returned.
                        continue;
                    }

                    return new Pair<>(stream, (JSONArray) oData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e("getJSONStream JSONException", e);
        }

        return null;
    }

    /**
     * Decodes an encoded polyline into plain locations. The anonymous factory decides the point
     * class the codec builds.
     */
    public static List<GeoLocation> locationsFromPolyline(String encodedPolyline) {
        StdPolylineCodec<GeoLocation> decoder = new StdPolylineCodec<>();
        final List<GeoLocation> points = decoder.decode(
                encodedPolyline,
                new StdPolylineCodec.PointFactory<GeoLocation>() {
                    @Override
                    public GeoLocation newPoint(double lat, double lng) {
                        return new GeoLocation(lat, lng);
                    }
                });
        L.d("locationsFromPolyline", points.size());
        return points;
    }

    /**
     * Same decoding as locationsFromPolyline, but each point becomes a StdCrumb holding only
     * latitude and longitude, with no elevation or distance.
     */
    public static Array<StdCrumb> crumbsFromPolyline(String encodedPolyline) {
        StdPolylineCodec<StdCrumb> decoder = new StdPolylineCodec<>();
        final Array<StdCrumb> points = decoder.decode(
                encodedPolyline,
                new StdPolylineCodec.PointFactory<StdCrumb>() {
                    @Override
                    public StdCrumb newPoint(double lat, double lng) {
                        return new StdCrumb(lat, lng);
                    }
                });
        L.i("crumbsFromPolyline", points.size(), "crumbs");
        return points;
    }
}
