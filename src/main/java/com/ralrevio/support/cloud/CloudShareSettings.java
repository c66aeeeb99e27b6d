/*
 * Keeps a user's share settings as JSON fields of a CloudObject, loads them from the user's
 * share-settings endpoint and writes them back there. It also exposes four of them as StdCfgType
 * configuration items. getCfgValue and setCfgValue route each item to a typed getter or setter
 * that reads or writes one JSON field. The email list is stored as one comma-joined string, and
 * map visibility is stored inverted as an opt-out flag. fetch creates the object inside
 * onPreComplete and passes that same instance on to onComplete.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Container for cloud data that corresponds to Share Settings in the cloud.
 */
public class CloudShareSettings extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudShareSettings";

    /**
     * Field names in the cloud payload. The map-visibility item is backed by the opt-out field,
     * with its meaning inverted.
     */
    private static final String AUTO_POST_TO_TWITTER_FIELD = "livetrack_twitter";
    private static final String AUTO_POST_TO_FACEBOOK_FIELD = "livetrack_facebook";
	private static final String AUTO_POST_LT_EMAIL_FIELD = "livetrack_email";
	private static final String LIVE_TRACK_OPT_OUT_FIELD = "livetrack_opt_out";

    /**
     * Fixed-size list of the items this provider answers for. supportsCfgType answers from this
     * list alone, so it must name the same four types that the getCfgValue and setCfgValue
     * switches handle.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
            StdCfgType.AUTO_POST_LT_URL_TO_EMAILS,
            StdCfgType.AUTO_POST_LT_URL_TO_FACEBOOK,
            StdCfgType.AUTO_POST_LT_URL_TO_TWITTER,
            StdCfgType.LIVE_TRACK_SHOW_ON_MAP
    );

    //---------------------------------------------------------------------------------------------
    // JSON create
    //---------------------------------------------------------------------------------------------

    private CloudShareSettings(CloudId cloudId, JSONObject jsonObject) {
        super(cloudId, jsonObject);
    }

    private static CloudShareSettings create(CloudId cloudId, JSONObject jsonObject) {
        return new CloudShareSettings(cloudId, jsonObject);
    }

    //---------------------------------------------------------------------------------------------
    // CloudCfgProvider
    //---------------------------------------------------------------------------------------------

    @Override
    @Nullable
    public Object getCfgValue(@NonNull StdCfgType cloudUserCfgType) {
        // Returns a Set<String> for the email item and a Boolean for the other three. Unsupported
        // types are reported through Log.assert_ and yield null.
        switch (cloudUserCfgType) {
            case AUTO_POST_LT_URL_TO_EMAILS:
                return getAutoPostLtLinkEmails();
            case AUTO_POST_LT_URL_TO_FACEBOOK:
                return isAutoPostLtLinkToFacebook();
            case AUTO_POST_LT_URL_TO_TWITTER:
                return isAutoPostLtLinkToTwitter();
            case LIVE_TRACK_SHOW_ON_MAP:
                return isLiveTrackShowOnMap();
            default:
                Log.assert_(cloudUserCfgType);
                return null;
        }
    }

    @Override
    public boolean setCfgValue(@NonNull StdCfgType cloudUserCfgType, Object newValue) {
        // newValue is cast unchecked to the type getCfgValue returns for the same item. A value of
        // another type throws ClassCastException, and a null Boolean throws NullPointerException
        // when unboxed for the primitive setters. The result is whatever put reports, or false for
        // an unsupported type.
        switch (cloudUserCfgType) {
            case AUTO_POST_LT_URL_TO_EMAILS:
                return setAutoPostLtLinkEmails((Set<String>) newValue);
            case AUTO_POST_LT_URL_TO_FACEBOOK:
                return setAutoPostLtLinkToFacebook((Boolean) newValue);
            case AUTO_POST_LT_URL_TO_TWITTER:
                return setAutoPostLtLinkToTwitter((Boolean) newValue);
            case LIVE_TRACK_SHOW_ON_MAP:
                return setLiveTrackShowOnMap((Boolean) newValue);
            default:
                Log.assert_(cloudUserCfgType);
                return false;
        }
    }

    @Override
    public boolean supportsCfgType(@NonNull StdCfgType cloudUserCfgType) {
        return CFG_ITEMS.contains(cloudUserCfgType);
    }

    //---------------------------------------------------------------------------------------------
    // CloudShareSettings fetch
    //---------------------------------------------------------------------------------------------

    public static void fetch(@NonNull CloudId cloudId,
                             @NonNull final CloudObjectCallback<CloudShareSettings> callback) {

        // The address is built from the user id and environment held by the CloudId, and the
        // request carries that CloudId's access token.
        final CloudUrl url = CloudServerType.getShareSettingsUrl(cloudId.getUserCloudId(),
                                                                 cloudId.getCloudServerType());

        // request type 3 is GET
        CloudRequest request = new CloudRequest(url,
													3,
                                                    cloudId.getAccessToken(),
                                                    TAG);

        Log.v(TAG, ">> CloudRequest GET in fetch");
        request.executeAsync(new NetResult.NetResultCallback() {
            // Holds the object built in onPreComplete so onComplete can hand the same instance to
            // the caller. It stays null when the request failed or returned no JSON object.
            private CloudShareSettings cloudShareSettings;

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                final JSONObject jsonObject = result.getJSONObject();
                // A successful response without a JSON object counts as failure, so the caller
                // receives null rather than an empty settings object.
                final boolean success = result.success() && (jsonObject != null);
                Log.ve(TAG, success, "<< CloudRequest GET onPreComplete in fetch", result);
                if (success) {
                    cloudShareSettings = create(cloudId, jsonObject);
                    callback.onPreComplete(result, cloudShareSettings);
                }
                else {
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                final JSONObject jsonObject = result.getJSONObject();
                // Here success only shapes the log line; onComplete forwards whatever
                // onPreComplete stored.
                final boolean success = result.success() && (jsonObject != null);
                Log.ve(TAG, success, "<< CloudRequest GET onComplete in fetch", result);
                callback.onComplete(result, cloudShareSettings);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    // CloudShareSettings save
    //---------------------------------------------------------------------------------------------

    @Override
    public void save(@Nullable final NetResult.NetResultCallback callback) {
        Log.v(TAG, "save");

        final CloudId cloudId = getCloudId();
        // Takes the environment from getCloudServerType and the user id and token from the
        // CloudId. The whole JSON is sent as the body with request type 1, and a null callback is
        // passed to executeAsync as given.
        final CloudUrl url = CloudServerType.getShareSettingsUrl(cloudId.getUserCloudId(),
                                                                 getCloudServerType());
        final CloudRequest request = new CloudRequest(url,
        												1,
                                                     cloudId.getAccessToken(),
                                                     TAG);

        request.set(getJson());
        request.executeAsync(callback);
    }

    //---------------------------------------------------------------------------------------------
    // CloudShareSettings getters
    //---------------------------------------------------------------------------------------------

    @NonNull
    public Set<String> getAutoPostLtLinkEmails() {
        // A missing field reads as an empty string, which splits into one empty entry and so gives
        // an empty set.
        final String csvAutoPostLtLinkEmails = getString(AUTO_POST_LT_EMAIL_FIELD, "");

        final String[] lstAutoPostLtLinkEmails = csvAutoPostLtLinkEmails.split(",");
        final Set<String> set = new HashSet<>();

        // Each entry is trimmed and blanks are dropped, so "a, ,b," becomes {"a","b"}. Duplicates
        // collapse because the result is a set.
        for (String autoPostLtLinkEmails : lstAutoPostLtLinkEmails) {
            autoPostLtLinkEmails = autoPostLtLinkEmails.trim();
            if (!autoPostLtLinkEmails.isEmpty()) {
                set.add(autoPostLtLinkEmails);
            }
        }

        return set;
    }

    public boolean isAutoPostLtLinkToFacebook() {
        return getBoolean(AUTO_POST_TO_FACEBOOK_FIELD, false);
    }

    public boolean isAutoPostLtLinkToTwitter() {
        return getBoolean(AUTO_POST_TO_TWITTER_FIELD, false);
    }

    public boolean isLiveTrackShowOnMap() {
        // The cloud holds an opt-out flag, so a missing field, read as false, means the live track
        // is shown on the map.
        return !getBoolean(LIVE_TRACK_OPT_OUT_FIELD, false);
    }

    //---------------------------------------------------------------------------------------------
    // CloudShareSettings setters
    //---------------------------------------------------------------------------------------------

    public boolean setAutoPostLtLinkEmails(@NonNull Set<String> emails) {
        // Joins entries in the set's iteration order with a comma after each one: {"a","b"} gives
        // "a,b," before the last comma is removed, and an empty set stores "". An entry that
        // itself contains a comma would read back as several entries.
        final StringBuilder sb = new StringBuilder();
        for (String email : emails) {
            sb.append(email);
            sb.append(",");
        }

        // The anchored regex removes only the single final comma, the one appended after the last
        // entry.
        String str =  sb.toString().replaceAll(",$", "");

        return put(AUTO_POST_LT_EMAIL_FIELD, str);
    }

    public boolean setAutoPostLtLinkToFacebook(boolean autoPost) {
        return put(AUTO_POST_TO_FACEBOOK_FIELD, autoPost);
    }

    public boolean setAutoPostLtLinkToTwitter(boolean autoPost) {
        return put(AUTO_POST_TO_TWITTER_FIELD, autoPost);
    }

    public boolean setLiveTrackShowOnMap(boolean show) {
        // Stores the inverse, so show false writes livetrack_opt_out true, matching the read in
        // isLiveTrackShowOnMap.
        return put(LIVE_TRACK_OPT_OUT_FIELD, !show);
    }

    //---------------------------------------------------------------------------------------------
    // CloudShareSettings toString
    //---------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "CloudShareSettings []";
    }
}
