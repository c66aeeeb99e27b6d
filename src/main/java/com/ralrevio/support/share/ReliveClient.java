/*
 * Uploads FIT workout files to Relive's public API, authenticated with OAuth2. The constructor
 * picks client credentials from a static type that setReliveClientType must set before any
 * instance is built. It then wraps them in an anonymous OAuth2Client whose token reads and writes
 * go to the ShareSiteFit base class. uploadFitFile first looks up the workout's stored period
 * asynchronously to get its workout type, then starts an UploadTask. That task refreshes the
 * token, posts a multipart form, and turns the HTTP result into either a stored site workout id or
 * a ShareSiteUploadError.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * relive.cc workout upload.
 */
public class ReliveClient extends ShareSiteFit {

    private static final String TAG = "ReliveClient";

    /**
     * The constructor uses this credential pair only when the static client type is BACA.
     */
    private static final String CLIENT_ID_BACA         = "YOUR_BACA_CLIENT_ID";
    private static final String CLIENT_SECRET_BACA     = "YOUR_BACA_CLIENT_SECRET";

    /**
     * The constructor uses this credential pair only when the static client type is UBERDROID.
     */
    private static final String CLIENT_ID_UBERDROID    = "YOUR_UBERDROID_CLIENT_ID";
    private static final String CLIENT_SECRET_UBERDROID= "YOUR_UBERDROID_CLIENT_SECRET";

    private static final String AUTHORIZE_URL =
            "https://www.relive.cc/oauth/authorize";

    private static final String TOKEN_URL =
            "https://public.api.relive.cc/v1/oauth/token";

    /**
     * This process-wide setting is read by every constructor, so it applies to all instances built
     * after it changes. Until it is set it stays UNKNOWN, which leads to an error log and empty
     * credentials.
     */
    @ReliveClientType.ReliveClientTypeEnum
    private static int sReliveClientType = ReliveClientType.UNKNOWN;

    public ReliveClient(@NonNull Context context) {
        super(context);

        String clientId, clientSecret;

        switch (sReliveClientType) {
            case ReliveClientType.BACA:
                clientId = CLIENT_ID_BACA;
                clientSecret = CLIENT_SECRET_BACA;
                break;
            case ReliveClientType.UBERDROID:
                clientId = CLIENT_ID_UBERDROID;
                clientSecret = CLIENT_SECRET_UBERDROID;
                break;
            // UNKNOWN deliberately falls into the default branch after logging, so an unset value
            // and any unrecognised value both end up with the same empty credentials.
            case ReliveClientType.UNKNOWN:
                Log.e(TAG, "ReliveClient forgot to call setReliveClientType()");
                // fall through
            default:
                clientId = "";
                clientSecret = "";
                break;
        }

        // The anonymous client keeps no tokens of its own. Its getters and setter forward to the
        // outer instance, so refreshed tokens land in the base class storage, and the raw token
        // response is discarded.
        mOAuth2Client = new OAuth2Client(clientId, clientSecret, AUTHORIZE_URL, null, getRedirectUrl(context), TOKEN_URL, true, TAG) {

            @Override
            protected String getAccessToken() {
                return ReliveClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return ReliveClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(@Nullable String accessToken,
                                          @Nullable String refreshToken,
                                          @Nullable JSONObject response) {
                ReliveClient.this.setAccessToken(accessToken, refreshToken);
            }

            @Nullable
            @Override
            protected String getScope() {
                // Asks only for permission to write activities.
                return "activity:write";
            }

            @Nullable
            @Override
            protected String getState() {
                return "wahoo";
            }

            @Override
            protected boolean supportsCodeChallenge() {
                return true;
            }

        };
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public boolean useExternalLoginActivity() {
        return true;
    }

    @Override
    public void authorize(@NonNull final AuthorizeListener listener, @NonNull String redirectUri) {
        // Adapts the OAuth2Client completion callback to the share-site listener and forwards only
        // the success flag.
        mOAuth2Client.authorize(redirectUri, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean success) {
                listener.onAuthorize(success);
            }
        });
    }

