/*
 * Represents another rider's live position returned by the server's nearby search, and offers that
 * search plus a ready-made map marker. sendGetNearby posts the search centre and radius. In
 * onPreComplete it turns each array element into a rider through the private create factory,
 * dropping malformed entries and the calling user's own entry, and the resulting list is shared
 * with onComplete. Name fields and user id are read lazily from the raw JSON, while id and
 * coordinates are fixed at construction.
 */
package com.ralrevio.support.cloud;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdCfgManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLiveTrackRider extends CloudObject {
    private static final String TAG = "CloudLiveTrackRider";

    /**
     * Filled from the reply's "user_id", so it matches getUserId whenever both are read from the
     * same JSON.
     */
    private final int mCloudRiderId;
    private final double mLatDeg;
    private final double mLonDeg;

    /**
     * Not part of the server data; stays 0 until setLocalRiderId is called.
     */
    private int mLocalRiderId;

    private CloudLiveTrackRider(CloudId cloudId, JSONObject rawJson, int cloudRiderId, double latDeg, double lonDeg) {
        super(cloudId, rawJson);
        mCloudRiderId = cloudRiderId;
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
    }

    /*
     * CloudLiveTrackRider
     */

    /**
     * CloudRider id
     */
    public int getCloudRiderId() {
        return mCloudRiderId;
    }

    public String getDisplayName() {
        return StdCfgManager.getUserDisplayName(getFirstName(), getLastName(), false, "Rider");
    }

    public String getFirstName() {
        return getString("first");
    }

    public String getLastName() {
        return getString("last");
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    /**
     * CloudLiveTrackRider does not have a local rider id from web but can be set in retrospect.
     */
    public int getLocalRiderId() {
        return mLocalRiderId;
    }

    public void setLocalRiderId(int localRiderId) {
        this.mLocalRiderId = localRiderId;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public MarkerOptions getMarker() {
        MarkerOptions markerOptions = new MarkerOptions();
        // Mapbox LatLng takes latitude first, then longitude; swapping them would misplace the
        // marker.
        markerOptions.position(new LatLng(getLatDeg(), getLonDeg()));
        markerOptions.title(getDisplayName());
        return markerOptions;
    }

    public int getUserId() {
        // Reads the raw JSON each time and yields -1 when "user_id" is absent.
        return getInteger("user_id", -1);
    }

    // statics

    public static void sendGetNearby(
            CloudId cloudId,
            double lat,
            double lon,
            double radiusDeg,
            CloudObjectsCallback<CloudLiveTrackRider> callback) {

        JSONObject json = new JSONObject();
        JsonHelper.put(json, "search_token", "YOUR_SEARCH_TOKEN");
        // Latitude and longitude are sent as strings built by concatenation, while radius goes out
        // as a number.
        JsonHelper.put(json, "latitude", "" + lat);
        JsonHelper.put(json, "longitude", "" + lon);
        JsonHelper.put(json, "radius", radiusDeg);

        CloudUrl searchesUrl = CloudServerType.getLiveTrackSearchesUrl(cloudId.getCloudServerType());

        // 1 = POST
        CloudRequest cloudRequest = new CloudRequest(searchesUrl, 1,
                cloudId.getAccessToken(), TAG);

        cloudRequest.set(json);

        Log.v(TAG, ">> CloudRequest POST in sendGetNearby");

        cloudRequest.executeAsync(new NetResult.NetResultCallback() {

            // Filled in onPreComplete and handed again to onComplete; it stays empty when the
            // request fails or the reply is not an array.
            final Array<CloudLiveTrackRider> riders = new Array<>();

            @Override
            public void onComplete(NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest POST onComplete in sendGetNearby", netResult);
                callback.onComplete(netResult, riders);
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONArray json = netResult.getJSONArray();

                if (!(netResult.success() && json != null)) {
                    Log.e(TAG, "<< CloudRequest POST onPreComplete in sendGetNearby", netResult);
                    callback.onPreComplete(netResult, riders);
                    return;
                }

                final int length = json.length();
                Log.v(TAG, "<< CloudRequest POST onPreComplete in sendGetNearby OK", length);

                for (int i = 0; i < length; i++) {
                    // The per-element try keeps one bad entry from aborting the rest of the list.
                    try {
                        JSONObject rider = json.getJSONObject(i);
                        if (rider == null) {
                            Log.e(TAG, "sendGetNearby no json at", i);
                        } else {
                            CloudLiveTrackRider cloudLiveTrackRider = create(cloudId, rider);
                            if (cloudLiveTrackRider == null) {
                                Log.e(TAG, "sendGetNearby create FAILED");
                            } else if (cloudLiveTrackRider.getUserId() == cloudId.getUserId()) {
                                Log.v(TAG, "sendGetNearby removing myself from list");
                            } else {
                                riders.add(cloudLiveTrackRider);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "sendGetNearby Exception", e);
                        e.printStackTrace();
                    }
                }

                callback.onPreComplete(netResult, riders);
            }
        });
    }

    /**
     * All three numbers must be present; if any is missing the element is rejected with null.
     * Example: an element with "user_id" 42 but no longitude logs the missing data and is skipped
     * by sendGetNearby.
     */
    private static CloudLiveTrackRider create(CloudId cloudId, JSONObject json) {
        Number userId = JsonHelper.queryNumber(json, "user_id");
        Number lat = JsonHelper.queryNumber(json, "location:lat");
        Number lon = JsonHelper.queryNumber(json, "location:lon");

        if (userId == null || lat == null || lon == null) {
            Log.e(TAG, "create missing data", userId, lat, lon);
            return null;
        }

        return new CloudLiveTrackRider(cloudId, json, userId.intValue(), lat.doubleValue(), lon.doubleValue());
    }
}
