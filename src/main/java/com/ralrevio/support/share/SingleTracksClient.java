/*
 * Client for a trail-map web API that can authorize with a username, look up the user's id, list
 * the user's maps as JSON and download one map as GPX; it rejects workout uploads. Every network
 * method runs synchronously on a worker thread and sends its request through MyNetRequest, which
 * adds an API key header. Route listing first resolves the user id with a lookup keyed by the
 * stored username and caches it in mCachedUserId. AuthorizeTask clears that cache after storing
 * new credentials.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

import org.json.JSONObject;

public class SingleTracksClient extends ShareSite {

    private static final String TAG = "SingleTracksClient";

    private static final String API_BASE_URL = "https://trailapi-trailapi.p.rapidapi.com";
    private static final String USER_LOOKUP_URL = API_BASE_URL + "/user/lookup/";
    private static final String USER_MAPS_URL = API_BASE_URL + "/user/%s/maps/";
    private static final String GPX_URL = API_BASE_URL + "/trails/map/%s/gpx/";
    
    /**
     * Filled by the first successful lookup and reused for every later request. It is per instance
     * and cleared when a new authorization succeeds.
     */
    private volatile String mCachedUserId;
    
    public SingleTracksClient(Context context) {
        super(context);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    public void authorize(String username, String password, String tmp, AuthorizeListener authorizeListener) {
        // The third argument is not used. The lookup runs on AuthorizeTask's background thread,
        // and the listener is called from onComplete.
        AuthorizeTask authorizeTask = new AuthorizeTask(username, password, authorizeListener);
        authorizeTask.start();
    }
    
    @Override
    public void checkExportAndUpload(StdWorkout stdWorkout, File fitFile, UploadListener uploadListener) {
        // Always fails: the method reports through Log.assert_, then hands the shared
        // SITE_NOT_SUPPORT_UPLOADS error to the listener when there is one.
        Log.assert_("Site does not support uploads");
        if (uploadListener != null) {
            uploadListener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }
    
    public NetResult fetchRouteSync(long routeId, final File gpxfile) {
        ThreadChecker.assertWorker();
        Log.i(TAG, "fetchRoute", routeId);
        
        // The US locale keeps the number in ASCII digits, so routeId 1234 gives a path ending in
        // /trails/map/1234/gpx/.
        String url = String.format(LocaleUtils.US, GPX_URL, routeId);
        
        // Unlike fetchRoutes, this needs neither stored credentials nor the cached user id.
        NetRequest netRequest = new MyNetRequest(3, url, 2) {
            @Override
            protected File getOutputFile() {
                return gpxfile;
            }
            @Override
            protected File getOutputTmpFile() {
                // The temporary file comes from StdFileManager under one fixed name, the same for
                // every download.
                return StdFileManager.get().getTmpFile("SingleTracksClientTmpDownloadFile", true);
            }
        };
        
        return netRequest.executeSync();
    }
    
    public JSONObject fetchRoutes() {
        ThreadChecker.assertWorker();

        // A null here covers missing credentials, a failed lookup and a reply without an id.
        String userId = checkUpdateCachedUserId();
        if (userId == null) {
            Log.e(TAG, "fetchRoutes checkUpdateCachedUserId FAILED");
            return null;
        }
        
        String url = String.format(LocaleUtils.US, USER_MAPS_URL, userId);
        
        Log.i(TAG, "fetchRoutes requesting routes");
        // fetchJsonSync checks the credentials and the user id again. The id is cached by this
        // point, so no second lookup is made.
        return fetchJsonSync(url);
    }

    public JSONObject fetchUserSync() {
        ThreadChecker.assertWorker();

        String username = getUsername();
        String password = getPassword();
        
        // The password is only checked for presence; the lookup sends the username alone.
        if ((username == null) || (password == null)) {
            Log.e(TAG, "fetchUserSync invalid username/password");
            return null;
        }

        return fetchUserSync(username);
    }
    
    public JSONObject fetchUserSync(String username) {
        ThreadChecker.assertWorker();

        UrlBuilder builder = new UrlBuilder().setUrl(USER_LOOKUP_URL);
        builder.addQuery("email", username);
        String url = builder.buildUrl();

        NetResult netResult = new MyNetRequest(3, url, 0).executeSync();

        Log.ve(TAG, netResult.success(), "fetchUserSync", netResult);
        return netResult.getJSONObject();
    }
    
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.SINGLE_TRACKS;
    }
    
    
    private String checkUpdateCachedUserId() {
        ThreadChecker.assertWorker();

        if (mCachedUserId != null)
            return mCachedUserId;

        Log.i(TAG, "checkUpdateCachedUserId updating");
        JSONObject jsonUser = fetchUserSync();
        if (jsonUser == null) {
            Log.e(TAG, "checkUpdateCachedUserId fetchUserSync FAILED");
            return null;
        }
        
        // Read as a string. If the reply has no id, the result is null and nothing is cached, so
        // the next call tries the lookup again.
        String userId = JsonHelper.queryString(jsonUser, "id");
        if (userId == null) {
            Log.e(TAG, "checkUpdateCachedUserId invalid user JSON");
            return null;
        }

        // There is no lock, so two workers can both find the cache empty and both look up, each
        // then writing the id it received.
        mCachedUserId = userId;
        return mCachedUserId;
    }
    
    private JSONObject fetchJsonSync(String url) {
        String username = getUsername();
        String password = getPassword();
        
        if ((username == null) || (password == null)) {
            Log.e(TAG, "fetchJsonSync invalid username/password");
            return null;
        }
        
        String userId = checkUpdateCachedUserId();
        if (userId == null) {
            Log.e(TAG, "fetchJsonSync checkUpdateCachedUserId FAILED");
            return null;
        }

        NetResult netResult = new MyNetRequest(3, url, 0).executeSync();

        Log.ve(TAG, netResult.success(), "fetchJsonSync", netResult);
        return netResult.getJSONObject();
    }
    
    /**
     * Static, so it holds no reference to the client; every request it makes carries the API key
     * header.
     */
    private static class MyNetRequest extends NetRequest {

        MyNetRequest(int reqType, String reqURL, int reqFlags) {
            super(reqType, reqURL, reqFlags, TAG);
        }
        
        private String getApiKey() {
            // Fetched from CruxCryptoSecret on every call rather than kept in a field.
            return CruxCryptoSecret.getSecret(30);
        }
        
        @Override
        protected String[] getRequestProperties() {
            return new String[] {
                "X-Mashape-Key", getApiKey()
            };
        }
       
    }
    
    /**
     * An inner class, so it can call fetchUserSync and setUsernamePassword and reset mCachedUserId
     * on its client.
     */
    private class AuthorizeTask extends AsyncTask<Void, Void, Boolean> {

        private static final String TAG = "SingleTracksClient-AuthorizeTask";

        final String mUsername;
        final String mPassword;
        final AuthorizeListener mListener;

        AuthorizeTask(String username, String password, AuthorizeListener listener) {
            super(TAG, "AuthorizeTask");
            mListener = listener;
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean onBackground(Void... params) {
            
            JSONObject jsonUser = fetchUserSync(mUsername);
            if (jsonUser == null) return false;
            
            Object id = JsonHelper.query(jsonUser, "id");
            // Any non-null id counts as success whatever its JSON type, while
            // checkUpdateCachedUserId later needs the id as a string.
            return (id != null);
        }

        @Override
        protected void onComplete(Boolean ok, boolean wasCancelled) {
            // A null result is treated as failure, and wasCancelled is not checked.
            if ((ok == null) || (ok == false)) {
                Log.e(TAG, "onPostExecute failed");
                mListener.onAuthorize(false);
            } else {
                setUsernamePassword(mUsername, mPassword);
                // Cleared after the new credentials are stored, so the next route fetch looks up
                // the id for the new account.
                mCachedUserId = null;
                mListener.onAuthorize(true);
            }
        }

    }

}