    @Override
    @Nullable
    public String getAuthorizeUrl() {
        return mOAuth2Client.buildAuthorizeUrl();
    }

    @NonNull
    @Override
    public String getRedirectUrl() {
        return getRedirectUrl(getContext());
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.RELIVE;
    }

    /**
     * This public wrapper adds a failure log. Each upload repeats the same refresh on its own, so
     * callers do not have to call this first.
     */
    public boolean refreshSynchronously() {
        boolean rslt = mOAuth2Client.refreshSynchronously();
        if (!rslt) {
            Log.e(TAG, "refreshSynchronously FAILED");
        }
        return rslt;
    }

    @Override
    protected void uploadFitFile(@NonNull final StdFitFile stdFitFile, @NonNull final UploadListener listener) {

        Log.v(TAG, ">> StdPeriodDao queryWorkout in uploadFitFile");
        // The lookup is asynchronous, and the upload starts only inside its callback, so the
        // workout type is known before the request is built.
        StdPeriodDao.queryWorkout(stdFitFile.getStdWorkoutId(), new StdPeriodDao.StdPeriodDaoCallback() {

            @Override
            public void onComplete(StdPeriodDao dao) {
                String msg = "<< StdPeriodDao queryWorkout in uploadFitFile";
                boolean ok = (dao != null);
                Log.ve(TAG, ok, msg, ToString.ok(ok), dao);

                int cruxWorkoutType;

                // When no period is found, a fixed workout type code is used so the upload still
                // goes ahead instead of failing.
                if (dao != null) {
                    cruxWorkoutType = dao.getCruxWorkoutType();
                } else {
                    // Fallback workout type when no period is found
                    cruxWorkoutType = 47;
                }

                new UploadTask(stdFitFile, cruxWorkoutType, listener).start();
            }

        });
    }

    /**
     * Runs a single upload attempt. doUpload returns null on success and an error object
     * otherwise.
     */
    private final class UploadTask extends UploadTaskBase {

        private static final String TAG = "ReliveClient-UploadTask";

        private final StdFitFile mStdFitFile;
        private final int        mCruxWorkoutType;

        public UploadTask(@NonNull StdFitFile stdFitFile, int cruxWorkoutType, @NonNull UploadListener listener) {
            super("ReliveClient", getShareSiteType(), stdFitFile.getStdWorkoutId(), listener);
            mStdFitFile = stdFitFile;
            mCruxWorkoutType = cruxWorkoutType;
        }

