/*
 * Read-only view over a RoutesV3 Parse object pinned under "LOCAL" in the local datastore, used by
 * the route migration. Getters read fields through ParseUtils and substitute defaults: 0 for
 * numbers, false for flags, "Untitled" for blank names, and provider type 10 for a missing or
 * unknown provider. The route id pairs the provider type with provider_id, which falls back to the
 * object id. The static query loads every pinned object in the background and wraps each one. It
 * drops temporary routes whose provider id contains ".tmp.", then hands the list, or null on
 * failure, to the callback.
 */
package com.ralrevio.support.migration.rel30;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.parse.ParseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a locally pinned Parse route object.
 */
class ParseRoute {
    private static final String TAG = "ParseRoute";

    /**
     * The local query reads only objects pinned under this name.
     */
    public static final String PIN_TAG = "LOCAL";

    private static final String PARSE_CLASS = "RoutesV3";

    /**
     * Public keys; provider_id is also the field the temporary-route filter tests.
     */
    public static final String KEY_PROVIDER_TYPE = "provider";
    public static final String KEY_PROVIDER_ID = "provider_id";

    private static final String KEY_NAME = "name";
    private static final String KEY_STARRED = "starred";
    private static final String KEY_WORKOUT_TYPE = "type";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_ELEVATION_GAIN = "elevation_gain";
    private static final String KEY_START_LOCATION = "start_location";
    private static final String KEY_HAS_ELEVATION = "has_elevations";
    private static final String KEY_SUMMARY_POLYLINE = "summary_polyline";

    /**
     * Start location built lazily from the Parse point; it stays null and is re-read on each call
     * while the field is absent.
     */
    private GeoLocation startLocation;

    /**
     * Every getter except getStartLocation reads this object on each call, so later changes to it
     * show up in the results.
     */
    private final ParseObject mParseObject;

    public ParseRoute(ParseObject parseObject) {
        mParseObject = parseObject;
    }

    /**
     * @return the ascent (in meters)
     */
    public double getAscentM() {
        // 0 is passed to ParseUtils as the fallback value.
        return ParseUtils.getDouble(mParseObject, KEY_ELEVATION_GAIN, 0);
    }

    public CruxRouteId getCruxRouteId() {
        // Both fallbacks apply here; for example, a route with no provider and no provider_id
        // yields type 10 paired with its objectId.
        return new CruxRouteId(getCruxRouteProviderType(), getProviderId());
    }

    /**
     * @return a CruxRouteProviderType as an int from the provider field, WAHOO (10) if missing or invalid
     */
    public int getCruxRouteProviderType() {
        String providerTypeKey = ParseUtils.getString(mParseObject, KEY_PROVIDER_TYPE);

        if (providerTypeKey == null) {
            Log.e(TAG, "getCruxRouteProviderType", "provider", "not found, using WAHOO");
            return 10;
        }

        int cruxRouteProviderType = CruxRouteProviderType.fromKey(providerTypeKey);
        // 65535 is returned for an unknown key
        if (cruxRouteProviderType == 65535) {
            Log.e(TAG, "getCruxRouteProviderType invalid providerTypeKey", providerTypeKey, "using WAHOO");
            return 10;
        }

        // Every other known value is returned unchanged, including 1004, which the migration task
        // filters out.
        return cruxRouteProviderType;
    }

    /**
     * @return a CruxWorkoutType as an int
     */
    public int getCruxWorkoutType() {
        Integer cruxWorkoutType = ParseUtils.getInt(mParseObject, KEY_WORKOUT_TYPE);
        // A null field value maps to type 0.
        return cruxWorkoutType != null ? cruxWorkoutType : 0;
    }

    /**
     * @return the distance (in meters)
     */
    public double getDistanceM() {
        return ParseUtils.getDouble(mParseObject, KEY_DISTANCE, 0);
    }

    /**
     * @return the name of the route, "Untitled" if missing or blank
     */
    public String getName() {
        String name = ParseUtils.getString(mParseObject, KEY_NAME);
        // Whitespace-only names count as blank; for example, "  " gives "Untitled", while " Hill "
        // is returned untrimmed.
        return (name == null || name.trim().isEmpty()) ? "Untitled" : name;
    }

