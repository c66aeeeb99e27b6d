/*
 * Connects a share-site account through an OAuth authorization-code flow and uploads FIT workout
 * files to it. getAuthorizeUrl builds the browser sign-in URL, and the code returned to the
 * redirect is passed to authorize, which exchanges it for access and refresh tokens on a
 * background task. Every upload first refreshes the tokens, then wraps the FIT file as base64
 * inside a temporary JSON file and posts it with a bearer token. The token and upload tasks share
 * the tokens held by the base class through setAccessToken, getAccessToken and getRefreshToken.
 * All hosts switch between sandbox and production depending on whether a config file exists.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPeaksClient2 extends ShareSiteFit {

    private static final String TAG = "TrainingPeaksClient2";

    /**
     * Sent as the client_id parameter, as the Api-Key header on token requests and as the last
     * path segment of the authorization URL.
     */
    private static final String CLIENT_ID = "wahoo";
    /**
     * Sent unchanged in the authorize URL and in both token request bodies, since the OAuth code
     * flow expects the redirect_uri values to agree.
     */
    private static final String REDIRECT_URL = "https://www.ralrevio.com";

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    public TrainingPeaksClient2(Context context) {
        super(context);
    }

    @Override
    public void authorize(AuthorizeListener listener, String authToken) {
        // The authToken is the code returned to the redirect URL after the user signs in; the
        // exchange runs in the background, and a failure clears stored tokens through
        // RequestAccessTokenTask.
        new RequestAccessTokenTask(authToken).async(listener);
    }

    @Override
    public String getAuthorizeUrl() {
        // Starts from the authorize path, which already ends in the client id, and adds the
        // authorization-code parameters; the scope asks for file writing, workouts and the athlete
        // profile, separated by spaces.
        Uri.Builder builder = Uri.parse(getUrlAuthorize()).buildUpon();
        builder.appendQueryParameter("client_id", CLIENT_ID);
        builder.appendQueryParameter("redirect_uri", getRedirectUrl());
        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("scope", "file:write workouts:wod athlete:profile");
        return builder.build().toString();
    }

    private String getClientSecret() {
        // Fetched by index each time a token request body is built rather than kept in a field of
        // this class.
        return CruxCryptoSecret.getSecret(23);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TRAINING_PEAKS;
    }

    /**
     * Shared POST logic for the token endpoint; subclasses only supply the form body and decide
     * what a failure does to stored tokens. sync can be called directly on a worker thread or
     * through async.
     */
    private abstract class AccessTokenTask {

        private static final String TAG = "TrainingPeaksClient2-AccessTokenTask";

        protected abstract String getContent();

        protected abstract void onAuthFailed();

        /**
         * Runs sync on a background task; onAuthFailed runs before the callback, so the listener
         * sees the token state already updated.
         */
        protected void async(final AuthorizeListener callback) {
            new AsyncTask<Void, Void, Boolean>(TAG, "AccessTokenTask") {

                @Override
                protected Boolean onBackground(Void[] params) {
                    return sync();
                }

                @Override
                protected void onComplete(Boolean result, boolean cancelled) {
                    if (!result) {
                        // ONLY delete my tokens if this is a request for access token and NOT if it is a refresh request
                        onAuthFailed();
                    }
                    callback.onAuthorize(result);
                }
            }.start();
        }

        @SuppressWarnings("resource")
        protected final Boolean sync() {

            boolean success = false;

            HttpURLConnection urlConnection = null;

            try {
                final URL url = new URL(getUrlToken());
                urlConnection = HttpURLConnectionFactory.create(url, "POST");

                // Built before the headers because Content-Length is its byte count.
                String urlParameters = getContent();

                urlConnection.setRequestProperty("Api-Key", CLIENT_ID);

                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Length is taken from the bytes in the platform default charset, while writeBytes
                // below writes the low byte of each char, so the two agree only while the body is
                // ASCII.
                urlConnection.setRequestProperty("Content-Length", "" + urlParameters.getBytes().length);
                urlConnection.setRequestProperty("Content-Language", "en-US");

                // Only a connect timeout is set here; reading the response has no explicit limit,
                // unlike the upload, which sets both.
                urlConnection.setConnectTimeout(20 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                wr.writeBytes(urlParameters);

                wr.flush();
                // The body must be fully written and closed before getResponseCode, which sends
                // the request and waits for the status.
                wr.close();

                int rspCode = urlConnection.getResponseCode();
                if (rspCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "sync ok rspCode", rspCode);

                    InputStream in = urlConnection.getInputStream();
                    JSONObject json = JsonHelper.fromStream(in);

                    if (json != null) {

                        String accessToken  = (String) JsonHelper.query(json, "access_token");
                        String refreshToken = (String) JsonHelper.query(json, "refresh_token");

                        // Both tokens are required, so setAccessToken is reached only with a
                        // refresh token beside the access token for later refreshes.
                        if ((accessToken != null) && (refreshToken != null)) {
                            Log.i(TAG, "sync accessToken & refreshToken found");
                            success = true;
                            setAccessToken(accessToken, refreshToken);
                        } else {
                            Log.e(TAG, "sync accessToken", ToString.ok(accessToken != null),
                                    "refreshToken", ToString.ok(refreshToken != null));
                        }

                    } else {
                        Log.e(TAG, "sync invalid json response");
                    }

                } else {
                    Log.e(TAG, "sync failure rspCode", rspCode);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "sync MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "sync IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // Runs on every path, including the caught exceptions, releasing the
                    // connection.
                    urlConnection.disconnect();
                }
            }

            return success;
        }
    }

    /**
     * Exchanges the authorization code from the redirect for the first pair of tokens.
     */
    private class RequestAccessTokenTask extends AccessTokenTask {

        final String mRequestToken;

        RequestAccessTokenTask(String requestToken) {
            mRequestToken = requestToken;
        }

        @Override
        protected String getContent() {

            // The token URL only serves as a Uri.Builder base; just its query part is returned,
            // giving a body shaped like
            // client_secret=…&grant_type=authorization_code&redirect_uri=…&client_id=…&code=….
            Uri.Builder builder = Uri.parse(getUrlToken()).buildUpon();
            builder.appendQueryParameter("client_secret",   getClientSecret());
            builder.appendQueryParameter("grant_type",      "authorization_code");
            builder.appendQueryParameter("redirect_uri",    getRedirectUrl());
            builder.appendQueryParameter("client_id",       CLIENT_ID);
            builder.appendQueryParameter("code",            mRequestToken);

            return builder.build().getQuery();
        }

        @Override
        protected void onAuthFailed() {
            // ONLY delete my tokens if this is a request for access token and NOT if it is a refresh request
            Log.e(TAG, "onAuthFailed deleting tokens");
            deauthorize();
        }
    }

    /**
     * Runs the refresh on the caller's thread and blocks until the token request ends, so as
     * network IO it must not run on the Android main thread. A failure keeps the stored tokens.
     */
    public boolean refreshAccessTokenSync() {
        RefreshAccessTokenTask refreshAccessTokenTask = new RefreshAccessTokenTask();
        return refreshAccessTokenTask.sync();
    }

    /**
     * Trades the stored refresh token for a new pair; a failure keeps the old tokens, so a passing
     * error does not sign the user out.
     */
    private class RefreshAccessTokenTask extends AccessTokenTask {

        @Override
        protected String getContent() {

            Uri.Builder builder = Uri.parse(getUrlToken()).buildUpon();
            builder.appendQueryParameter("client_secret",   getClientSecret());
            builder.appendQueryParameter("grant_type",      "refresh_token");
            builder.appendQueryParameter("redirect_uri",    getRedirectUrl());
            builder.appendQueryParameter("client_id",       CLIENT_ID);
            builder.appendQueryParameter("refresh_token",   getRefreshToken());

            return builder.build().getQuery();
        }

        @Override
        protected void onAuthFailed() {
            // Unlike the first exchange, nothing is deleted here.
            Log.e(TAG, "onAuthFailed keeping tokens");
        }
    }

    /**
     * Tokens are refreshed before every upload, and the upload starts only from the refresh
     * callback, so UploadTask sends the access token just stored.
     */
    @Override
    protected void uploadFitFile(final StdFitFile stdFitFile, final UploadListener listener) {
        Log.i(TAG, "uploadFile refreshing access token");

        RefreshAccessTokenTask refreshAccessTokenTask = new RefreshAccessTokenTask();
        refreshAccessTokenTask.async(new AuthorizeListener() {

            @Override
            public void onAuthorize(boolean ok) {
                Log.ie(TAG, ok, "uploadFile onAuthorize", ToString.ok(ok));

                StdWorkoutId stdWorkoutId = stdFitFile.getStdWorkoutId();

                if (ok) {
                    new UploadTask(stdFitFile.getFile(), stdWorkoutId, listener).start();
                } else if (listener != null) {
                    ShareSiteUploadError error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Failed to refresh access token");
                    listener.onUploadFailed(stdWorkoutId, getShareSiteType(), error);
                }
            }
        });
    }

    /**
     * Produces the JSON request body in a temporary file, streams it to the upload endpoint, and
     * returns null on success or an error describing the failure.
     */
    private class UploadTask extends UploadTaskBase {
        private static final String TAG = "TrainingPeaksClient2-UploadTask";

        final File mFile;

        UploadTask(File file, StdWorkoutId stdWorkoutId, UploadListener listener) {
            super(TrainingPeaksClient2.TAG, TrainingPeaksClient2.this.getShareSiteType(), stdWorkoutId, listener);
            mFile = file;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.i(TAG, "doUpload");

            // The JSON body is written to disk rather than held in memory; the file is removed at
            // the end of doUpload whatever the request's outcome.
            File tmpFile = writeJsonFile(mFile);

            if (tmpFile == null) {
                Log.e(TAG, "doUpload writeJsonFile() FAILED");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Failed to export file");
            }

            ShareSiteUploadError error = null;

            HttpURLConnection urlConnection = null;

            try {
                final URL url = new URL(getUrlUpload());
                urlConnection = HttpURLConnectionFactory.create(url, "POST");

                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);

                // Uses the access token stored by the refresh that ran just before this task
                // started.
                urlConnection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");

                boolean writeOk = StreamHelper.writeFile(tmpFile, urlConnection.getOutputStream());
                if (!writeOk) {
                    Log.e(TAG, "doUpload StreamHelper.writeFile() FAILED");
                    error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                } else {

                    int rspCode = urlConnection.getResponseCode();
                    // 200 and 201 both count as success. Even if the body then fails to parse or
                    // lacks an Id, error stays null and the upload is reported as done; only the
                    // site workout id is left unset.
                    if ((rspCode == HttpURLConnection.HTTP_OK) || (rspCode == HttpURLConnection.HTTP_CREATED)) {
                        Log.i(TAG, "uploadFile rspCode", rspCode, "OK");

                        InputStream in = urlConnection.getInputStream();

                        String rsp = StreamHelper.fromStream(in);

                        Log.i(TAG, "========");
                        Log.i(TAG, rsp);
                        Log.i(TAG, "========");

                        try {
                            // The response is read as a JSON array; only the first element's Id is
                            // used, turned into a string whatever its JSON type.
                            JSONArray jsonArray = new JSONArray(rsp);

                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                Object oIdValue = JsonHelper.query(jsonObject, "Id");
                                if (oIdValue != null) {
                                    String siteWorkoutId = oIdValue.toString();
                                    Log.i(TAG, "doUpload siteWorkoutId", oIdValue);
                                    setSiteWorkoutId(siteWorkoutId);
                                }

                            } else {
                                Log.e(TAG, "doUpload unexpected JSON response");
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "doUpload JSONException", e);
                        }

                    } else {
                        String message = urlConnection.getResponseMessage();
                        Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", message);

                        InputStream in = urlConnection.getErrorStream();
                        String content = StreamHelper.fromStream(in);

                        Log.e(TAG, "========");
                        Log.e(TAG, content);
                        Log.e(TAG, "========");

                        // The HTTP status and its reason text become the error, for example 401
                        // with the message Unauthorized.
                        error = new ShareSiteUploadError(rspCode, message);
                    }
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Runs after the finally block, so it covers success, HTTP failure and the caught
            // exceptions alike.
            boolean deleted = tmpFile.delete();
            Log.ie(TAG, deleted, "doUpload delete tmp upload JSON file", ToString.ok(deleted));

            return error;
        }

        /**
         * Writes the FIT file, base64 encoded, into a JSON upload body next to it.
         *
         * @return the JSON file, or null on failure
         */
        @SuppressWarnings("resource")
        private File writeJsonFile(File fitFile) {

            boolean ok = false;

            // Named after the FIT file with a suffix, so ride.fit becomes ride.fit.tp.json in the
            // same folder; an existing file with that name is overwritten.
            File jsonFile = new File(fitFile.getAbsolutePath() + ".tp.json");

            OutputStream out = null;
            InputStream in = null;

            try {
                out = new FileOutputStream(jsonFile);
                in = new FileInputStream(fitFile);

                // The body is one JSON object with a client name, the FIT file name and the base64
                // data, written piece by piece so the whole FIT file never has to sit in memory.
                out.write("{".getBytes());

                out.write("\"UploadClient\": \"Wahoo Fitness\",".getBytes());
                out.write(("\"Filename\": \"" + fitFile.getName() + "\",").getBytes());
                out.write("\"Data\": \"".getBytes());

                // Multiple of 3 so that chunks encode without padding in between
                final byte[] buffer = new byte[255 * 4];
                // Each chunk is encoded and appended separately; 1020 bytes is 340 groups of 3, so
                // a full chunk becomes 1360 characters with no '=' and the pieces join like one
                // encoding of the file, with padding only after the last, shorter chunk.
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }

                    // NO_WRAP keeps line breaks out of the output, which would otherwise sit raw
                    // inside the JSON string.
                    final byte[] base64 = Base64.encode(buffer, 0, bytesRead, Base64.NO_WRAP);
                    out.write(base64, 0, base64.length);
                }
                out.write("\"}".getBytes());
                // Set only after the closing brace is written, so any exception leaves ok false
                // and the partial file is deleted below.
                ok = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "writeJsonFile FileNotFoundException", e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "writeJsonFile IOException", e);
                e.printStackTrace();
            } finally {

                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "writeJsonFile IOException (close in)", e);
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.i(TAG, "writeJsonFile IOException (close out)", e);
                        e.printStackTrace();
                    }
                }
            }

            // On failure the half-written file is removed and null returned, which doUpload
            // reports as IO_ERROR.
            if (!ok) {
                final boolean deleted = jsonFile.delete();
                Log.ie(TAG, deleted, "writeJsonFile delete", ToString.ok(deleted));
                jsonFile = null;
            }

            return jsonFile;
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Public so other code can reach the same API host; the sandbox check is made on each call.
     */
    public static String getHostApi() {
        if (isSandbox()) {
            return "https://api.sandbox.trainingpeaks.com";
        } else {
            return "https://api.trainingpeaks.com";
        }
    }

    private static String getHostOauth() {
        if (isSandbox()) {
            return "https://oauth.sandbox.trainingpeaks.com";
        } else {
            return "https://oauth.trainingpeaks.com";
        }
    }

    private static String getUrlAuthorize() {
        return getHostOauth() + "/oauth/authorize/" + CLIENT_ID;
    }

    private static String getUrlToken() {
        return getHostOauth() + "/oauth/token/";
    }

    private static String getUrlUpload() {
        return getHostApi() + "/v1/file";
    }

    /**
     * Checks for the config file on every call, so creating or removing it switches the authorize,
     * token and upload hosts together without a restart; a change between authorization and token
     * exchange would send them to different hosts.
     */
    private static boolean isSandbox() {
        return StdFileManager.isSdCfgFileExists("cfg_TrainingPeaksSandbox");
    }
}
