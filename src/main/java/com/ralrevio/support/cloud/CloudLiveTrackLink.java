/*
 * Wraps a server-issued live-track link (token, URL and optional expiry) and sends the create,
 * list and delete requests for such links. Each request is built from the CloudId's server type
 * and access token and executed asynchronously. Replies arrive in two phases: onPreComplete parses
 * the JSON into links, and onComplete hands the same result on. The private create factory turns
 * reply JSON into instances and rejects objects missing token or url, so links built by the
 * statics always carry both.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLiveTrackLink extends CloudObject {
    private static final String TAG = "CloudLiveTrackLink";

    /**
     * Token and URL are copied out of the raw JSON at construction and never change; other fields,
     * such as expiry, are read from the raw JSON on demand.
     */
    private final String mToken;
    private final String mUrl;

    public CloudLiveTrackLink(CloudId cloudId, JSONObject rawJson, String token, String url) {
        super(cloudId, rawJson);
        mToken = token;
        mUrl = url;
    }

    /**
     * Parsed on every call from the raw JSON "expires_at" string using the base class's GMT
     * timestamp format; null when the key is absent.
     */
    public TimeInstant getExpiresAt() {
        return getTimeInstant("expires_at");
    }

    /*
     * CloudLiveTrackLink
     */

    public String getToken() {
        return mToken;
    }

    public String getUrl() {
        return mUrl;
    }

    public void sendDelete(NetResult.NetResultCallback netCallback) {
        Log.v(TAG, "sendDelete");

        // The link's own server id, taken from "id" in its JSON; zero means the object was never
        // returned by the server, so there is nothing to address.
        int liveTrackRideCloudId = getObjectCloudId();

        if (liveTrackRideCloudId <= 0) {
            Log.e(TAG, "sendDelete no objectCloudId");
            // Failure is reported synchronously through both phases, in the same pre-then-complete
            // order an executed request would use, so callers waiting on onComplete still finish.
            if (netCallback != null) {
                netCallback.onPreComplete(NetResult.INVALID_JSON);
                netCallback.onComplete(NetResult.INVALID_JSON);
            }
            return;
        }

        // The delete URL is addressed by this link's id, unlike the create and list URLs, which
        // use only the server type.
        CloudUrl cloudUrl = CloudServerType.getLiveTrackLinksUrl(liveTrackRideCloudId, getCloudServerType());

        // 2 = DELETE
        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 2, getCloudId().getAccessToken(),
                TAG);

        cloudRequest.executeAsync(netCallback);
    }

    @Override
    public String toString() {
        return "CloudLiveTrackLink [" + getToken() + " " + getExpiresAt() + "]";
    }

    // statics

    /**
     * Response is a JSONObject that should be treated as CloudLiveTrackLink
     */
    public static void sendCreate(
            CloudId cloudId,
            TimeInstant expiresAt,
            CloudObjectCallback<CloudLiveTrackLink> callback) {
        CloudUrl cloudUrl = CloudServerType.getLiveTrackLinksUrl(cloudId.getCloudServerType());

        // 1 = POST
        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);

        JSONObject json = new JSONObject();

        // A missing expiry is sent as an explicit JSON null rather than omitting the key.
        if (expiresAt != null) {
            JsonHelper.put(json, "expires_at", getTimeStrFromTimeInstant(expiresAt));
        } else {
            JsonHelper.put(json, "expires_at", JSONObject.NULL);
        }

        cloudRequest.set(json);

        Log.v(TAG, ">> CloudRequest POST in sendCreate");

        cloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // Carries the parsed link from onPreComplete to onComplete; it stays null if the
            // request failed or the reply lacked token or url, and onComplete forwards whatever
            // was set.
            CloudLiveTrackLink cloudLiveTrackLink;

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONObject json = netResult.getJSONObject();

                Log.ve(TAG, (netResult.success() && json != null), "<< CloudRequest POST onPreComplete in sendCreate",
                        netResult);

                if (netResult.success() && json != null) {
                    // May return null even on a successful reply, in which case the callback
                    // receives null.
                    cloudLiveTrackLink = CloudLiveTrackLink.create(cloudId, json);

                    if (callback != null) {
                        callback.onPreComplete(netResult, cloudLiveTrackLink);
                    }
                } else {
                    if (callback != null) {
                        callback.onPreComplete(netResult, null);
                    }
                }
            }

            @Override
            public void onComplete(NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest POST onComplete in sendCreate", netResult);

                if (callback != null) {
                    callback.onComplete(netResult, cloudLiveTrackLink);
                }
            }
        });
    }

    /**
     * Response is a JSONArray and each JSONObject in the array should be treated as CloudLiveTrackLink
     */
    public static void sendGetAll(
            CloudId cloudId,
            CloudObjectsCallback<CloudLiveTrackLink> callback) {
        CloudUrl cloudUrl = CloudServerType.getLiveTrackLinksUrl(cloudId.getCloudServerType());

        // 3 = GET
        CloudRequest cloudRequest = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG);

        Log.v(TAG, ">> CloudRequest GET in sendGetAll");

        cloudRequest.executeAsync(new NetResult.NetResultCallback() {
            // Shared by both phases; on a failed request or a non-array reply both callbacks
            // receive it empty.
            final Array<CloudLiveTrackLink> cloudLiveTrackLinks = new Array<>();

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONArray json = netResult.getJSONArray();

                Log.ve(TAG, (netResult.success() && json != null), "<< CloudRequest GET onPreComplete in sendGetAll",
                        netResult);

                if (!(netResult.success() && json != null)) {
                    callback.onPreComplete(netResult, cloudLiveTrackLinks);
                    return;
                }

                final int length = json.length();

                for (int i = 0; i < length; i++) {
                    // Each element is parsed in its own try, so one malformed element is logged
                    // and skipped while the rest of the list is still built.
                    try {
                        final JSONObject file = json.getJSONObject(i);

                        if (file == null) {
                            Log.e(TAG, "sendGetAll no json at", i);
                        } else {
                            final CloudLiveTrackLink cloudLiveTrackLink = create(cloudId, file);

                            if (cloudLiveTrackLink == null) {
                                Log.e(TAG, "onPreComplete create FAILED");
                            } else {
                                cloudLiveTrackLinks.add(cloudLiveTrackLink);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "sendGetAll Exception", e);
                        e.printStackTrace();
                    }
                }
                callback.onPreComplete(netResult, cloudLiveTrackLinks);
            }

            @Override
            public void onComplete(NetResult netResult) {
                Log.ve(TAG, netResult.success(), "<< CloudRequest GET onComplete in sendGetAll", netResult);
                callback.onComplete(netResult, cloudLiveTrackLinks);
            }
        });
    }

    /**
     * Returns null, after logging, when "token" or "url" is missing; sendGetAll skips that null
     * and sendCreate forwards it rather than throwing.
     */
    private static CloudLiveTrackLink create(CloudId cloudId, JSONObject json) {
        String token = JsonHelper.optString(json, "token");

        if (token == null) {
            Log.e(TAG, "create no token");
            return null;
        }

        String url = JsonHelper.optString(json, "url");

        if (url == null) {
            Log.e(TAG, "create no url");
            return null;
        }

        return new CloudLiveTrackLink(cloudId, json, token, url);
    }
}
