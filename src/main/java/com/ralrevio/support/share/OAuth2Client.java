/*
 * Runs the authorization-code flow against one OAuth2 server for a subclass that stores the tokens
 * and may add query parameters. A caller builds the authorize URL and sends the user there. The
 * returned code is then passed to authorize, which POSTs it to the token endpoint on a background
 * task. The tokens in the response go to setAccessToken and the listener is told the outcome.
 * Later GETs go through fetchJSONResult, which adds a Bearer header and, on a 401 with no parsed
 * body, refreshes synchronously and retries once. With code challenges enabled, buildAuthorizeUrl
 * must run before authorize on the same instance, because it creates the verifier that the code
 * exchange sends.
 */
package com.ralrevio.support.share;

import android.util.Base64;
import android.util.JsonReader;
import android.util.Pair;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.connector.util.net.UrlBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONObject;

public abstract class OAuth2Client {

    /**
     * Holds the status of the most recent token request; token tasks write it off the caller's
     * thread, so every read and write synchronizes on the single instance. -1 means no status has
     * arrived yet for the current task.
     */
    private static class MustLock {
        int lastAccessTokenRspCode = -1;
    }

    public interface Listener {
        void onCompleted(boolean success);
    }

    /**
     * Sends the given access token to the deauthorize URL; the result is true only for a 200 whose
     * JSON object holds a non-empty access_token value.
     */
    private class DeauthorizeTask extends AsyncTask<Void, Void, Boolean> {

        final String mAccessToken;

        public DeauthorizeTask(String accessToken) {
            super(TAG, "DeauthorizeTask");
            mAccessToken = accessToken;
        }

