/*
 * Uploads workout FIT files to Komoot through an OAuth2-authorized REST call, and reports the
 * account's user name. An OAuth2Client subclass built in the constructor reads and writes tokens
 * through this class's inherited token accessors, and it keeps the user name from each token
 * response. Each upload runs as an UploadTask. The task first refreshes tokens synchronously, then
 * POSTs the raw file bytes, and turns the HTTP result into either a site workout id or a
 * ShareSiteUploadError.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class KomootClient extends ShareSiteFit {

    private static final String TAG = "KomootClient";

    // Used for OAuth2 dance
    private static final String AUTHORIZE_URL = "https://auth.komoot.de/oauth/authorize";
    private static final String TOKEN_URL = "https://auth.komoot.de/oauth/token";

    private static final String CLIENT_ID = "<KOMOOT_CLIENT_ID>";

    // Base URL all API calls are make against
    public static final String BASE_URL_API = "https://external-api.komoot.de/v007/";

    private final OAuth2Client mOAuth2Client;

    private String mUserName;

    //-------------------------------------------------------------------------------------------------------------------

    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(6);
    }

    public KomootClient(Context context) {
        super(context);

        // The anonymous subclass ties the generic OAuth2 flow to this share site. Its token
        // getters read the site's stored tokens and its save callback writes them back, so a
        // refresh done by the client is what UploadTask's Authorization header later reads.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, null, getRedirectUrl(context), TOKEN_URL, true, TAG) {
            @Override
            protected String getAccessToken() {
                return KomootClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return KomootClient.this.getRefreshToken();
            }

            @Override
            protected void onCustomizeConnection(HttpURLConnection urlConnection) {
                // Calling super first keeps the base client's connection settings. The Accept
                // header is added after that, so that token and user responses come back as HAL
                // JSON.
                super.onCustomizeConnection(urlConnection);

                // Request responses in HAL JSON format
                urlConnection.setRequestProperty("Accept", "application/hal+json");
            }

            @Override
            protected void setAccessToken(final String accessToken, final String refreshToken, JSONObject userJSonObj) {
                // Stores the new token pair, then takes "username" from the user JSON that came
                // with it; fetchUserNameSync relies on this side effect.
                KomootClient.this.setAccessToken(accessToken, refreshToken);
                mUserName = JsonHelper.queryString(userJSonObj, "username");
            }
        };
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.KOMOOT;
    }

    //-------------------------------------------------------------------------------------------------------------------

    public String fetchUserNameSync() {
        // Forces a synchronous refresh so the token callback can update mUserName. The refresh
        // result is not checked: the method returns whatever mUserName holds afterwards, which is
        // null if no token callback has ever run.
        mOAuth2Client.refreshSynchronously();
        return mUserName;
    }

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
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @Override
    public String getRedirectUrl() {
        return getRedirectUrl(getContext());
    }

    public static synchronized String getRedirectUrl(Context ctx) {
        return ctx.getPackageName() + "-oauth://app.example/oauth/komoot";
    }

    @Override
    protected void uploadFitFile(StdFitFile path, UploadListener listener) {
        new UploadTask(path, listener).start();
    }

    @Override
    public boolean useExternalLoginActivity() {
        return true;
    }

    private final class UploadTask extends UploadTaskBase {

        private static final String TAG = "KomootClient-UploadTask";

        private final StdFitFile mStdFitFile;

        public UploadTask(StdFitFile stdFitFile, UploadListener listener) {
            // The base task gets the outer class tag and the workout id read from the FIT file,
            // while this task's own TAG is used for its log lines.
            super(KomootClient.TAG, KomootClient.this.getShareSiteType(), stdFitFile.getStdWorkoutId(), listener);

            mStdFitFile = stdFitFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            // Tokens are refreshed before the request is built, so the bearer header below carries
            // a current access token. If the refresh fails, nothing is sent and the user is asked
            // to re-authorise.
            if (!mOAuth2Client.refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Komoot");
            }

            ShareSiteUploadError errObj = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(BASE_URL_API + "tours/?data_type=fit");
                Log.i(TAG, "doUpload", url);
                urlConnection = HttpURLConnectionFactory.create(url, "POST");
                // Connect and read timeouts are 30000 ms each, so a stalled upload ends in an
                // IOException and takes the IO_ERROR path.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Authorization", "Bearer " + KomootClient.this.getAccessToken());
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream");

                final OutputStream connOutputStream = urlConnection.getOutputStream();
                StreamHelper.writeFile(mStdFitFile.getFile(), connOutputStream);

                int responseCode = urlConnection.getResponseCode();

                // Both 200 and 201 count as success. errObj stays null in this branch, and that
                // null is what the method returns on success.
                if ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_CREATED)) {
                    Log.i(TAG, "doUpload rspCode", responseCode, "OK");
                    JSONObject rspObj = JsonHelper.fromStream(urlConnection.getInputStream());
                    Log.v(TAG, "========");
                    Log.v(TAG, rspObj);
                    Log.v(TAG, "========");
                    if (rspObj != null) {
                        Integer siteWorkoutId = JsonHelper.queryInt(rspObj, "id");
                        if (siteWorkoutId != null) {
                            // The numeric "id" is stored as a string, e.g. 12345 becomes "12345".
                            // A null response object or a missing id leaves it unset without
                            // turning the upload into a failure.
                            setSiteWorkoutId("" + siteWorkoutId);
                        }
                    }
                } else {
                    // Errors are mapped in this order: a JSON "message" of exactly "missing
                    // coordinates" becomes SITE_REQUIRES_LOCATIONS; any other message is reported
                    // together with the status code; with no JSON message, the HTTP status text is
                    // used instead.
                    String errMsg = null;
                    String rspMsg = urlConnection.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", responseCode, "FAILED", rspMsg);
                    JSONObject rspObj = JsonHelper.fromStream(urlConnection.getErrorStream());
                    Log.v(TAG, "========");
                    Log.v(TAG, rspObj);
                    Log.v(TAG, "========");
                    if (rspObj != null) {
                        errMsg = JsonHelper.queryString(rspObj, "message");
                    }

                    if (errMsg != null) {
                        if (errMsg.equals("missing coordinates")) {
                            errObj = new ShareSiteUploadError(UploadErrorType.SITE_REQUIRES_LOCATIONS);
                        } else {
                            errObj = new ShareSiteUploadError(responseCode, errMsg);
                        }
                    } else {
                        errObj = new ShareSiteUploadError(responseCode, rspMsg);
                    }
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                errObj = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                errObj = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // Disconnecting in finally covers the success, error and exception paths alike.
                // The null check handles a failure that happens before the connection exists.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return errObj;
        }

    }
}
