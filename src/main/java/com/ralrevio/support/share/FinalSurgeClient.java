/*
 * Connects the app to a workout-sharing site over OAuth 2 and uploads FIT files to it. An
 * OAuth2Client field runs the authorization flow and reads and writes tokens through the token
 * storage this class inherits from ShareSiteFit. Uploads therefore carry whatever bearer token the
 * last successful authorize stored. uploadFitFile starts an UploadTask whose doUpload posts the
 * file as multipart form data. doUpload turns the HTTP result or a caught exception into a
 * ShareSiteUploadError, or null on success.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class FinalSurgeClient extends ShareSiteFit {

    private final static String TAG = "FinalSurgeClient";

    /**
     * Used twice: as the OAuth client id and as the client-id header on every upload request.
     */
    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String AUTHORIZE_URL = "https://log.finalsurge.com/oauth/authorize";
    private final static String TOKEN_URL = "https://log.finalsurge.com/oauth/token";
    private final static String REDIRECT_URL = "https://www.app.example/";


    /**
     * The secret comes from CruxCryptoSecret rather than a constant, and is read once, when
     * mOAuth2Client is initialised.
     */
    private String getClientSecret() { return CruxCryptoSecret.getSecret(4); }

    /**
     * Field initialisers run after super(context), so the outer instance already exists. The
     * anonymous subclass routes every token read and write to the storage this class inherits, so
     * the OAuth client and the upload code share the same tokens.
     */
    private final OAuth2Client mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), 
            AUTHORIZE_URL, null, REDIRECT_URL, TOKEN_URL, false, TAG) {

        @Override
        protected String getAccessToken() {
            return FinalSurgeClient.this.getAccessToken();
        }

        @Override
        protected String getRefreshToken() {
            return FinalSurgeClient.this.getRefreshToken();
        }

        @Override
        protected void setAccessToken(String token, String refreshToken, JSONObject json) {
            // When the token response carries no refresh token, the one-argument overload is used.
            // The extra JSON is not stored in either case.
            if (refreshToken == null) FinalSurgeClient.this.setAccessToken(token);
            else FinalSurgeClient.this.setAccessToken(token, refreshToken);
        }
    };

    public FinalSurgeClient(Context context) {
        super(context);
    }

    @Override
    public void authorize(final AuthorizeListener listener, String uri) {
        // Adapts the OAuth listener to the share-site listener, passing only the success flag
        // through.
        mOAuth2Client.authorize(uri, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) { listener.onAuthorize(success); }
        });
    }

    @Override
    public String getAuthorizeUrl() { return mOAuth2Client.buildAuthorizeUrl(); }

    @Override
    public ShareSiteType getShareSiteType() { return ShareSiteType.FINAL_SURGE; }

    @Override
    protected void uploadFitFile(StdFitFile stdFitFile, UploadListener listener) {
        // A new task is made for each file; doUpload below does the network work once the task
        // runs.
        new UploadTask(stdFitFile, listener).start();
    }

    @Override
    protected String TAG() { return TAG; }

    @Override
    public String getRedirectUrl() { return REDIRECT_URL; }

    private final class UploadTask extends UploadTaskBase {
        private static final String TAG = FinalSurgeClient.TAG + "-UploadTask";

        private static final String API_UPLOAD = "https://log.finalsurge.com/api/v1/uploads";

        private final StdFitFile mStdFitFile;

        public UploadTask(StdFitFile stdFitFile, UploadListener listener) {
            // Tags the task with the site type and the workout id, so the result is reported
            // against that workout.
            super(FinalSurgeClient.TAG, FinalSurgeClient.this.getShareSiteType(), stdFitFile.getStdWorkoutId(), listener);
            mStdFitFile = stdFitFile;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            // Stays null on a 201 response, so null is what signals success to the caller.
            ShareSiteUploadError error = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(API_UPLOAD);

                connection = HttpURLConnectionFactory.create(url, "POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Both timeouts are 300000 ms, which is five minutes, for the connect and for each
                // read.
                connection.setConnectTimeout(300000);
                connection.setReadTimeout(300000);
                // The token is read at send time; if the server rejects it, the reply is a 401,
                // which is handled below.
                connection.setRequestProperty("Authorization", "Bearer " + FinalSurgeClient.this.getAccessToken());
                connection.setRequestProperty("client-id", CLIENT_ID);

                // The same boundary string goes to the header and to MultipartUtility; if they
                // differed, the server could not split the parts.
                String boundary = "*****";
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream ostream = new DataOutputStream( connection.getOutputStream());
                MultipartUtility mutility = new MultipartUtility( ostream, boundary);
                mutility.addFileBody("file", mStdFitFile.getFile() );

                // finish() runs before getResponseCode, so the multipart body is complete before
                // the request is sent and the reply read.
                mutility.finish();
                

                // Get the HTTP response code
                final int responseCode = connection.getResponseCode();
                // Only 201 Created counts as success; any other code, 200 included, falls to the
                // branches below.
                if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    Log.d(TAG, "doUpload responseCode", responseCode, "OK");
                } else if (responseCode == 401) {
                    // responseCode = 401; Unauthorized
                    final String responseMessage = connection.getResponseMessage();
                    Log.e(TAG, "doUpload access token issue; responseCode ", responseCode, "FAILED", responseMessage);
                    // A 401 gets its own error type, so the user is told to authorise again rather
                    // than shown a bare code.
                    error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Final Surge");
                } else {
                    final String responseMessage = connection.getResponseMessage();
                    Log.e(TAG, "doUpload unknown error; responseCode ", responseCode, "FAILED", responseMessage);
                    // Other codes keep the numeric status and the server's message, for example
                    // 413 together with its reason text.
                    error = new ShareSiteUploadError(responseCode, responseMessage);
                }
            }
            catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e);
                e.printStackTrace();
                // The four caught exception types become error values instead of propagating. Only
                // a malformed URL gets URL_ERROR; the other three get IO_ERROR.
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            }
            catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            catch (IllegalStateException e) {
                Log.e(TAG, "doUpload IllegalStateException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "doUpload IllegalArgumentException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                if (connection != null) {
                    // Runs on the success path and on every caught failure, so the connection is
                    // released. connection is still null if the URL failed to parse.
                    connection.disconnect();
                }
            }
            return error;
        }
    }


}
