/*
 * Wraps the authenticated Strava athlete's JSON object, which must contain an id, and exposes its
 * profile fields through StravaObject's query helpers. fetchSync refreshes the client tokens and
 * serves the copy cached in Prefs under the current refresh token when it is younger than
 * cacheTimeMs. Otherwise it downloads the athlete, and it caches only JSON that builds a valid
 * instance. fetchAsync runs fetchSync in the background, and getCachedStravaAthlete reads the
 * cache alone. Keying by refresh token gives each refresh token its own cache entry.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class StravaAthlete extends StravaObject {

    private static final String TAG = "StravaAthlete";

    private StravaAthlete(@NonNull JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
        super(jsonObject);

        // An athlete without an id is rejected, so create returns null and nothing is cached.
        if (queryLong("id") == null)
            throw new JsonObject.MissingJsonObjectDataException("id");
    }

    @Nullable
    public Integer getAthleteType() {
        return queryInt("athlete_type");
    }

    @Nullable
    public String getCity() {
        return queryString("city");
    }

    @Nullable
    public String getCountry() {
        return queryString("country");
    }

    @Nullable
    public TimeInstant getCreatedAt() {
        return queryTimeInstant("created_at");
    }

    @Nullable
    public String getDatePreference() {
        return queryString("date_preference");
    }

    @Nullable
    public String getEmail() {
        return queryString("email");
    }

    @Nullable
    public String getFirstName() {
        return queryString("firstname");
    }

    @Nullable
    public Integer getFollowerCount() {
        return queryInt("follower_count");
    }

    @Nullable
    public Integer getFriendCount() {
        return queryInt("friend_count");
    }

    @Nullable
    public Integer getFtp() {
        return queryInt("ftp");
    }

    @NonNull
    public String getId() {
        // Returned as a decimal string, e.g. id 9876 gives "9876".
        return "" + queryLong("id", 0L);
    }

    @Nullable
    public String getLastName() {
        return queryString("lastname");
    }

    @Nullable
    public String getMeasurementPreference() {
        return queryString("measurement_preference");
    }

    @Nullable
    public String getProfilePicMediumUrl() {
        return queryString("profile_medium");
    }

    @Nullable
    public String getProfilePicUrl() {
        return queryString("profile");
    }

    @Nullable
    public String getSex() {
        return queryString("sex");
    }

    public boolean isMale() {
        final String gender = getSex();
        // A missing sex counts as male; only a present value other than "M" returns false.
        return gender == null || gender.equals("M");
    }

    public boolean isMetric() {
        String unit = getMeasurementPreference();
        // Only an explicit preference other than "feet" counts as metric; a missing preference
        // returns false.
        return unit != null && !unit.equals("feet");
    }

    @Nullable
    public String getState() {
        return queryString("state");
    }

    @Nullable
    public TimeInstant getUpdatedAt() {
        return queryTimeInstant("updated_at");
    }

    @Nullable
    public Integer getWeightKg() {
        return queryInt("weight");
    }

    @Nullable
    public Boolean isPremium() {
        return queryBool("premium");
    }

    public boolean isPremium(boolean fallback) {
        Boolean result = isPremium();
        // The fallback applies only when the field is null, so a stored false is returned as
        // false.
        return result != null ? result : fallback;
    }

    @Nullable
    public Boolean isSummit() {
        return queryBool("summit");
    }

    public boolean isSummit(boolean fallback) {
        Boolean result = isSummit();
        return result != null ? result : fallback;
    }

    public interface StravaAthleteCallback {
        void onComplete(@Nullable StravaAthlete stravaAthlete);
    }

    public static void fetchAsync(@NonNull final Context context,
                                  final long cacheTimeMs,
                                  @NonNull final StravaAthleteCallback callback) {
        new AsyncTaskV2<Void, Void, StravaAthlete>(TAG, "fetchAsync") {
            @Override
            public StravaAthlete onBackground(Void[] nothing) {
                // The callback gets null on any failure inside fetchSync.
                return StravaAthlete.fetchSync(context, cacheTimeMs);
            }

            @Override
            public void onComplete(StravaAthlete result, boolean success) {
                callback.onComplete(result);
            }
        }.start(new Void[0]);
    }

    /** Returns the athlete cached under the current refresh token, without any network access. */
    @WorkerThread
    @Nullable
    public static StravaAthlete getCachedStravaAthlete(@NonNull Context context) {
        // Reads the cache regardless of its age and without refreshing tokens; the stored
        // updatedAt timestamp is ignored here.
        String refreshToken = new StravaClient(context).getRefreshToken();
        if (refreshToken == null) {
            Log.e(TAG, "fetchSync no refreshToken");
            return null;
        }

        Prefs prefs = getPrefs(context);
        if (prefs.contains(refreshToken)) {
            final String str = prefs.getString(refreshToken, "");
            try {
                JSONObject jsonObject = new JSONObject(str);
                // A cached object that lacks an id yields null from create rather than an
                // exception.
                return create(jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, "fetchLocalJSONException", e);
            }
        }
        return null;
    }

    @WorkerThread
    @Nullable
    public static StravaAthlete fetchSync(@NonNull final Context context, long cacheTimeMs) {
        final StravaClient strava = new StravaClient(context);
        // Tokens are refreshed on every call, before the cache is consulted, and both tokens must
        // be present even when the cached copy would be used.
        strava.refreshSynchronously();
        String accessToken = strava.getAccessToken();
        String refreshToken = strava.getRefreshToken();

        if (accessToken == null || refreshToken == null) {
            Log.e(TAG, "fetchSync needed token is null", "hasAccessToken=" + (accessToken != null),
                    "hasRefreshToken=" + (refreshToken != null));
            return null;
        }

        Prefs prefs = getPrefs(context);

        long updatedAtMs = prefs.getLong(refreshToken + "-updatedAt", 0L);
        long nowMs = TimeInstant.nowMs();
        // The same freshness rule as for activities applies: the entry is stale when more than
        // cacheTimeMs has passed since it was stored. For example, cacheTimeMs 0 forces a remote
        // fetch unless the entry was stored in the same millisecond.
        boolean cacheMiss = (nowMs - updatedAtMs) > cacheTimeMs;

        JSONObject jsonObject = null;

        if (prefs.contains(refreshToken) && !cacheMiss) {
            Log.i(TAG, "fetchSync performing local fetch");
            final String str = prefs.getString(refreshToken, "");
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                // A corrupt cached string falls through to the remote fetch.
                Log.e(TAG, "fetchSync local fetch JSONException", e);
            }
        }
        if (jsonObject == null) {
            Log.i(TAG, "fetchSync performing remote fetch");
            jsonObject = fetchJSONObjectSync("https://www.strava.com/api/v3/athlete", accessToken);
        }
        if (jsonObject == null) {
            Log.e(TAG, "fetchSync local and remote fetch failed");
            return null;
        }

        StravaAthlete stravaAthlete = create(jsonObject);

        if (stravaAthlete == null) {
            Log.e(TAG, "fetchSync StravaAthlete create FAILED");
            Log.e(TAG, "===");
            Log.e(TAG, jsonObject);
            Log.e(TAG, "===");
            return null;
        }

        Log.i(TAG, "fetchSync fetch OK", stravaAthlete);

        // Written only after a valid instance is built; a cache hit also rewrites the timestamp,
        // which restarts its freshness window.
        prefs.putString(refreshToken, jsonObject.toString());
        prefs.putLong(refreshToken + "-updatedAt", nowMs);

        return stravaAthlete;
    }

    @Nullable
    private static StravaAthlete create(@NonNull JSONObject jsonObject) {
        try {
            return new StravaAthlete(jsonObject);
        } catch (JsonObject.MissingJsonObjectDataException e) {
            Log.e(TAG, "create MissingJsonObjectDataException", e);
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private static Prefs getPrefs(@NonNull Context context) {
        return new Prefs(context, TAG);
    }

    @Override
    public String toString() {
        // Both flags print as null when the fields are absent.
        return "StravaAthlete [isPremium=" + isPremium() + " isSummit=" + isSummit() + "]";
    }
}
