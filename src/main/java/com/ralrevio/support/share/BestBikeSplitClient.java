/*
 * Share-site client for a web service with race and course endpoints; it signs in with OAuth2,
 * reads JSON from the service's REST API, and does not take uploads. The embedded OAuth2Client
 * reads and writes tokens through the getAccessToken, getRefreshToken and setAccessToken methods
 * this class inherits from ShareSite. Callers open getAuthorizeUrl, pass the returned code to
 * authorize, and then call the fetch methods. Those methods assert through ThreadChecker that they
 * run on a worker thread.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Handles talking to the BBS.com
 */
public class BestBikeSplitClient extends ShareSite {

    private static final String TAG = "BestBikeSplitClient";

    private static final String BASE_URL_API = "https://www.bestbikesplit.com/api/v1/";
    private static final String AUTHORIZE_URL = "https://www.bestbikesplit.com/member-connect";
    private static final String TOKEN_URL = BASE_URL_API + "oauth";

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String REDIRECT_URL = "https://www.redirect.example";

    /**
     * Called once per instance, when the constructor builds the OAuth2 client.
     */
    private static String getClientSecret() {
        return CruxCryptoSecret.getSecret(0);
    }

    private final OAuth2Client mOAuth2Client;

    public BestBikeSplitClient(Context context) {
        super(context);

        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(),
                AUTHORIZE_URL, null, REDIRECT_URL, TOKEN_URL, false, TAG) {

            @Override
            protected String getAccessToken() {
                return BestBikeSplitClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return BestBikeSplitClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(String access, String refresh, JSONObject params) {
                // With no refresh token in the response only the access token is passed on;
                // otherwise both are stored together. params is not used.
                if (refresh == null) {
                    BestBikeSplitClient.this.setAccessToken(access);
                } else {
                    BestBikeSplitClient.this.setAccessToken(access, refresh);
                }

            }

            @Override
            protected void onCustomizeConnection(HttpURLConnection connection) {
                super.onCustomizeConnection(connection);
                // The Authorization header carries the stored access token as it is, with no
                // scheme prefix, and setRequestProperty replaces any value already set for that
                // header.
                connection.setRequestProperty("Authorization" , getAccessToken());
            }

        };
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.BEST_BIKE_SPLIT;
    }

    @Override
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    public void authorize(final AuthorizeListener listener, String code) {
        // The listener receives the OAuth2Client's success flag once the code exchange finishes.
        mOAuth2Client.authorize(code, new OAuth2Client.Listener() {

            @Override
            public void onCompleted(boolean ok) {
                listener.onAuthorize(ok);
            }
        });
    }

    /**
     * Returns the parsed object, or null when the fetch yields none; the uptime reading only feeds
     * the duration written to the log.
     */
    private JSONObject fetchJson(String url) {
        long upTimeMs = TimePeriod.upTimeMs();
        ThreadChecker.assertWorker();

        Log.v(TAG, "fetchJson", url);

        JSONObject json = mOAuth2Client.fetchJSONObject(url);

        boolean hasJson = json != null;
        Log.ve(TAG, hasJson, "fetchJson",
                ToString.ok(hasJson), "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");

        return json;
    }

    /**
     * Unlike fetchJson, this returns the OAuth2Client result object as is and logs nothing.
     */
    private OAuth2Client.OAuth2ClientResult fetchJsonResult(String url) {
        ThreadChecker.assertWorker();
        return mOAuth2Client.fetchJSONResult(url);
    }

    public OAuth2Client.OAuth2ClientResult fetchRaces() {
        return fetchJsonResult(BASE_URL_API + "race");
    }

    public JSONObject fetchRace(long raceId) {
        // The id is appended to the query as a plain number; raceId 42 requests
        // race-details?race_id=42 under the API base path.
        return fetchJson(BASE_URL_API + "race-details?race_id=" + raceId);
    }

    public OAuth2Client.OAuth2ClientResult fetchCourses() {
        return fetchJsonResult(BASE_URL_API + "course");
    }

    public JSONObject fetchCourse(long courseId) {
        return fetchJson(BASE_URL_API + "course-details?course_id=" + courseId);
    }

    @Override
    public void checkExportAndUpload(StdWorkout workout, File file, UploadListener listener) {
        // why is this being called? Should have failed earlier
        Log.assert_("Site does not support uploads");
        // The listener may be null; when given, it receives SITE_NOT_SUPPORT_UPLOADS with the
        // workout's id after the assertion is logged.
        if (listener != null) {
            listener.onUploadFailed(workout.getStdWorkoutId(), getShareSiteType(),
                    ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }

}
