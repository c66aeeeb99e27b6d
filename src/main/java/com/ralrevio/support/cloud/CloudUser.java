/*
 * Wraps a user's profile JSON from a cloud server and exposes it as typed config values keyed by
 * StdCfgType. getCfgValue and setCfgValue pass each supported type to a per-field accessor; the
 * setters convert units and edit getJson() in place, so changes stay local until save is called.
 * save uploads a filtered copy of the JSON and fetch downloads the profile. In both, onPreComplete
 * builds a fresh CloudUser from the response and stores it, and onComplete then passes that stored
 * instance on, so the result depends on onPreComplete running first.
 */
package com.ralrevio.support.cloud;

import android.graphics.Bitmap;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.img.BitmapHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdCfgType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CloudUser extends CloudObject implements CloudCfgProvider {

    private static final String TAG = "CloudUser";

    /**
     * These are the types supportsCfgType accepts, and getCfgValue has a case for each.
     * setCfgValue has no case for TODAYS_PLAN_WORLD_TOUR, so setting that type logs an error and
     * returns false.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
        StdCfgType.EMAIL,
        StdCfgType.FIRST_NAME,
        StdCfgType.LAST_NAME,
        StdCfgType.DOB,
        StdCfgType.METRIC_ELEVATION,
        StdCfgType.METRIC_SPEED_DISTANCE,
        StdCfgType.METRIC_TEMPERATURE,
        StdCfgType.METRIC_WEIGHT,
        StdCfgType.WEIGHT_HG,
        StdCfgType.HEIGHT_CM,
        StdCfgType.GENDER,
        StdCfgType.AVATAR_PATH,
        StdCfgType.LOCALE,
        StdCfgType.TODAYS_PLAN_WORLD_TOUR
    );

    /**
     * SimpleDateFormat keeps mutable parse state, so getDob and setDob both synchronize on this
     * one shared instance. Locale.US keeps the digits and pattern independent of the device
     * locale.
     */
    private static final SimpleDateFormat DOB_FMT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private CloudUser(CloudId cloudId, JSONObject json) {
        super(cloudId, json);
    }

    /**
     * Reads the query path "avatar:url". The AVATAR_PATH type is read through this URL, but
     * setAvatarPath writes a data string directly under "avatar", so the read and write sides of
     * that type use different forms.
     */
    public String getAvatarUrlStr() {
        return JsonHelper.queryString(getJson(), "avatar:url");
    }

    /**
     * Returns the value for the Cfg Item of type {@link StdCfgType}.
     *
     * @param cfgType
     */
    @Override
    public Object getCfgValue(StdCfgType cfgType) {
        // Any type without a case returns null rather than throwing. TODAYS_PLAN_WORLD_TOUR
        // returns a primitive boolean, which is boxed, so it is never null.
        switch (cfgType) {
            case EMAIL:
                return getEmail();
            case FIRST_NAME:
                return getFirstName();
            case LAST_NAME:
                return getLastName();
            case DOB:
                return getDob();
            case METRIC_ELEVATION:
                return getMetricElevation();
            case METRIC_SPEED_DISTANCE:
                return getMetricSpeedDistance();
            case METRIC_TEMPERATURE:
                return getMetricTemperature();
            case METRIC_WEIGHT:
                return getMetricWeight();
            case HEIGHT_CM:
                return getHeightCm();
            case WEIGHT_HG:
                return getWeightHg();
            case GENDER:
                return getGender();
            case AVATAR_PATH:
                return getAvatarUrlStr();
            case LOCALE:
                return getLocale();
            case TODAYS_PLAN_WORLD_TOUR:
                return getTodaysPlanWorldTourEnabled();
            default:
                return null;
        }
    }

    /**
     * Returns null when "birth" is missing or cannot be parsed as yyyy-MM-dd. For example,
     * "1985-03-07" becomes midnight of that day in the format's default time zone.
     */
    public TimeInstant getDob() {
        String strDob = getDobStr();
        if (strDob == null) {
            return null;
        }

        synchronized (DOB_FMT) {
            try {
                Date dob = DOB_FMT.parse(strDob);
                if (dob != null) {
                    return TimeInstant.fromDate(dob);
                }
            } catch (ParseException e) {
                // A parse failure is logged and the method falls through to the null return below,
                // so callers never see the exception.
                Log.e(TAG, "getUserDob ParseException", e);
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getDobStr() {
        return JsonHelper.optString(getJson(), "birth");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getFirstName() {
        return getString("first");
    }

    /**
     * Derived from the stored metres value. Distance.m_to_cm converts it and Math.round rounds to
     * the nearest int, so a converted 175.5 returns 176. A missing "height" returns null.
     */
    public Integer getHeightCm() {
        Double height_m = getHeightM();
        if (height_m == null) {
            return null;
        }
        double height_cm = Distance.m_to_cm(height_m);
        return (int) Math.round(height_cm);
    }

    public Double getHeightM() {
        return getDouble("height");
    }

    public String getLastName() {
        return JsonHelper.optString(getJson(), "last");
    }

    public String getLiveTrackToken() {
        return getString("livetrack_token");
    }

    public Boolean getMetricElevation() {
        return JsonHelper.optBoolean(getJson(), "metric_elevation");
    }

    public Boolean getMetricSpeedDistance() {
        return JsonHelper.optBoolean(getJson(), "metric_speed_distance");
    }

    public Boolean getMetricTemperature() {
        return JsonHelper.optBoolean(getJson(), "metric_temperature");
    }

    public Boolean getMetricWeight() {
        return JsonHelper.optBoolean(getJson(), "metric_weight");
    }

    /**
     * Derived from the stored kilogram value. Weight.kg_to_hg converts it and Math.round rounds
     * it, so a converted 725.4 returns 725. A missing "weight" returns null.
     */
    public Integer getWeightHg() {
        Double weightKg = getWeightKg();
        if (weightKg == null) {
            return null;
        }
        double weightHg = Weight.kg_to_hg(weightKg);
        return (int) Math.round(weightHg);
    }

    public Double getWeightKg() {
        return getDouble("weight");
    }

    /**
     * Returns null when "gender" is absent; otherwise it returns the int value of the stored
     * number.
     */
    public Integer getGender() {
        Number number = getInteger("gender");
        return (number == null) ? null : number.intValue();
    }

    // ==========================================================
    // save
    // ==========================================================

    public void save(CloudObjectCallback<CloudUser> callback) {
        int userCloudId = getCloudId().getUserCloudId();
        int cloudServerType = getCloudId().getCloudServerType();
        CloudUrl url = CloudServerType.getUserUrl(userCloudId, cloudServerType);

        CloudRequest cloudRequest = new CloudRequest(url, 0, getAccessToken(), TAG);

        // The copy lets fields be stripped from the upload without touching this object's JSON. If
        // copying fails, only onComplete is called, with INVALID_JSON and a null user;
        // onPreComplete is skipped.
        JSONObject json = JsonHelper.copy(getJson());
        if (json == null) {
            Log.e(TAG, "save JsonHelper.copy FAILED");
            if (callback != null) {
                callback.onComplete(NetResult.INVALID_JSON, null);
            }
            return;
        } else {
            // These keys are removed from the outgoing copy only. The held JSON keeps them, so
            // getEmail and getAccessToken still work on this object after save.
            JsonHelper.remove(json, "id");
            JsonHelper.remove(json, "display_name");
            JsonHelper.remove(json, "email");
            JsonHelper.remove(json, "mobile");
            JsonHelper.remove(json, "token");
            JsonHelper.remove(json, "public_token");
            JsonHelper.remove(json, "created_at");
            JsonHelper.remove(json, "updated_at");
            JsonHelper.remove(json, "facebook_uid");
            JsonHelper.remove(json, "facebook_token");
            JsonHelper.remove(json, "facebook_expires_at");
            JsonHelper.remove(json, "power_display");
            JsonHelper.remove(json, "power_zone");
            JsonHelper.remove(json, "heart_rate_zone");
            JsonHelper.remove(json, "terms_accepted");
            JsonHelper.remove(json, "mailing_list");
            JsonHelper.remove(json, "team_sky");

            // An avatar object as received from the server is not sent back; a newly set avatar is a data string
            if (JsonHelper.query(json, "avatar") instanceof JSONObject) {
                Log.i(TAG, "save removing avatar");
                JsonHelper.remove(json, "avatar");
            } else {
                Log.i(TAG, "save including avatar (must have been set)");
            }
        }

        // The request body nests the filtered profile under the key "user".
        cloudRequest.set("user", json);

        Log.i(TAG, ">> CloudRequest executeAsync in save");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {

            // Holds the user built in onPreComplete so onComplete can pass it on. It stays null if
            // the request failed or if create rejected the response.
            CloudUser cloudUser;

            @Override
            public void onComplete(NetResult netResult) {
                Log.ie(TAG,
                    netResult.success(),
                    "<< CloudRequest executeAsync in save",
                    netResult);

                if (callback != null) {
                    callback.onComplete(netResult, cloudUser);
                }
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONObject responseJson = netResult.getJSONObject();
                boolean success = netResult.success() && (responseJson != null);

                if (success) {
                    // create returns null unless the JSON has a non-empty "token". The current
                    // access token is therefore written into the response first, overwriting any
                    // token it already carries.
                    JsonHelper.put(responseJson, "token", CloudUser.this.getAccessToken());
                    cloudUser = CloudUser.create(responseJson, cloudServerType);

                    if (callback != null) {
                        callback.onPreComplete(netResult, cloudUser);
                    }
                } else {
                    if (callback != null) {
                        callback.onPreComplete(netResult, null);
                    }
                }
            }
        });
    }

    @Override
    public void save(NetResult.NetResultCallback callback) {
        // Adapts the typed callback to a plain NetResultCallback and drops the CloudUser argument.
        // callback is used without a null check here, so it must not be null.
        save(new CloudObjectCallback<CloudUser>() {
            @Override
            public void onPreComplete(NetResult netResult, CloudUser cloudUser) {
                callback.onPreComplete(netResult);
            }

            @Override
            public void onComplete(NetResult netResult, CloudUser cloudUser) {
                callback.onComplete(netResult);
            }
        });
    }

    public boolean setAvatarPath(String path) {
        // Must run on a worker thread, because it decodes a file and encodes the image in this
        // call.
        ThreadChecker.assertWorker();

        // Returns false without changing the JSON if the file cannot be decoded or if the Base64
        // result is empty.
        Bitmap bitmap = BitmapHelper.decodeFile(path, 300, 300);
        if (bitmap == null) {
            Log.e(TAG, "setAvatarPath decodeFile FAILED", path);
            return false;
        }

        final String data = BitmapHelper.toBase64Str(bitmap, "");
        if (data.isEmpty()) {
            Log.e(TAG, "setAvatarPath toBase64Str FAILED", path);
            return false;
        }

        // The stored data-URI string replaces the avatar object. save only drops "avatar" when it
        // is a JSONObject, so this string is sent on the next save.
        final String avatar = "data:image/jpg;base64," + data;
        Log.i(TAG, "setAvatarPath", path);

        return JsonHelper.put(getJson(), "avatar", avatar);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value) {
        // The casts are unchecked. A value of the wrong class throws ClassCastException. A null
        // value for the int or boolean setters throws NullPointerException when it is unboxed, and
        // a null DOB fails inside setDob.
        ThreadChecker.assertWorker();

        switch (cfgType) {
            case EMAIL:
                return setEmail((String) value);
            case FIRST_NAME:
                return setFirstName((String) value);
            case LAST_NAME:
                return setLastName((String) value);
            case DOB:
                return setDob((TimeInstant) value);
            case METRIC_ELEVATION:
                return setMetricElevation((Boolean) value);
            case METRIC_SPEED_DISTANCE:
                return setMetricSpeedDistance((Boolean) value);
            case METRIC_TEMPERATURE:
                return setMetricTemperature((Boolean) value);
            case METRIC_WEIGHT:
                return setMetricWeight((Boolean) value);
            case HEIGHT_CM:
                return setHeightCm((Integer) value);
            case WEIGHT_HG:
                return setWeightHg((Integer) value);
            case GENDER:
                return setGender((Integer) value);
            case AVATAR_PATH:
                return setAvatarPath((String) value);
            case LOCALE:
                return setLocale((Locale) value);
            default:
                Log.e(TAG, "setCfgValue unexpected", cfgType);
                return false;
        }
    }

    private boolean setDob(TimeInstant dobTime) {
        synchronized (DOB_FMT) {
            // Formats under the same lock that getDob uses, writing "birth" in the form
            // "1985-03-07".
            String dob = dobTime.format(DOB_FMT);
            return JsonHelper.put(getJson(), "birth", dob);
        }
    }

    /**
     * Always returns false and changes nothing; "email" is also one of the keys that save strips.
     */
    private boolean setEmail(String email) {
        return false;
    }

    private boolean setFirstName(String first) {
        return JsonHelper.put(getJson(), "first", first);
    }

    /**
     * The inverse of getHeightCm: it stores "height" in metres, converted from centimetres by
     * Distance.cm_to_m.
     */
    private boolean setHeightCm(int heightCm) {
        double heightM = Distance.cm_to_m(heightCm);
        return JsonHelper.put(getJson(), "height", heightM);
    }

    private boolean setLastName(String last) {
        return JsonHelper.put(getJson(), "last", last);
    }

    private boolean setLocale(Locale locale) {
        JSONObject json = getJson();
        boolean modified = false;
        // For Locale en_GB this stores "en-GB" under "locale" and "GB" under "country". The
        // non-short-circuit |= runs both puts and returns true if either one reports a change.
        modified |= JsonHelper.put(json, "locale", locale.toString().replaceAll("_", "-"));
        modified |= JsonHelper.put(json, "country", locale.getCountry());
        return modified;
    }

    private boolean setGender(int gender) {
        return JsonHelper.put(getJson(), "gender", gender);
    }

    private boolean setMetricElevation(boolean metricElevation) {
        return JsonHelper.put(getJson(), "metric_elevation", metricElevation);
    }

    public boolean setMetricSpeedDistance(boolean metricSpeedDistance) {
        return JsonHelper.put(getJson(), "metric_speed_distance", metricSpeedDistance);
    }

    public boolean setMetricTemperature(boolean metricTemperature) {
        return JsonHelper.put(getJson(), "metric_temperature", metricTemperature);
    }

    public boolean setMetricWeight(boolean metricWeight) {
        return JsonHelper.put(getJson(), "metric_weight", metricWeight);
    }

    private boolean setWeightHg(int weightHg) {
        // The inverse of getWeightHg: it stores "weight" in kilograms, converted by
        // Weight.hg_to_kg.
        double weightKg = Weight.hg_to_kg(weightHg);
        return JsonHelper.put(getJson(), "weight", weightKg);
    }

    @Override
    public boolean supportsCfgType(StdCfgType type) {
        return CFG_ITEMS.contains(type);
    }

    @Override
    public String toString() {
        return "CloudUser [" + getCloudId() + "]";
    }

    /**
     * The inverse of setLocale. "en-GB" with country "GB" becomes Locale("en", "GB"). With no
     * country it returns a language-only Locale, and with no "locale" it returns null.
     */
    private Locale getLocale() {
        String lang = getString("locale");
        if (lang != null && lang.contains("-")) {
            lang = lang.substring(0, lang.indexOf('-'));
        }
        String country = getString("country");
        if (lang != null && country != null) {
            return new Locale(lang, country);
        } else if (lang != null) {
            return new Locale(lang);
        }
        return null;
    }

    /**
     * Returns false when the "user_advanced_setting" object or its "todays_plan_world_tour" flag
     * is missing.
     */
    private boolean getTodaysPlanWorldTourEnabled() {
        JsonObject userAdvancedSettings = queryJsonObject("user_advanced_setting");
        if (userAdvancedSettings == null) {
            return false;
        }
        return userAdvancedSettings.getBoolean("todays_plan_world_tour", false);
    }

    // ==========================================================
    // static methods
    // ==========================================================

    public static CloudUser create(JSONObject userJson, int cloudServerType) {
        // optInt returns the Integer.MIN_VALUE fallback when "id" is missing or not numeric, so
        // that value marks an invalid id. Because of this, save and fetch can report a successful
        // request together with a null user.
        final int userId = userJson.optInt("id", Integer.MIN_VALUE);

        if (userId == Integer.MIN_VALUE) {
            Log.e(TAG, "create invalid userId");
            return null;
        }

        String accessToken = JsonHelper.optString(userJson, "token");

        // A missing or empty token also yields null. This is why save and fetch write a token into
        // the response before calling create.
        if ((accessToken == null) || accessToken.isEmpty()) {
            Log.e(TAG, "create invalid accessToken");
            return null;
        }

        CloudId id = new CloudId(userId, accessToken, cloudServerType);
        return new CloudUser(id, userJson);
    }

    /**
     * Unlike save, this uses callback without a null check, so a null callback throws when the
     * request completes.
     */
    public static void fetch(final CloudId cloudId, final CloudUserCallback callback) {
        final int cloudServerType = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getUserUrl(cloudId.getUserCloudId(), cloudServerType);

        CloudRequest cloudRequest = new CloudRequest(url,
            3,
            cloudId.getAccessToken(),
            TAG);

        Log.i(TAG, ">> CloudRequest executeAsync in fetch");
        cloudRequest.executeAsync(new NetResult.NetResultCallback() {

            CloudUser cloudUser;

            @Override
            public void onComplete(NetResult netResult) {
                Log.ie(TAG,
                    netResult.success(),
                    "<< CloudRequest executeAsync in fetch",
                    netResult);
                callback.onComplete(netResult, cloudUser);
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                JSONObject responseJson = netResult.getJSONObject();
                boolean success = netResult.success() && (responseJson != null);

                if (success) {
                    // Uses the token from the caller's CloudId, because create will not build a
                    // user without one.
                    JsonHelper.put(responseJson, "token", cloudId.getAccessToken());
                    cloudUser = CloudUser.create(responseJson, cloudServerType);
                    callback.onPreComplete(netResult, cloudUser);
                } else {
                    callback.onPreComplete(netResult, null);
                }
            }
        });
    }

    /**
     * Returns the CloudUser of the StdCloudUserSyncManager.
     *
     * @return the CloudUser of the StdCloudUserSyncManager, or null if there is no manager.
     */
    public static CloudUser getCurrent() {
        // Returns null when StdCloudUserSyncManager.opt returns null.
        StdCloudUserSyncManager manager = StdCloudUserSyncManager.opt();
        return (manager != null) ? manager.getCloudUser() : null;
    }

    /**
     * The empty default methods let callers override only the stage they need.
     */
    public static class CloudUserCallback {
        public void onPreComplete(NetResult netResult, CloudUser cloudUser) {}

        public void onComplete(NetResult netResult, CloudUser cloudUser) {}
    }

}
