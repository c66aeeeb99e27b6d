/*
 * Connects to the MTB Project trail site for reading only: it authorizes through OAuth2, lists the
 * user's to-do trails with their metadata, and downloads a trail's GPX file. Upload requests are
 * refused with a fixed error. fetchRoutes refreshes tokens and then makes two JSON requests in
 * turn, first for the to-do IDs and then for the metadata of those IDs. fetchRouteSync downloads
 * GPX with fixed cookie and referer headers. Both network methods assert that they run on a worker
 * thread.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.text.TextUtils;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTBProjectClient extends ShareSite {
    private static final String TAG = "MTBProjectClient";

    // Used for OAuth2 dance
    private static final String AUTHORIZE_URL = "https://www.mtbproject.com/oauth/authorize";
    private static final String TOKEN_URL = "https://www.mtbproject.com/oauth/token";
    private static final String REDIRECT_URL = "https://app.example/mtbproject";
    private static final String CLIENT_ID = "<MTB_PROJECT_CLIENT_ID>";
    public static final String GPX_URL = "https://www.mtbproject.com/trail/gpx/";

    // Base URL all API calls are make against
    public static final String BASE_URL_API = "https://www.mtbproject.com/";
    private static final String USER_MAPS_URL = BASE_URL_API + "oauth/get-todos";
    private static final String ROUTE_METADATA_URL = BASE_URL_API + "data/get-trails-by-id";

    private static final String ROUTE_METADATA_ACCESSKEY = "<MTB_PROJECT_ACCESS_KEY>";

    public static final String COOKIE = "<MTB_PROJECT_COOKIE>";

    private final OAuth2Client mOAuth2Client;

    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(9);
    }

    public MTBProjectClient(final Context context) {
        super(context);

        mOAuth2Client = new OAuth2Client(CLIENT_ID,
                getClientSecret(),
                AUTHORIZE_URL,
                null,
                REDIRECT_URL,
                TOKEN_URL,
                true,
                TAG) {
            @Override
            protected String getAccessToken() {
                return MTBProjectClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return MTBProjectClient.this.getRefreshToken();
            }

            @Override
            protected void onCustomizeConnection(HttpURLConnection urlConnection) {
                super.onCustomizeConnection(urlConnection);

                // Request responses in HAL JSON format
                urlConnection.setRequestProperty("Accept", "application/hal+json");
            }

            @Override
            protected void setAccessToken(String accessToken, String refreshToken, JSONObject userJSonObj) {
                // A token response without a refresh token goes to the one-argument setter, so a
                // null refresh token is never passed to the two-argument form.
                if (refreshToken == null) {
                    MTBProjectClient.this.setAccessToken(accessToken);
                } else {
                    MTBProjectClient.this.setAccessToken(accessToken, refreshToken);
                }
            }
        };

    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.MTB_PROJECT;
    }

    //-------------------------------------------------------------------------------------------------------------------

    @Override
    public void authorize(final AuthorizeListener listener, String userName) {
        mOAuth2Client.authorize(userName, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    public void checkExportAndUpload(StdWorkout stdWorkout,
                                     File potentialFile,
                                     UploadListener listener) {
        Log.assert_("Site does not support uploads");
        // The listener may be null. When it is present, it is told that the workout, identified by
        // its id, failed with SITE_NOT_SUPPORT_UPLOADS.
        if (listener != null) {
            listener.onUploadFailed(stdWorkout.getStdWorkoutId(),
                    getShareSiteType(),
                    ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    public NetResult fetchRouteSync(final long routeId,
                                    final File gpxfile) {
        // This is a blocking network call, so it must be made off the main thread.
        ThreadChecker.assertWorker();
        Log.i(TAG, "fetchRouteSync", routeId);

        // Request method 3, output mode 2 (written to file)
        NetRequest netRequest = new NetRequest(3,
                GPX_URL + routeId,
                2,
                TAG) {
            @Override
            protected File getOutputFile() {
                return gpxfile;
            }

            @Override
            protected File getOutputTmpFile() {
                // The temp file comes from StdFileManager under a fixed name, while the final
                // output is the gpxfile supplied by the caller.
                return StdFileManager.get().getTmpFile("MTBProjectClientTmpDownloadFile", true);
            }

            @Override
            protected String[] getRequestProperties() {
                // The properties are flat name/value pairs: each even index holds a header name
                // and the next index holds its value.
                return new String[]{
                        "Cookie", COOKIE,
                        "Referer", BASE_URL_API};
            }
        };

        NetResult netRes = netRequest.sync();

        return netRes;
    }

    public JSONArray fetchRoutes() {
        Log.i(TAG, "fetchRoutes requesting routes");
        ThreadChecker.assertWorker();

        // Refreshing first makes the access token placed in the query string current.
        mOAuth2Client.refreshSynchronously();
        JSONObject response = fetchJsonSync(USER_MAPS_URL + "?access_token=" + getAccessToken());
        if (response == null) {
            Log.e(TAG, "fetchRoutes routes is null, early returning");
            return null;
        }
        JSONArray routeIDs = null;
        try {
            routeIDs = response.getJSONArray("toDos");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (routeIDs == null) {
            Log.e(TAG, "fetchRoutes routeIDs is null, early returning");
            return null;
        }

        // An empty to-do list returns an empty array rather than null and skips the metadata
        // request, so callers can tell "no routes" apart from a failure.
        if (routeIDs.length() == 0) {
            Log.d(TAG, "fetchRoutes no routes");
            return new JSONArray();
        }
        // Each entry is read as a string. For example, to-dos [101, 202] become ids=101,202 in the
        // metadata URL.
        String[] routeIDStrings = new String[routeIDs.length()];
        for (int i = 0; i < routeIDStrings.length; i++) {
            routeIDStrings[i] = routeIDs.optString(i);
        }
        // The metadata request uses the fixed access key rather than the OAuth token.
        JSONObject routeMeta = fetchJsonSync(ROUTE_METADATA_URL + "?key=" + ROUTE_METADATA_ACCESSKEY + "&ids=" + TextUtils.join(",", routeIDStrings));
        if (routeMeta == null) {
            Log.e(TAG, "fetchRoutes routemeta is null, early returning");
            return null;
        }
        try {
            // Returns the "trails" array from the metadata response; a failure at any step returns
            // null.
            return routeMeta.getJSONArray("trails");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //-------------------------------------------------------------------------------------------------------------------

    @Override
    public String getAuthorizeUrl() {
        // Builds the authorize URL here, with response_type code and the fixed state "mtbproject",
        // rather than using OAuth2Client's builder.
        UrlBuilder urlBuilder = new UrlBuilder()
                .setUrl(AUTHORIZE_URL);

        urlBuilder.addQuery( "client_id", CLIENT_ID);
        urlBuilder.addQuery( "redirect_uri", "");
        urlBuilder.addQuery( "response_type", "code");
        urlBuilder.addQuery( "state", "mtbproject");

        return urlBuilder.buildUrl();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------

    private JSONObject fetchJsonSync(String url) {
        // Request method 3, output mode 0
        NetRequest netRequest = new NetRequest(3,
                url,
                0,
                TAG);

        NetResult netRes = netRequest.sync();
        Log.ve(TAG, netRes.success(), "fetchJsonSync", netRes);
        // Returns the parsed JSON object from the result. fetchRoutes treats null as failure and
        // returns null itself.
        return netRes.getJSONObject();
    }
}
