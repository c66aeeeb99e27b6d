/*
 * Connects the app to Strava's v3 REST API: an inner OAuth2Client handles authorization, token
 * refresh and revocation, and it reads and writes tokens through the base share-site storage.
 * Blocking helpers fetch routes, route streams and starred segments as JSON. Uploading starts in
 * uploadFitFile, which looks up the workout's stored period asynchronously to choose an activity
 * type and name, then runs an UploadTask. That task refreshes the token and then takes one of two
 * paths: it posts the FIT file to the uploads endpoint and polls until an activity id appears, or,
 * for workouts whose app token has a particular prefix, it decodes the file and creates a manual
 * activity from the duration and distance. The fetch and upload methods block, so they must run
 * off the main thread.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.MultipartUtility;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.cruxjni.crux.utility.crypto.CruxCryptoSecret;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutFit;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StravaClient extends ShareSiteFit {
    private static final String TAG = "StravaClient";

    /**
     * Root for every API request; all route, segment, upload and activity paths are added to this
     * string.
     */
    public static final String BASE_URL_API = "https://www.strava.com/api/v3";

    private static final String CLIENT_ID = "YOUR_STRAVA_CLIENT_ID";

    /**
     * Built once in the constructor and used for all authorize, refresh, deauthorize and
     * authorize-URL calls.
     */
    private final OAuth2Client mOAuth2Client;

    private static final String AUTHORIZE_URL = "https://www.strava.com/oauth/mobile/authorize";
    private static final String DEAUTHORIZE_URL = "https://www.strava.com/oauth/deauthorize";
    private static final String TOKEN_URL = "https://www.strava.com/oauth/token";

    /**
     * Reads the client secret from CruxCryptoSecret by a fixed index each time it is called; the
     * constructor calls it once.
     */
    private String getClientSecret() {
        return CruxCryptoSecret.getSecret(18);
    }

    public StravaClient(@NonNull Context context) {
        super(context);

        // The anonymous subclass links the OAuth2 flow to this class's token storage, so tokens
        // obtained or refreshed by the client are saved through the base class's setters.
        mOAuth2Client = new OAuth2Client(CLIENT_ID, getClientSecret(), AUTHORIZE_URL, DEAUTHORIZE_URL, getRedirectUrl(context),
                TOKEN_URL, false, TAG) {
            @Override
            protected String getAccessToken() {
                return StravaClient.this.getAccessToken();
            }

            @Override
            protected String getRefreshToken() {
                return StravaClient.this.getRefreshToken();
            }

            @Override
            protected void setAccessToken(@NonNull String accessToken, @NonNull String refreshToken, @NonNull JSONObject top) {
                // Only the two token strings are stored; the rest of the token response in top is
                // dropped.
                StravaClient.this.setAccessToken(accessToken, refreshToken);
            }

            @Nullable
            @Override
            protected String getApprovalPrompt() {
                return "auto";
            }

            @Nullable
            @Override
            protected String getScope() {
                // Comma-separated scope list sent with the authorization request; it covers write
                // access for activities and profile and read access to everything.
                return "activity:write,profile:write,read_all,activity:read_all,profile:read_all";
            }

            @Override
            protected void onCustomizeConnection(@NonNull HttpURLConnection conn) {
                super.onCustomizeConnection(conn);
                // The base customization runs first; the HAL Accept header is then set on top of
                // it for every OAuth2 connection.
                conn.setRequestProperty("Accept", "application/hal+json");
            }
        };
    }

    /**
     * Returns one page of the athlete's routes as the raw JSON array, or null when no access token
     * is stored or the request yields nothing. Unlike fetchRoute, it does not refresh the token
     * first.
     */
    @WorkerThread
    public @Nullable JSONArray fetchRoutes(int page, int perPage) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "fetchRoutes page=" + page, "perPage= " + perPage);

        // The paging values go into the query string unchecked, for example page 2 and perPage 30
        // give "/athlete/routes?page=2&per_page=30".
        String url = BASE_URL_API + "/athlete/routes?page=" + page + "&per_page=" + perPage;

        JSONArray array = fetchJSONArray(url);
        Log.ve(TAG, array != null, "fetchRoutes fetch routes", ToString.ok(array != null));
        return array;
    }

    /**
     * Makes two GET requests, one for the route and one for its streams, and merges them. If
     * either request fails, it returns null, so a caller never gets a route without streams.
     */
    @WorkerThread
    public @Nullable JSONObject fetchRoute(long routeId) {
        ThreadChecker.assertWorker();

        // The refresh result is ignored; if the refresh fails, the fetch still uses whatever token
        // is stored and returns null when there is none.
        refreshSynchronously();

        Log.v(TAG, "fetchRoute fetch route", routeId);
        JSONObject route = fetchJSONObject(BASE_URL_API + "/routes/" + routeId);

        if (route == null) {
            Log.e(TAG, "fetchRoute fetch route FAILED");
            return null;
        } else {
            Log.v(TAG, "fetchRoute fetch route OK");
        }

        Log.v(TAG, "fetchRoute fetch route streams", routeId);
        JSONArray streams = fetchJSONArray(BASE_URL_API + "/routes/" + routeId + "/streams");

        if (streams == null) {
            Log.e(TAG, "fetchRoute route route streams FAILED");
            return null;
        } else {
            Log.v(TAG, "fetchRoute fetch route streams OK");
        }

        try {
            // The streams array is stored under the key "streams" in the route object, so the
            // caller gets a single object.
            route.put("streams", streams);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "fetchRoute JSONException", e);
            return null;
        }

        return route;
    }

    /**
     * Converts one page of starred segments into StravaSegment objects. It returns null only when
     * the request itself fails. Entries that are missing, that StravaSegment.create rejects, or
     * that throw are skipped, so the list can be shorter than perPage or empty.
     */
    @WorkerThread
    public @Nullable List<StravaSegment> fetchStarredSegments(int page, int perPage) {
        ThreadChecker.assertWorker();

        Log.v(TAG, "fetchStarredSegments page=" + page, "perPage=" + perPage);
        String url = BASE_URL_API + "/segments/starred?page=" + page + "&per_page=" + perPage;
        JSONArray rspJson = fetchJSONArray(url);

        if (rspJson == null) {
            Log.e(TAG, "fetchStarredSegments fetchJSON FAILED");
            return null;
        }

        Log.v(TAG, "fetchStarredSegments OK");

        List<StravaSegment> activities = new ArrayList<>();
        int count = rspJson.length();
        for (int i = 0; i < count; i++) {
            // The try sits inside the loop, so a JSONException on one entry drops only that entry
            // and the loop continues.
            try {
                JSONObject json = rspJson.getJSONObject(i);
                if (json == null) {
                    Log.e(TAG, "fetchStarredSegments no json", i);
                    continue;
                }

                StravaSegment activity = StravaSegment.create(json);
                if (activity == null) {
                    Log.e(TAG, "fetchStarredSegments StravaSegment.create FAILED", json);
                    continue;
                }

                activities.add(activity);
            } catch (JSONException e) {
                Log.e(TAG, "fetchStarredSegments JSONException", e);
                e.printStackTrace();
            }
        }

        return activities;
    }

    @Override
    public void authorize(@NonNull final AuthorizeListener listener, @Nullable String state) {
        // The caller's state string is passed straight to the OAuth2 client, and its completion
        // callback is turned into the share-site listener's onAuthorize.
        mOAuth2Client.authorize(state, new OAuth2Client.Listener() {
            @Override
            public void onCompleted(boolean authorized) {
                listener.onAuthorize(authorized);
            }
        });
    }

    @Override
    public void deauthorize() {
        // The token is read before the base deauthorize runs, so the revoke request uses the token
        // held before that call. When no token was stored, no revoke request is sent.
        String accessToken = getAccessToken();
        super.deauthorize();
        if (accessToken != null) {
            mOAuth2Client.deauthorize(accessToken);
        }
    }

    /**
     * Blocks while the OAuth2 client refreshes the stored token and returns whether it succeeded;
     * fetchRoute and UploadTask.doUpload call it before they make requests.
     */
    @WorkerThread
    public boolean refreshSynchronously() {
        Log.d(TAG, "refreshSynchronously");
        return mOAuth2Client.refreshSynchronously();
    }

    @WorkerThread
    public boolean migrateForeverToken(@NonNull String foreverToken) {
        // Blocks while the OAuth2 refresh runs with the supplied token rather than the stored
        // refresh token, and returns its success flag.
        return mOAuth2Client.refreshSynchronously(foreverToken);
    }

    @Override
    protected void uploadFitFile(@NonNull final StdFitFile stdFitFile, @NonNull final UploadListener uploadListener) {
        Log.v(TAG, ">> StdPeriodDao queryWorkout in uploadFitFile");
        // The period lookup completes in a callback, and the upload task is only built and started
        // inside it, so this method returns before any network work begins.
        StdPeriodDao.queryWorkout(stdFitFile.getStdWorkoutId(), new StdPeriodDao.StdPeriodDaoCallback() {
            @Override
            public void onComplete(StdPeriodDao stdPeriodDao) {
                Log.ve(TAG, stdPeriodDao != null, "<< StdPeriodDao queryWorkout in uploadFitFile", ToString.ok(stdPeriodDao != null), stdPeriodDao);

                String stravaActivityType = null;
                // Fallback workout type when no period is found
                int cruxWorkoutType = 47;
                // When no period is found, the fallback type above is used both to pick the
                // activity type and to look up the default name.
                if (stdPeriodDao != null) {
                    cruxWorkoutType = stdPeriodDao.getCruxWorkoutType();
                }
                stravaActivityType = CruxWorkoutType.getStravaActivityType(false, cruxWorkoutType);

                TimeInstant startTime = stdFitFile.getStartTime();

                String uniqueWorkoutName = null;
                // Without a period, no name is sent. For example, a period named exactly like its
                // type's localized default name sends no name part, while any other name is sent
                // as is.
                if (stdPeriodDao != null) {
                    String workoutName = stdPeriodDao.getName();
                    String cruxWorkoutTypeName = getContext().getString(CruxWorkoutTypeUtils.getStringId(cruxWorkoutType));
                    if (!Objects.equals(workoutName, cruxWorkoutTypeName)) {
                        // Only send names that differ from the workout type's default name
                        uniqueWorkoutName = workoutName;
                    }
                }

                new UploadTask(stdFitFile.getFile(), stdFitFile.getStdWorkoutId(), stravaActivityType, uniqueWorkoutName, uploadListener,
                        startTime).start();
            }
        });
    }

    /**
     * Holds the values captured for one upload. doUpload returns null on success, or an error
     * describing why the upload failed.
     */
    private class UploadTask extends UploadTaskBase {
        private static final String TAG = "StravaClient-UploadTask";

        /**
         * The boundary must be the same in the Content-Type header and in MultipartUtility, which
         * separates the form parts with it.
         */
        private static final String MULTIPART_BOUNDARY = "*****";

        final File mFitFile;

        final String mStravaActivityType;

        final TimeInstant mStartTime;

        final String mUniqueWorkoutName;

        UploadTask(@NonNull File fitFile, @NonNull StdWorkoutId stdWorkoutId, @Nullable String stravaActivityType,
                   @Nullable String uniqueWorkoutName, @NonNull UploadListener uploadListener, @NonNull TimeInstant startTime) {
            super(StravaClient.TAG, StravaClient.this.getShareSiteType(), stdWorkoutId, uploadListener);
            mFitFile = fitFile;
            mStravaActivityType = stravaActivityType;
            mStartTime = startTime;
            mUniqueWorkoutName = uniqueWorkoutName;
        }

        @Override
        protected @Nullable ShareSiteUploadError doUpload() {
            // A failed refresh stops the upload before any file work and is reported as an auth
            // error so the user can re-authorize.
            if (!refreshSynchronously()) {
                Log.e(TAG, "doUpload refreshSynchronously FAILED");
                return new ShareSiteUploadError(UploadErrorType.AUTH_ERROR, "Authentication Failed, please re-authorise Strava");
            }

            // An empty file is rejected as an I/O error without any network request.
            if (mFitFile.length() == 0) {
                Log.e(TAG, "doUpload FIT file empty");
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            }

            final String url;
            final StdWorkoutFit stdWorkoutFit;

            // Only workouts whose app token has this prefix are decoded here; a decode failure
            // ends the upload, and stdWorkoutFit stays null for every other workout.
            String appToken = getStdWorkoutId().getAppToken();
            // ELEMNT MINI workouts are created as a manual activity instead of a FIT upload
            if (appToken.startsWith("ELEMNT MINI")) {
                Log.i(TAG, "doUpload ELEMNT MINI FIT file detected");
                stdWorkoutFit = StdWorkoutFit.decodeSync(mFitFile);
                if (stdWorkoutFit == null) {
                    Log.e(TAG, "doUpload StdWorkoutFit.decodeSync FAILED");
                    return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
                }
            } else {
                stdWorkoutFit = null;
            }

            final boolean isElemntMini = stdWorkoutFit != null;

            HttpURLConnection conn = null;

            try {
                // Standard path: a multipart POST to /uploads with the FIT file. The id it returns
                // is an upload id that is polled afterwards.
                if (!isElemntMini) {
                    Log.i(TAG, "doUpload upload FIT");
                    url = BASE_URL_API + "/uploads";
                    conn = HttpURLConnectionFactory.create(new URL(url), "POST");
                    conn.setConnectTimeout(20 * 1000);
                    conn.setReadTimeout(20 * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // The token is read again here, so it is the one just refreshed by
                    // refreshSynchronously.
                    conn.setRequestProperty("Authorization", "access_token " + getAccessToken());
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Connection", "Keep-Alive");

                    DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
                    MultipartUtility multipartUtility = new MultipartUtility(dataOutputStream, MULTIPART_BOUNDARY);
                    // MultipartUtility reports file-write progress, which is passed on to the
                    // task's progress publisher.
                    multipartUtility.setUploadListener(new MultipartUtility.UploadListener() {
                        @Override
                        public void onFileUploadProgress(int progress) {
                            Log.v(TAG, "<< onFileUploadProgress in doUpload", progress);
                            publishProgress(progress);
                        }
                    });
                    if (mUniqueWorkoutName != null) {
                        multipartUtility.addStringBody("name", mUniqueWorkoutName);
                    }
                    if (mStravaActivityType != null) {
                        multipartUtility.addStringBody("activity_type", mStravaActivityType);
                    }
                    // The start time is sent as epoch milliseconds in decimal text.
                    multipartUtility.addStringBody("start_date", String.valueOf(mStartTime.asMs()));
                    // A new UUID is generated for every attempt, so repeated uploads of the same
                    // workout never share an external_id.
                    multipartUtility.addStringBody("external_id", randomUUID());
                    multipartUtility.addStringBody("data_type", "fit");
                    // The file part is added after all text fields; finish must come last so the
                    // body is complete before the response is read.
                    multipartUtility.addFileBody("file", mFitFile);
                    multipartUtility.finish();
                } else {
                    // Manual-activity path: nothing from the file is uploaded, and only summary
                    // fields taken from the decoded workout are posted to /activities.
                    Log.i(TAG, "doUpload create Activity");
                    url = BASE_URL_API + "/activities";
                    conn = HttpURLConnectionFactory.create(new URL(url), "POST");
                    conn.setConnectTimeout(20 * 1000);
                    conn.setReadTimeout(20 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.addRequestProperty("Authorization", "access_token " + getAccessToken());
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);

                    DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
                    MultipartUtility multipartUtility = new MultipartUtility(dataOutputStream, MULTIPART_BOUNDARY);

                    if (mStravaActivityType != null) {
                        multipartUtility.addStringBody("activity_type", mStravaActivityType);
                        // The same activity type value is sent under both activity_type and type.
                        multipartUtility.addStringBody("type", mStravaActivityType);
                    }

                    TimeZone timeZone = TimeZone.getDefault();
                    // The start time is written as local wall-clock time in the device's default
                    // zone, with the offset in the numeric "Z" form such as +0100.
                    String startLocal = mStartTime.format("yyyy-MM-dd'T'HH:mm:ssZ", timeZone);
                    multipartUtility.addStringBody("start_date_local", startLocal);
                    multipartUtility.addStringBody("external_id", randomUUID());

                    StdPeriod stdPeriod = stdWorkoutFit.getWorkout();
                    // Integer division drops partial seconds, for example an active duration of
                    // 3,725,900 ms gives an elapsed_time of 3725.
                    long elapsedSeconds = stdPeriod.getActiveDurationMs() / 1000;
                    // When the workout has no accumulated distance value, the distance part is
                    // left out.
                    Double distance = stdPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);

                    if (mUniqueWorkoutName != null) {
                        multipartUtility.addStringBody("name", mUniqueWorkoutName);
                    }
                    multipartUtility.addStringBody("elapsed_time", "" + elapsedSeconds);
                    if (distance != null) {
                        multipartUtility.addStringBody("distance", "" + distance);
                    }

                    multipartUtility.finish();
                }

                // Reading the response code completes the request; the output stream must already
                // be finished at this point.
                int rspCode = conn.getResponseCode();

                // A 400 response is parsed like a 201 because its body can carry a
                // duplicate-activity error that is treated as success; any other status returns an
                // error with the HTTP code and message.
                if ((rspCode != 201) && (rspCode != 400)) {
                    String rspMsg = conn.getResponseMessage();
                    Log.e(TAG, "doUpload rspCode", rspCode, "FAILED", rspMsg);
                    return new ShareSiteUploadError(rspCode, rspMsg);
                } else {
                    Log.i(TAG, "doUpload rspCode", rspCode, "OK");

                    // HttpURLConnection throws from getInputStream for 4xx responses, so a 400
                    // body has to be read from the error stream.
                    JSONObject jsonObject = JsonHelper.fromStream((rspCode == 201) ? conn.getInputStream() : conn.getErrorStream());

                    Log.i(TAG, "========");
                    Log.i(TAG, jsonObject);
                    Log.i(TAG, "========");

                    if (jsonObject == null) {
                        return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an invalid JSON response");
                    }

                    String errorMsg = JsonHelper.optString(jsonObject, "error");
                    Number uploadId = JsonHelper.optNumber(jsonObject, "id");

                    // Success needs an id and no error. An id without an error goes to the last
                    // branch; everything else is treated as a failure or a duplicate.
                    if ((errorMsg != null) || (uploadId == null)) {

                        if (errorMsg == null) {
                            return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an unexpected error");
                        } else {
                            String groupNumber = null;
                            // Extracts the existing activity number from the error text, for
                            // example "x.fit duplicate of activity 8123" gives "8123", which then
                            // becomes the site workout id.
                            Pattern pattern = Pattern.compile(".*?duplicate of activity ([0-9]*).*?");
                            Matcher matcher = pattern.matcher(errorMsg);
                            if ((matcher != null) && matcher.find()) {
                                groupNumber = matcher.group(1);
                            }

                            if (groupNumber != null) {
                                // A duplicate of an existing activity counts as success
                                Log.i(TAG, "doUpload duplicate found", groupNumber);
                                setSiteWorkoutId(groupNumber);
                            } else {
                                return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, errorMsg);
                            }
                        }

                    } else {
                        long workoutId = uploadId.longValue();
                        // A manual-activity response id is already the activity id. For a FIT
                        // upload, the id is an upload id, and the upload must be polled until
                        // Strava assigns an activity.
                        if (isElemntMini) {
                            Log.i(TAG, "doUpload activity id", uploadId);
                            setSiteWorkoutId("" + workoutId);
                        } else {
                            Log.i(TAG, "doUpload waitForUploadProcessing", uploadId);
                            ShareSiteUploadError complete = waitForUploadProcessing(workoutId);
                            if (complete != null) {
                                return complete;
                            }
                        }
                    }

                    return null;
                }
            } catch (MalformedURLException e) {
                // Each exception is mapped to an upload error here, so doUpload never throws. The
                // finally block releases the connection on every return path, including the early
                // ones.
                Log.e(TAG, "doUpload MalformedURLException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.URL_ERROR);
            } catch (IOException e) {
                Log.e(TAG, "doUpload IOException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } catch (InterruptedException e) {
                Log.e(TAG, "doUpload InterruptedException", e.getMessage());
                e.printStackTrace();
                return new ShareSiteUploadError(UploadErrorType.IO_ERROR);
            } finally {
                disconnect(conn);
            }
        }

        private void disconnect(@Nullable HttpURLConnection conn) {
            if (conn != null) {
                conn.disconnect();
            }
        }

        /**
         * Polls the upload status with GET requests until it reports an error, returns an activity
         * id, or the tries run out. Each connection is released before the method returns or
         * sleeps.
         */
        private @Nullable ShareSiteUploadError waitForUploadProcessing(final long uploadId) throws IOException, InterruptedException {
            Log.i(TAG, "waitForUploadProcessing check status and wait for activity id uploadId=", uploadId);

            final int maxTries = 30;
            int retryCount = 0;
            URL url = new URL(BASE_URL_API + "/uploads/" + uploadId);

            // The pre-increment loop runs 29 status checks (retryCount 1 to 29), with a 2 s sleep
            // after each one that has no result, so it waits a little over 58 s before giving up.
            while (++retryCount < maxTries) {
                HttpURLConnection conn = HttpURLConnectionFactory.create(url, "GET");
                conn.setRequestProperty("Authorization", "access_token " + getAccessToken());
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Connection", "Keep-Alive");

                Log.i(TAG, "waitForUploadProcessing checking status retryCount=", retryCount);

                int rspCode = conn.getResponseCode();
                Log.i(TAG, "doInBackground rspCode", rspCode);
                // Any status other than 200 ends polling at once with that HTTP code and message.
                if (rspCode != 200) {
                    String rspMsg = conn.getResponseMessage();
                    Log.e(TAG, "waitForUploadProcessing rspCode", rspCode, "FAILED", rspMsg);
                    disconnect(conn);
                    return new ShareSiteUploadError(rspCode, rspMsg);
                }

                JSONObject jsonObject = JsonHelper.fromStream(conn.getInputStream());
                Log.i(TAG, "========");
                Log.i(TAG, jsonObject);
                Log.i(TAG, "========");

                if (jsonObject == null) {
                    Log.i(TAG, "waitForUploadProcessing content is not json");
                    disconnect(conn);
                    return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava returned an invalid JSON response");
                }

                Long activityId = JsonHelper.queryLong(jsonObject, "activity_id");
                String status = JsonHelper.queryString(jsonObject, "status");
                String error = JsonHelper.queryString(jsonObject, "error");

                Log.i(TAG, "waitForUploadProcessing status=", status, ((error != null) ? "error=" + error : ""), "stravaId=", activityId);

                // A reported error is checked before the activity id, so it wins even when both
                // fields are present.
                if (error != null) {
                    disconnect(conn);
                    return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, error);
                }

                // The activity id only appears once Strava has processed the file; until then the
                // loop sleeps and asks again.
                if (activityId != null) {
                    Log.i(TAG, "waitForUploadProcessing got activity id", activityId);
                    setSiteWorkoutId("" + activityId);
                    disconnect(conn);
                    return null;
                }

                disconnect(conn);
                Log.i(TAG, "waitForUploadProcessing sleep 2000");
                // An interrupt during this sleep propagates to doUpload, which reports it as an
                // I/O error.
                Thread.sleep(2000);
            }

            Log.e(TAG, "waitForUploadProcessing max retry count", retryCount);
            return new ShareSiteUploadError(UploadErrorType.SERVER_ERROR, "Strava failed to return activity id");
        }

    }

    @WorkerThread
    private @Nullable JSONArray fetchJSONArray(@NonNull String url) {
        // The array and object helpers return null without any request when no access token is
        // stored. Neither one refreshes the token.
        ThreadChecker.assertWorker();

        String accessToken = getAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "fetchJSONArray no accessToken");
            return null;
        }

        Pair<Integer, JsonObjectOrArray> rsp = new StravaGetJSONTask(url, accessToken).fetchSync();

        // The status code in rsp.first is not used; a missing body gives null.
        return (rsp.second == null) ? null : rsp.second.getJSONArray();
    }

    @WorkerThread
    private @Nullable JSONObject fetchJSONObject(@NonNull String url) {
        ThreadChecker.assertWorker();

        String accessToken = getAccessToken();
        if (accessToken == null) {
            return null;
        }

        // Same request as fetchJSONArray, but the body is taken as an object.
        Pair<Integer, JsonObjectOrArray> rsp = new StravaGetJSONTask(url, accessToken).fetchSync();

        return (rsp.second == null) ? null : rsp.second.getJSONObject();
    }


    private static @NonNull String randomUUID() {
        // Random id sent as the upload's external_id
        return UUID.randomUUID().toString();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Access Token Methods
    // ////////////////////////////////////////////////////////////////////////

    public int getLastAccessTokenRspCode() {
        // Returns the last token-endpoint response code recorded by the OAuth2 client, so callers
        // can see why a refresh failed.
        return mOAuth2Client.getLastAccessTokenRspCode();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Redirect Url
    // ////////////////////////////////////////////////////////////////////////

    public synchronized static @NonNull String getRedirectUrl(@NonNull Context context) {
        return context.getPackageName() + "-oauth://app.example/oauth/strava";
    }

    @Override
    public @NonNull String getRedirectUrl() {
        // Instance form of the static method, using the base class's context.
        return getRedirectUrl(getContext());
    }

    @Override
    public @NonNull String getAuthorizeUrl() {
        // The OAuth2 client builds the full URL from the client id, redirect URL and scope it was
        // constructed with.
        return mOAuth2Client.buildAuthorizeUrl();
    }

    // ////////////////////////////////////////////////////////////////////////
    // OO Methods
    // ////////////////////////////////////////////////////////////////////////

    @Override
    protected @NonNull String TAG() {
        // Returns this class's log tag to the base class.
        return TAG;
    }

    @Override
    public boolean useExternalLoginActivity() {
        // Always true: authorization goes through an external login activity that loads the
        // authorize URL.
        return true;
    }

    @Override
    public @NonNull ShareSiteType getShareSiteType() {
        // Identifies this site type, which UploadTask also passes to its base constructor.
        return ShareSiteType.STRAVA;
    }

}