        @Nullable
        @Override
        protected ShareSiteUploadError doUpload() {

            // Refreshing first makes the bearer token below current. If the refresh fails, the
            // method returns an auth error before opening any connection to the upload endpoint.
            if (!mOAuth2Client.refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Relive");
            }

            ShareSiteUploadError error = null;

            HttpURLConnection conn = null;

            try {
                URL url = new URL("https://public.api.relive.cc/v1/upload");

                conn = HttpURLConnectionFactory.create(url, "POST");

                // The same boundary string must appear in the Content-Type header and in
                // MultipartUtility, so both take it from this one constant.
                final String MULTIPART_BOUNDARY = "*****";

                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Both limits are 300000 ms, which is five minutes each, for connecting and for
                // reading.
                conn.setConnectTimeout(300000);
                conn.setReadTimeout(300000);

                // getAccessToken resolves to the outer ReliveClient, which reads the token that
                // the refresh above may have just replaced.
                conn.setRequestProperty("Authorization", "Bearer " + getAccessToken());
                conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + MULTIPART_BOUNDARY);

                String workoutType = CruxWorkoutType.getReliveActivityType(mCruxWorkoutType);
                String fileName = mStdFitFile.getFile().getName();

                DataOutputStream httpOutputStream = new DataOutputStream(conn.getOutputStream());

                MultipartUtility multipartFormData = new MultipartUtility(httpOutputStream, MULTIPART_BOUNDARY);
                multipartFormData.addFileBody("file", mStdFitFile.getFile());
                multipartFormData.addStringBody("type", workoutType);
                // The local file name doubles as the external id, so uploading the same file twice
                // sends the same id.
                multipartFormData.addStringBody("external_id", fileName);
                // finish must complete the body before getResponseCode, because reading the
                // response code ends the request and waits for the reply.
                multipartFormData.finish();

                int responseCode = conn.getResponseCode();

                switch (responseCode) {
                // A 200 response counts as success even if the body is missing, cannot be parsed,
                // or has no id. In that case error stays null and no site id is recorded.
                case 200:
                    Log.d(TAG, "doUpload responseCode", responseCode, "OK");
                    InputStream inputStream = conn.getInputStream();

                    if (inputStream != null) {
                        JSONObject response = JsonHelper.fromStream(inputStream);

                        Log.d(TAG, "doUpload response ========");
                        Log.d(TAG, response);
                        Log.d(TAG, "doUpload response ========");

                        if (response == null) {
                            break;
                        }

                        // The site id is saved only when the response has an "id" field. A JSON
                        // failure at this point is only logged, and the upload is still reported
                        // as successful.
                        if (response.has("id")) {
                            try {
                                String id = response.getString("id");
                                if (id != null) {
                                    setSiteWorkoutId(id);
                                }
                            } catch (JSONException e) {
                                Log.w(TAG, "doUpload failed to get id", e);
                            }
                        }

                    } else {
                        error = new ShareSiteUploadError(UploadErrorType.IO_ERROR, "Failure detected while attempting input stream acquisition");
                    }

                    break;

                // A 401 gets the same auth error and message as a failed refresh, so the user is
                // asked to re-authorise either way.
                case 401:
                    String r401 = conn.getResponseMessage();
                    Log.e(TAG, "doUpload access token issue; responseCode ", responseCode, "FAILED", r401);
                    error = new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Relive");

                    break;
                default:
                    String rother = conn.getResponseMessage();
                    Log.e(TAG, "doUpload unknown error; responseCode ", responseCode, "FAILED", rother);
                    // Any other status code is passed straight through with its HTTP message. For
                    // example, a 500 response becomes an error carrying 500 and the server's
                    // reason text.
                    error = new ShareSiteUploadError(responseCode, rother);
                    break;
                }

            } catch (MalformedURLException e) {
                // A malformed URL maps to URL_ERROR. The three exception types caught after this
                // one all map to IO_ERROR.
                Log.e(TAG, "doUpload MalformedURLException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalStateException e) {
                Log.e(TAG, "doUpload IllegalStateException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "doUpload IllegalArgumentException", e);
                e.printStackTrace();
                error = new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                // The disconnect runs on every path once the connection exists, including after
                // exceptions thrown while writing or reading.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return error;
        }

    }

    public static synchronized String getRedirectUrl(@NonNull Context context) {
        String packageName = context.getPackageName();
        return packageName + "-oauth://ralrevio.com/oauth/relive";
    }

    /**
     * This is assigned once in the constructor, and every authorization, refresh and token read
     * goes through it.
     */
    private final OAuth2Client mOAuth2Client;

    /**
     * The new value is read only by constructors that run afterwards. Existing instances keep the
     * credentials they already chose.
     */
    public static void setReliveClientType(@ReliveClientType.ReliveClientTypeEnum int reliveClientType) {
        sReliveClientType = reliveClientType;
    }

    /**
     * These are plain int constants paired with an IntDef annotation, so lint can check the values
     * passed to setReliveClientType. Because the retention is SOURCE, nothing enforces this at
     * runtime.
     */
    public static class ReliveClientType {

        public static final int BACA = 0;
        public static final int UBERDROID = 1;
        public static final int UNKNOWN = 255;

        @IntDef({BACA, UBERDROID, UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ReliveClientTypeEnum {
        }

    }

}
