/*
 * Connects to a training service by handing all OAuth2 work to an OAuth2Client built in the
 * constructor. The client's token getters and setters are wired to this object's stored tokens, so
 * authorize, getAuthorizeUrl and refreshSynchronously all go through it. The requested scope
 * includes offline_access, and code challenge support is switched on. FIT upload is not supported
 * here.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import org.json.JSONObject;

public class TrainerRoadClient extends ShareSiteFit {

    private static final String TAG = "TrainerRoadClient";

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    private static final String TOKEN_URL = "https://id.trainerroad.com/connect/token";
    private static final String AUTHORIZE_URL = "https://id.trainerroad.com/connect/authorize";
    private static final String CLIENT_ID = "TRAINER_ROAD_CLIENT_ID";

    /**
     * A loopback address on a fixed port, given to OAuth2Client and also returned by
     * getRedirectUrl, so both paths report the same value.
     */
    private static final String REDIRECT_URL = "http://127.0.0.1:44965/";

    private final OAuth2Client mOAuth2Client;

    public TrainerRoadClient(@NonNull Context context) {
        super(context);

        // The secret is read once, during construction. The anonymous subclass forwards token
        // reads and writes to this outer object, so tokens from authorization and refresh land in
        // the base class's storage.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL,
                null, REDIRECT_URL, TOKEN_URL, true, TAG) {

            @Nullable
            @Override
            protected String getAccessToken() {
                return TrainerRoadClient.this.getAccessToken();
            }

            @Nullable
            @Override
            protected String getRefreshToken() {
                return TrainerRoadClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(@NonNull String accessToken,
                                          @NonNull String refreshToken, JSONObject json) {
                TrainerRoadClient.this.setAccessToken(accessToken, refreshToken);
            }

            @Nullable
            @Override
            protected String getScope() {
                // The concatenation yields the single space-separated string "openid
                // offline_access TrainerRoad.Api.CalendarWorkoutSync
                // TrainerRoad.Api.ActivityWrite".
                return
                        "openid offline_access TrainerRoad.Api.CalendarWorkoutSync TrainerRoad.Api" +
                                ".ActivityWrite";
            }

            @Override
            protected boolean supportsCodeChallenge() {
                return true;
            }
        };
    }

    @NonNull
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(22);
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TRAINER_ROAD;
    }

    @Override
    public void authorize(@NonNull final AuthorizeListener listener, @NonNull String code) {
        // Wraps OAuth2Client's boolean completion into the share-site AuthorizeListener callback.
        mOAuth2Client.authorize(code, new OAuth2Client.Listener() {

            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @NonNull
    @Override
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    /**
     * Returns OAuth2Client's result unchanged, and on false it also logs the failure.
     */
    public boolean refreshSynchronously() {
        boolean accessTokenRefreshed = mOAuth2Client.refreshSynchronously();

        if (!accessTokenRefreshed) {
            Log.e(TAG, "refreshSynchronously FAILED");
        }

        return accessTokenRefreshed;
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile stdFitFile, @NonNull UploadListener listener) {
        Log.assert_("Fit file uploads not supported for TrainerRoad");
    }
}