    /**
     * @return the provider_id, falling back to the objectId, or an empty string if neither exists
     */
    public String getProviderId() {
        String providerId = ParseUtils.getString(mParseObject, KEY_PROVIDER_ID);
        if (providerId != null) {
            return providerId;
        } else {
            String objectId = mParseObject.getObjectId();
            if (objectId != null) {
                return objectId;
            } else {
                Log.assert_("No providerId no objectId");
                // An empty id makes isTemporary return false, so such a route is treated as
                // permanent.
                return "";
            }
        }
    }

    public GeoLocation getStartLocation() {
        if (startLocation == null) {
            ParseGeoPoint geoPoint = ParseUtils.getParseGeoPoint(mParseObject, KEY_START_LOCATION);
            if (geoPoint != null) {
                // Cached once built, so later calls return the same instance.
                startLocation = new GeoLocation(geoPoint.getLatitude(), geoPoint.getLongitude());
            }
        }
        return startLocation;
    }

    public String getSummaryPolyline() {
        return ParseUtils.getString(mParseObject, KEY_SUMMARY_POLYLINE);
    }

    public boolean hasElevations() {
        return ParseUtils.getBoolean(mParseObject, KEY_HAS_ELEVATION, false);
    }

    public boolean isStarred() {
        return ParseUtils.getBoolean(mParseObject, KEY_STARRED, false);
    }

    @Override
    public String toString() {
        // Builds the id and name, so it repeats their logging; for example, a missing provider
        // logs an error each time it is printed.
        return "ParseRoute [" + getCruxRouteId() + " " + getName() + " " + mParseObject.getObjectId() + "]";
    }

    boolean isTemporary() {
        // For example, "abc.tmp.1" is temporary, but "abc.tmp" is not, because it lacks the
        // trailing dot.
        return getProviderId().contains(".tmp.");
    }

    public static void queryAllLocalRoutesAsync(final QueryAllCallback callback) {
        ParseQuery<ParseObject> query = createLocalQuery(false);
        // When the query can't be built, the method logs and returns without invoking the
        // callback.
        if (query == null) {
            Log.e(TAG, "queryAllLocalRoutesAsync createLocalQuery FAILED");
            return;
        }

        Log.v(TAG, ">> ParseQuery findInBackground in queryAllLocalRoutesAsync");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A null list and a non-null exception both count as failure, and both lead to a
                // null result.
                if ((list != null) && (e == null)) {
                    Log.v(TAG, "<< ParseQuery done in queryAllLocalRoutesAsync OK", list.size(), "results");
                    List<ParseRoute> parseRoutes = new ArrayList<>();
                    for (ParseObject parseObject : list) {
                        ParseRoute parseRoute = new ParseRoute(parseObject);
                        // Temporary routes are removed here, so callers receive only permanent
                        // routes.
                        if (!parseRoute.isTemporary()) {
                            parseRoutes.add(parseRoute);
                        } else {
                            Log.v(TAG, "queryAllLocalRoutesAsync ignoring temp route", parseRoute);
                        }
                    }
                    callback.onComplete(parseRoutes);
                } else {
                    Log.v(TAG, "<< ParseQuery done in queryAllLocalRoutesAsync FAILED", e);
                    callback.onComplete(null);
                }
            }
        });
    }

    public interface QueryAllCallback {

        /**
         * NB list will be null if the query failed.
         *
         * @param parseRoutes list will be null if the query failed
         */
        void onComplete(List<ParseRoute> parseRoutes);
    }

    /**
     * With the flag set, the query is narrowed to provider ids containing ".tmp.";
     * queryAllLocalRoutesAsync passes false and so fetches every pinned route.
     */
    private static ParseQuery<ParseObject> createLocalQuery(boolean releventOnly) {
        try {
            ParseQuery<ParseObject> query = ParseUtils.createParseQuery(PARSE_CLASS);
            query.fromLocalDatastore();
            query.fromPin(PIN_TAG);
            if (releventOnly) {
                query.whereContains(KEY_PROVIDER_ID, ".tmp.");
            }
            return query;
        } catch (Exception e) {
            Log.e(TAG, "createParseQuery Exception", e);
            return null;
        }
    }

}