        @Override
        protected Boolean onBackground(Void[] params) {
            // Null when no deauthorize base URL was configured, so the task fails without touching
            // the network.
            final String url = buildDeauthorizeUrl();

            if (url == null) {
                Log.e(TAG(), "onBackground mBaseDeauthorizeUrl is null");
                return false;
            }

            boolean success = false;
            HttpURLConnection connection = null;

            try {
                connection = HttpURLConnectionFactory.create(new URL(url));

                connection.setRequestProperty("Authorization", "access_token " + mAccessToken);

                connection.setDoOutput(true);

                // For 4xx and 5xx statuses getInputStream throws, so those end in the IOException
                // branch and the else below sees only other non-200 codes.
                InputStream is = connection.getInputStream();
                int rspCode = connection.getResponseCode();

                if (rspCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG(), "onBackground rspCode", rspCode, "OK");
                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    reader.beginObject();

                    // The last "access_token" entry decides the result
                    while (reader.hasNext()) {
                        final String name = reader.nextName();
                        if (name.equals("access_token")) {
                            final String value = reader.nextString();
                            if (value != null && !value.isEmpty()) {
                                success = true;
                            } else {
                                Log.e(TAG(), "onBackground FAILED", value);
                                success = false;
                            }
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                    reader.close();
                } else {
                    Log.e(TAG(), "onBackground FAILED rspCode", rspCode);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG(), "onBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG(), "onBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // False after a missing URL, any caught exception, a non-200 status, or a body without
            // a non-empty access_token.
            return success;
        }
    }

    /**
     * Adds the Bearer header before the subclass hook runs, so a subclass's onCustomizeConnection
     * can still replace or extend it.
     */
    private class OAuthGetJSONTask extends GetJSONTask {

        public OAuthGetJSONTask(String url) {
            super(url);
        }

        @Override
        protected void onCustomizeConnection(HttpURLConnection connection) {
            super.onCustomizeConnection(connection);
            // The token is read anew for each connection, so the retry in fetchJSONResult after a
            // refresh uses the token that setAccessToken just stored.
            connection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
            OAuth2Client.this.onCustomizeConnection(connection);
        }
    }

    /**
     * Pairs an HTTP status with the parsed body; the body is null when the response had none that
     * parsed, as with a 401 that is not retried.
     */
    public static class OAuth2ClientResult {

        private final int mRspCode;

        private final JsonObjectOrArray mResult;

        public OAuth2ClientResult(int rspCode, JsonObjectOrArray result) {
            mRspCode = rspCode;
            mResult = result;
        }

        public JSONObject getJSONObjectResult() {
            return (mResult != null) ? mResult.getJSONObject() : null;
        }

        public JsonObjectOrArray getResult() {
            return mResult;
        }

        public int getRspCode() {
            return mRspCode;
        }
    }

    /**
     * Base for both token grants: POSTs the form body from getContent to the token URL, parses the
     * JSON reply and hands the tokens to setAccessToken. It runs either as a started task,
     * finishing in onComplete, or on the caller's thread through executeSynchronously.
     */
    private abstract class AccessTokenTask extends AsyncTask<Void, Integer, JSONObject> {

        final Listener mListener;

        AccessTokenTask(String subTag, Listener listener) {
            super(TAG, subTag);
            mListener = listener;
            // Reset at construction, so the stored code stays -1 when this request fails before
            // any status arrives, e.g. on a connection IOException.
            synchronized (mustLock) {
                mustLock.lastAccessTokenRspCode = -1;
            }
        }

        public boolean executeSynchronously() {
            // Blocks the calling thread for the whole round trip and reports only through the
            // return value and any listener.
            JSONObject json = onBackground(new Void[0]);
            return handleResponse(json);
        }

        @Override
        protected void onComplete(JSONObject result, boolean wasCancelled) {
            // handleResponse already tells the listener of success, so only failure is reported
            // here and the listener hears once.
            if (!handleResponse(result) && mListener != null) {
                mListener.onCompleted(false);
            }
        }

        /**
         * A missing refresh token is only logged and the access token is still stored. A missing
         * access token or a null response rejects the whole result; here the listener is not
         * called (onComplete then tells it of the failure).
         */
        protected boolean handleResponse(JSONObject responseJson) {

            if (responseJson == null) {
                Log.e(TAG(), "handleResponse invalid json response");
                return false;
            }

            String accessToken = (String) JsonHelper.query(responseJson, "access_token");
            String refreshToken = (String) JsonHelper.query(responseJson, "refresh_token");

            if (accessToken == null || accessToken.isEmpty()) {
                Log.e(TAG(), "handleResponse no access tokens returned");
                return false;
            }
            else if (refreshToken == null || refreshToken.isEmpty()) {
                Log.i(TAG(), "handleResponse no refresh tokens returned");
            }

            // refreshToken may be null or empty here; the subclass decides what to keep.
            setAccessToken(accessToken, refreshToken, responseJson);

            if (mListener != null) {
                mListener.onCompleted(true);
            }

            return true;
        }

        @Override
        protected JSONObject onBackground(Void[] params) {
            JSONObject jsonObject = null;
            HttpURLConnection connection = null;
            DataOutputStream stream = null;

            try {
                connection = HttpURLConnectionFactory.create(new URL(mUrlToken), "POST");

                String urlParameters = getContent();

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + urlParameters.getBytes().length);
                connection.setRequestProperty("Content-Language", "en-US");

                // Example: id "a" and secret "b" give "a:b", Base64 "YTpi", header "Basic YTpi";
                // NO_WRAP keeps a line break out of the header value.
                if (mUseBasicHttpAuth) {
                    String authString = mClientId + ":" + mClientSecret;
                    byte[] authEncBytes = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP).getBytes();
                    String authStringEnc = "Basic " + new String(authEncBytes);
                    connection.setRequestProperty("Authorization", authStringEnc);
                }

                connection.setConnectTimeout(20000);
                connection.setUseCaches(false);

                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Send request
                stream = new DataOutputStream(connection.getOutputStream());
                stream.writeBytes(urlParameters);
                stream.flush();
                stream.close();

                final int rspCode = connection.getResponseCode();

                // Recorded for every status, errors included, before the 200 check.
                synchronized (mustLock) {
                    mustLock.lastAccessTokenRspCode = rspCode;
                }

                if (rspCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    Log.i(TAG(), "onBackground ok rspCode", rspCode);
                    // Only a 200 body is parsed; any other status leaves the result null, which
                    // handleResponse treats as failure.
                    jsonObject = JsonHelper.fromStream(is);
                    if (is != null) {
                        is.close();
                    }
                } else {
                    Log.e(TAG(), "onBackground failure rspCode", rspCode);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG(), "onBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG(), "onBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return jsonObject;
        }

        /**
         * Returns the x-www-form-urlencoded body, with no leading "?", used as the POST content.
         */
        protected abstract String getContent();
    }

    /**
     * Trades a stored refresh token for a new access token with the refresh_token grant.
     */
    private class RefreshAccessTokenTask extends AccessTokenTask {

        final String mRefreshToken;

        RefreshAccessTokenTask(String refreshToken, Listener listener) {
            super("RefreshAccessTokenTask", listener);
            mRefreshToken = refreshToken;
        }

        @Override
        protected String getContent() {
            final UrlBuilder tokenLink = new UrlBuilder();

            // If using Basic HTTP Authentication, we'll provide "client_id" & "client_secret"
            // as part of the Authentication header. If not, we'll provide it via the token link.
            if (!mUseBasicHttpAuth) {
                tokenLink.addQuery("client_id", mClientId);
                tokenLink.addQuery("client_secret", mClientSecret);
            }

            tokenLink.addQuery("grant_type", "refresh_token");
            tokenLink.addQuery("redirect_uri", mRedirectUrl);
            tokenLink.addQuery("refresh_token", mRefreshToken);

            final String query = tokenLink.buildQuery();
            // buildQuery may return "?grant_type=refresh_token&..."; the "?" is dropped because
            // the string is sent as a form body, not a URL.
            return query.startsWith("?") ? query.substring(1) : query;
        }
    }

    /**
     * Trades the authorization code in mRequestToken for tokens with the authorization_code grant.
     */
    private class RequestAccessTokenTask extends AccessTokenTask {

        final String mRequestToken;

        RequestAccessTokenTask(String requestToken, Listener listener) {
            super("RequestAccessTokenTask", listener);
            mRequestToken = requestToken;
        }

        @Override
        protected String getContent() {
            final UrlBuilder tokenLink = new UrlBuilder();

            // If using Basic HTTP Authentication, we'll provide "client_id" & "client_secret"
            // as part of the Authentication header. If not, we'll provide it via the token link.
            if (!mUseBasicHttpAuth) {
                tokenLink.addQuery("client_id", mClientId);
                tokenLink.addQuery("client_secret", mClientSecret);
            }

            tokenLink.addQuery("redirect_uri", mRedirectUrl);
            tokenLink.addQuery("code", mRequestToken);
            tokenLink.addQuery("grant_type", "authorization_code");

            // Must be the verifier whose hash went into the most recent authorize URL from this
            // instance, or the server rejects the code.
            if (supportsCodeChallenge()) {
                tokenLink.addQuery("code_verifier", mCodeVerifier);
            }

            final String query = tokenLink.buildQuery();
            return query.startsWith("?") ? query.substring(1) : query;
        }
    }

    private final String TAG;

    /**
     * Used only until generateCodeChallenge succeeds, which replaces this field and mCodeVerifier
     * together so the pair keeps matching.
     */
    private String mCodeChallenge = "5RUrH3zYJd6JCCQprU21zqJoPWoZMGUGkD8mCJUdk1Y";

    private String mCodeVerifier = "bbdab2eec9706c7ebbeefd14635c43fcf2be78c24a1e3e0761bd33bbb04318ea";

    private final String mBaseAuthorizeUrl;

    private final String mBaseDeauthorizeUrl;

    private final String mClientId;

    private final String mClientSecret;

    private final String mRedirectUrl;

    private final String mUrlToken;

    /**
     * True sends the client id and secret in a Basic header; false sends them as form fields in
     * both grants.
     */
    private final boolean mUseBasicHttpAuth;

    private final MustLock mustLock = new MustLock();

    public OAuth2Client(String clientId, String clientSecret, String authorizeBaseUrl,
                        String deauthorizeBaseUrl, String redirectUrl, String tokenUrl,
                        boolean useBasicHttpAuth, String tagSuffix) {
        mUrlToken = tokenUrl;
        mClientSecret = clientSecret;
        mClientId = clientId;
        mRedirectUrl = redirectUrl;
        mBaseAuthorizeUrl = authorizeBaseUrl;
        mBaseDeauthorizeUrl = deauthorizeBaseUrl;
        mUseBasicHttpAuth = useBasicHttpAuth;
        TAG = "OAuth2Client-" + tagSuffix;
    }

    /**
     * The string passed here is sent as the code parameter of the authorization_code grant.
     */
    public final void authorize(String accessToken, Listener listener) {
        new RequestAccessTokenTask(accessToken, listener).start();
    }

    /**
     * Optional scope, state and approval_prompt are added only when the overrides return non-null.
     * With code challenges enabled, each call makes a new verifier that replaces the previous one,
     * so the code exchange must follow the latest URL built.
     */
    public String buildAuthorizeUrl() {
        final UrlBuilder authLink = new UrlBuilder().setUrl(mBaseAuthorizeUrl);

        authLink.addQuery("client_id", mClientId);
        authLink.addQuery("redirect_uri", mRedirectUrl);
        authLink.addQuery("response_type", "code");

        String scope = getScope();
        if (scope != null) {
            authLink.addQuery("scope", scope);
        }

        String state = getState();
        if (state != null) {
            authLink.addQuery("state", state);
        }

        String approvalPrompt = getApprovalPrompt();
        if (approvalPrompt != null) {
            authLink.addQuery("approval_prompt", approvalPrompt);
        }

        if (supportsCodeChallenge()) {
            // If generation fails, the earlier challenge and verifier stay in place and are sent
            // instead.
            generateCodeChallenge();

            authLink.addQuery("code_challenge", mCodeChallenge);
            authLink.addQuery("code_challenge_method", "S256");
        }

        return authLink.buildUrl();
    }

    /**
     * Uses the same base parameters as the authorize URL, without state, prompt or code challenge;
     * returns null when no deauthorize URL was configured.
     */
    public final String buildDeauthorizeUrl() {
        if (mBaseDeauthorizeUrl == null) {
            return null;
        }

        final UrlBuilder authLink = new UrlBuilder().setUrl(mBaseDeauthorizeUrl);

        authLink.addQuery("client_id", mClientId);
        authLink.addQuery("redirect_uri", mRedirectUrl);
        authLink.addQuery("response_type", "code");

        String scope = getScope();
        if (scope != null) {
            authLink.addQuery("scope", scope);
        }

        return authLink.buildUrl();
    }

    /**
     * Started without a listener; the outcome is only logged.
     */
    public final void deauthorize(String accessToken) {
        new DeauthorizeTask(accessToken).start();
    }

    public int getLastAccessTokenRspCode() {
        synchronized (mustLock) {
            return mustLock.lastAccessTokenRspCode;
        }
    }

    /**
     * Without a stored refresh token the listener is told false at once on the calling thread, and
     * no task starts.
     */
    public final void refresh(Listener listener) {
        final String refreshToken = getRefreshToken();
        if (refreshToken != null) {
            new RefreshAccessTokenTask(refreshToken, listener).start();
        } else {
            listener.onCompleted(false);
        }
    }

    /**
     * An explicit token wins over the stored one. The result is true only when the server returned
     * a non-empty access token, which is stored before returning.
     */
    public final boolean refreshSynchronously(String refreshToken) {
        if (refreshToken == null) {
            refreshToken = getRefreshToken();
        }

        if (refreshToken == null) {
            Log.e(TAG, "refreshSynchronously no refreshToken");
            return false;
        }

        return new RefreshAccessTokenTask(refreshToken, null).executeSynchronously();
    }

    public final boolean refreshSynchronously() {
        return refreshSynchronously(null);
    }

    /**
     * Allows one refresh-and-retry on a 401, like fetchJSONResult(String).
     */
    protected final JSONObject fetchJSONObject(String url) {
        JsonObjectOrArray json = fetchJSON(url, true);
        return (json != null) ? json.getJSONObject() : null;
    }

    protected final OAuth2ClientResult fetchJSONResult(String url) {
        return fetchJSONResult(url, true); // call allowRetry version
    }

    /**
     * Will call fetchJSONResult() - it may call a 2nd time if auth refresh needed
     */
    private JsonObjectOrArray fetchJSON(String url, boolean allowRetry) {
        final OAuth2ClientResult result = fetchJSONResult(url, allowRetry);
        if (result == null) {
            Log.e(TAG, "fetchJSON fetchJSONResult FAILED");
            return null;
        }
        return result.getResult();
    }

    /**
     * Example: a first call gets a 401 with no body, refreshes, then calls again with allowRetry
     * false. A second 401 then yields a result with status 401 and null body, with no further
     * refresh. A parsed body is returned with its status, even a 401.
     */
    private OAuth2ClientResult fetchJSONResult(String url, boolean allowRetry) {
        final Pair<HttpURLConnection, JsonObjectOrArray> pair = new OAuthGetJSONTask(url).fetchSync();

        try {
            final HttpURLConnection con = pair.first;

            if (con == null) {
                Log.e(TAG, "fetchJSONResult no HttpURLConnection");
                return null;
            }

            // getResponseCode may throw here, which ends in the catch and a null result.
            final int rspCode = con.getResponseCode();

            if (pair.second != null) {
                return new OAuth2ClientResult(rspCode, pair.second);
            }

            if (allowRetry && (rspCode == 401)) {
                if (refreshSynchronously()) {
                    return fetchJSONResult(url, false); // don't allow a retry
                } else {
                    Log.e(TAG, "fetchJSONResult refreshSynchronously FAILED");
                    return null;
                }
            } else {
                return new OAuth2ClientResult(rspCode, null);
            }
        } catch (IOException e) {
            Log.e(TAG, "fetchJSONResult IOException", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 32 random bytes give a 43-character URL-safe unpadded verifier; its SHA-256 digest, 32
     * bytes, gives a 43-character challenge. Both fields change only after both values exist.
     */
    private void generateCodeChallenge() {
        SecureRandom sr = new SecureRandom();
        byte[] code = new byte[32];
        sr.nextBytes(code);

        final String verifier = Base64.encodeToString(code, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "generateCodeChallenge NoSuchAlgorithmException", e.getMessage());
            e.printStackTrace();
            return;
        }

        if (verifier == null || md == null) return;

        md.update(verifier.getBytes());
        byte[] digest = md.digest();

        final String challenge = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        if (challenge != null) {
            mCodeVerifier = verifier;
            mCodeChallenge = challenge;
        }
    }

    /**
     * Read for each Bearer header, including the retry after a refresh.
     */
    protected abstract String getAccessToken();

    protected String getApprovalPrompt() {
        return null; // can override
    }

    /**
     * Null means no refresh is possible: refresh reports false, and refreshSynchronously without
     * an argument returns false.
     */
    protected abstract String getRefreshToken();

    protected String getScope() {
        return null; // can override
    }

    protected String getState() {
        return null; // can override
    }

    /**
     * Runs after the Bearer header is set on each GET made through fetchJSONResult.
     */
    protected void onCustomizeConnection(HttpURLConnection connection) {
        // can override
    }

    /**
     * Called from handleResponse only with a non-empty access token; refreshToken may be null or
     * empty, and the full response is passed for any other fields.
     */
    protected abstract void setAccessToken(String accessToken, String refreshToken,
                                           JSONObject jsonObject);

    /**
     * True adds an S256 code challenge to the authorize URL and code_verifier to the code
     * exchange.
     */
    protected boolean supportsCodeChallenge() {
        return false; // can override
    }
}
