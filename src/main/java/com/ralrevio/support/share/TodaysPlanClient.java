/*
 * Connects the app to a training-plan service: it builds the OAuth authorize URL, swaps the
 * returned code for an access token on a background task, and uploads FIT files with that token.
 * Host, client id and secret all come from overridable methods, so a subclass can point the whole
 * flow at another server. authorize must succeed before uploadFitFile is useful, because
 * UploadTask puts getAccessToken into its Authorization header. The token task stores the token on
 * success or calls deauthorize on failure, and only then notifies the listener.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class TodaysPlanClient extends ShareSiteFit {

    private static final String TAG = "TodaysPlanClient";

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Sent as redirect_uri both in the authorize URL and in the token request, so the two values
     * are always identical.
     */
    private static final String REDIRECT_URL = "https://www.vendor.example";

    public TodaysPlanClient(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TODAYS_PLAN;
    }

    /**
     * The secret is fetched from CruxCryptoSecret by index, and a subclass overrides this method
     * to select a different one.
     */
    @NonNull
    protected String getClientSecret() {
        return CruxCryptoSecret.getSecret(19);
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, @NonNull String code) {
        new RequestAccessTokenTask(listener).start(code);
    }

    @NonNull
    @Override
    public String getAuthorizeUrl() {
        String clientId = getClientId();

        Uri.Builder builder = Uri.parse(getHost() + "/authorize/" + clientId).buildUpon();

        builder.appendQueryParameter("client_id", clientId);
        builder.appendQueryParameter("redirect_uri", getRedirectUrl());
        builder.appendQueryParameter("response_type", "code");

        return builder.build().toString();
    }

    @NonNull
    public String getClientId() {
        return "TODAYS_PLAN_CLIENT_ID";
    }

    @NonNull
    public String getHost() {
        return "https://whats.todaysplan.com.au";
    }

    @Override
    public String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile stdFitFile, @NonNull UploadListener listener) {
        new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), listener).start();
    }

    /**
     * The String parameter is the authorization code, and the String result is the access token,
     * or null when the exchange fails.
     */
    private class RequestAccessTokenTask extends AsyncTask<String, Integer, String> {

        private static final String TAG = TodaysPlanClient.TAG + "-RequestAccessTokenTask";
        final AuthorizeListener mListener;

        public RequestAccessTokenTask(@NonNull AuthorizeListener listener) {
            super(TAG, "RequestAccessTokenTask");
            mListener = listener;
        }

        /**
         * Only code[0] is read. A non-200 status, unparsable JSON, a missing access_token, or a
         * URL or IO exception all leave accessToken null, so every failure surfaces as a null
         * result and not as a thrown exception.
         */
        @Override
        protected String onBackground(String[] code) {
            String accessToken = null;

            HttpURLConnection conn = null;

            try {
                final String tokenUrlStr = getHost() + "/rest/oauth/access_token";

                conn = HttpURLConnectionFactory.create(new URL(tokenUrlStr), "POST");

                String clientId = getClientId();

                // Uri.Builder serves only as a form encoder: getQuery returns the percent-encoded
                // key=value pairs joined by &, which become the POST body, and the URL part is
                // discarded.
                Uri.Builder builder = Uri.parse(tokenUrlStr).buildUpon();

                builder.appendQueryParameter("client_secret", getClientSecret());
                builder.appendQueryParameter("grant_type", "authorization_code");
                builder.appendQueryParameter("redirect_uri", getRedirectUrl());
                builder.appendQueryParameter("client_id", clientId);
                builder.appendQueryParameter("code", code[0]);

                String query = builder.build().getQuery();

                conn.setRequestProperty("Api-Key", clientId);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The query is percent-encoded ASCII, so its byte count equals its character
                // count.
                conn.setRequestProperty("Content-Length", "" + query.getBytes().length);
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the status.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(query);
                wr.flush();
                wr.close();

                int rspCode = conn.getResponseCode();
                if (rspCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "doInBackground ok rspCode", rspCode);

                    JSONObject rspJson = JsonHelper.fromStream(conn.getInputStream());

                    if (rspJson != null) {
                        // The value is cast to String, and every other field of the response is
                        // ignored.
                        accessToken = (String) JsonHelper.query(rspJson, "access_token");

                        if (accessToken != null) {
                            Log.i(TAG, "doInBackground accessToken found");
                        } else {
                            Log.e(TAG, "doInBackground accessToken not found in json response");
                        }
                    } else {
                        Log.e(TAG, "doInBackground invalid json response");
                    }
                } else {
                    Log.e(TAG, "doInBackground failure rspCode", rspCode);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "doInBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "doInBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, so the connection is released
                // each time.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return accessToken;
        }

        @Override
        protected void onComplete(String result, boolean ok) {
            boolean success = result != null;

            Log.ie(TAG, success, "onPostExecute success=", success);

            if (success) {
                setAccessToken(result);
            } else {
                deauthorize();
            }

            mListener.onAuthorize(success);
        }
    }

    /**
     * doUpload returns null on success and a ShareSiteUploadError describing the failure
     * otherwise.
     */
    private class UploadTask extends UploadTaskBase {

        private static final String TAG = TodaysPlanClient.TAG + "-UploadTask";

        final File mFile;

        public UploadTask(@NonNull File file, @NonNull StdWorkoutId stdWorkoutId,
                          UploadListener listener) {
            super(TodaysPlanClient.TAG, TodaysPlanClient.this.getShareSiteType(), stdWorkoutId, listener);
            mFile = file;
        }

        @Override
        protected ShareSiteUploadError doUpload() {
            Log.i(TAG, "doUpload");

            ShareSiteUploadError error = null;

            try {
                final String uploadUrlStr = getHost() + "/rest/files/upload";

                HttpURLConnection conn = HttpURLConnectionFactory.create(new URL(uploadUrlStr),
                        "POST");
                // Connect and read each time out after 20 seconds, and a timeout lands in the
                // IOException branch as IO_ERROR.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.addRequestProperty("Api-Key", getClientId());
                // Relies on a token stored earlier by RequestAccessTokenTask.
                conn.addRequestProperty("Authorization", "Bearer " + getAccessToken());

                // The same string goes to the Content-Type header and to MultipartUtility, so the
                // part delimiters in the body match what the header declares.
                String boundary = "*****";

                conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.addRequestProperty("Connection", "Keep-Alive");

                //文件上传是一个POST请求
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());

                MultipartUtility multi = new MultipartUtility(out, boundary);
                // Percentages from MultipartUtility are forwarded to publishProgress while the
                // body is written.
                multi.setUploadListener(new MultipartUtility.UploadListener() {
                    @Override
                    public void onFileUploadProgress(int percent) {
                        Log.v(TAG, "<< onFileUploadProgress in doUpload", percent);
                        publishProgress(percent);
                    }
                });
                // Two parts are sent: the file under "attachment" and its name under "filename".
                // finish is called before getResponseCode so the body is complete when the
                // response is read.
                multi.addFileBody("attachment", mFile);
                multi.addStringBody("filename", mFile.getName());
                multi.finish();

                int rspCode = conn.getResponseCode();
                // Both 200 and 201 count as success, and error stays null. The response JSON is
                // parsed only so it can be logged at debug level.
                if (rspCode == HttpURLConnection.HTTP_OK || rspCode == HttpURLConnection
                        .HTTP_CREATED) {
                    Log.i(TAG, "doUpload rspCode", rspCode, "OK");

                    JSONObject rspJson = JsonHelper.fromStream(conn.getInputStream());

                    Log.d(TAG, "doUpload ========");
                    Log.d(TAG, rspJson);
                    Log.d(TAG, "doUpload ========");
                } else {
                    String msg = conn.getResponseMessage();

                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", msg);

                    // Any other status becomes an error carrying the HTTP code and the server's
                    // response message.
                    error = new ShareSiteUploadError(rspCode, msg);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            return error;
        }
    }
}
