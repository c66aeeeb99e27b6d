/*
 * Holds only route_id, which create sets and setCloudRouteId can change before a sendPut. Both
 * sendPost and sendPut go through send, which puts the object's JSON under "live_track_session"
 * and sends it to the one LiveTrack URL; the two differ only in the method code. The reply becomes
 * a new session object passed to the callback, or null when the request fails.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;

import org.json.JSONObject;

/**
 * The user's LiveTrack session in the cloud: announced (POST) before a live workout is published,
 * and updated (PUT) when the route followed changes. A route id of -1 means no route.
 */
public class CloudLiveTrackSession extends CloudObject {

    private static final String TAG = "CloudLiveTrackSession";

    private CloudLiveTrackSession(@NonNull CloudId cloudId) {
        super(cloudId);
    }

    private CloudLiveTrackSession(@NonNull CloudId cloudId, @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    @NonNull
    public static CloudLiveTrackSession create(@NonNull CloudId cloudId, int cloudRouteId) {
        final CloudLiveTrackSession session = new CloudLiveTrackSession(cloudId);
        session.setCloudRouteId(cloudRouteId);
        return session;
    }

    /**
     * -1 (no route) is sent as a null route_id.
     */
    public void setCloudRouteId(int cloudRouteId) {
        // Any id of 0 or below counts as no route: 42 is sent as 42, while 0 and -1 are both sent
        // as JSON null, so the key is always present.
        if (cloudRouteId > 0) {
            put("route_id", cloudRouteId);
        } else {
            put("route_id", JSONObject.NULL);
        }
    }

    /**
     * Creates the session in the cloud.
     */
    public void sendPost(@Nullable CloudObjectCallback<CloudLiveTrackSession> callback) {
        send(1, callback);
    }

    /**
     * Updates the existing session in the cloud.
     */
    public void sendPut(@Nullable CloudObjectCallback<CloudLiveTrackSession> callback) {
        send(0, callback);
    }

    /**
     * The URL is the same for both methods, so create and update differ only in the method code.
     */
    private void send(final int method, @Nullable final CloudObjectCallback<CloudLiveTrackSession> callback) {
        final CloudId cloudId = getCloudId();
        final CloudUrl url = CloudServerType.getLiveTrackUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(url, method, cloudId.getAccessToken(), TAG);
        request.set("live_track_session", getJson());

        Log.v(TAG, ">> CloudRequest executeAsync in send", method);
        request.executeAsync(new NetResult.NetResultCallback() {

            // Built from the answer in onPreComplete, handed on in onComplete; null on failure.
            private CloudLiveTrackSession session;

            @Override
            public void onPreComplete(@NonNull NetResult netResult) {
                // A reply without a JSON object is treated like a failure and leaves session null.
                final JSONObject json = netResult.getJSONObject();
                if (netResult.success() && (json != null)) {
                    session = new CloudLiveTrackSession(cloudId, json);
                }
                // The callback is optional; the request is sent even when nobody listens for the
                // answer.
                if (callback != null) {
                    callback.onPreComplete(netResult, session);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest executeAsync in send", netResult);
                if (callback != null) {
                    callback.onComplete(netResult, session);
                }
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudLiveTrackSession [" + getObjectCloudId() + " " + getRaw() + "]";
    }
}
