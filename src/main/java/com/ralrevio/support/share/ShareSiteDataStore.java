/*
 * Keeps each share site's credentials in its own preference file, named from the site code: access
 * and refresh tokens, username and password, plus a user id and server type for the Wahoo cloud.
 * Text values are encrypted with one persistent secret key on write and decrypted on read. Setters
 * compare the new value with the decrypted stored one and write only when it differs. When
 * something is written or deleted they send a local broadcast, which the nested Listener turns
 * into onAuth* callbacks. Export and import move the same credentials through a JSON file keyed by
 * site code, using a token in preference to a username and password.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.encrypt.EncryptionHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Secure datastore for ShareSite auth.
 */
public class ShareSiteDataStore {

    private static final String TAG = "ShareSiteDataStore";

    /**
     * Used to open preference files, fetch the persistent secret key and send the local
     * broadcasts.
     */
    private final Context mContext;

    /**
     * Per-site-code cache filled lazily by getPrefs, so each site's preference file is opened once
     * per store instance.
     */
    private final SparseArray<Prefs> mSitePrefs = new SparseArray<>();

    public ShareSiteDataStore(Context context) {
        mContext = context;
    }

    /**
     * Wipes every entry in the site's file, including tokens, username, password and cloud ids,
     * and broadcasts DEL. A site with nothing stored returns false and sends no broadcast.
     */
    public boolean delete(int siteType) {
        Prefs prefs = getPrefs(siteType);

        if (prefs.getAll().size() > 0) {
            prefs.clearAll();
            Listener.notifyDel(mContext, siteType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes decrypted values into an object keyed by the site code as a string. Every known type
     * gets an entry, possibly empty. A site with a username but no password is written as an empty
     * object. On JSONException the error is logged and writeToFile is not reached.
     */
    public void exportToFile(@NonNull File file) {
        Log.i(TAG, "exportToFile", file);

        try {
            JSONObject jsonObjSites = new JSONObject();

            for (ShareSiteType type : ShareSiteType.VALUES) {
                int siteCode = type.getCode();
                JSONObject jsonObjSite = new JSONObject();

                // The site object is attached before it is filled, so the puts below still reach
                // the output.
                jsonObjSites.put(siteCode + "", jsonObjSite);

                String token = getAccessToken(type);
                if (token != null) {
                    Log.i(TAG, "exportToFile", type, "token");
                    jsonObjSite.put("token", token);

                } else {
                    String un = getUsername(type);
                    String pw = getPassword(type);
                    if ((un != null) && (pw != null)) {
                        Log.i(TAG, "exportToFile", type, "un/pw");
                        jsonObjSite.put("un", un);
                        jsonObjSite.put("pw", pw);
                    }
                }
            }

            JsonHelper.writeToFile(jsonObjSites, file);

        } catch (JSONException e) {
            Log.e(TAG, "exportToFile JSONException", e);
            e.printStackTrace();
        }
    }

    @Nullable
    public String getPassword(ShareSiteType siteType) {
        return getPassword(siteType.getCode());
    }

    @Nullable
    public String getPassword(int siteType) {
        // Returns null when the key is absent or decryption fails.
        return getValue(getPrefs(siteType), Keys.PASSWORD);
    }

    @Nullable
    public String getUsername(ShareSiteType siteType) {
        return getUsername(siteType.getCode());
    }

    @Nullable
    public String getUsername(int siteType) {
        return getValue(getPrefs(siteType), Keys.USERNAME);
    }

    // ACCESS_TOKEN

    public void setAccessToken(@NonNull ShareSiteType siteType, @NonNull String accessToken) {
        // A null refresh token skips the refresh branch, so any stored refresh token is kept.
        setAccessToken(siteType, accessToken, null);
    }

    /**
     * @return true if changed
     */
    public boolean setAccessToken(@NonNull ShareSiteType siteType, @NonNull String accessToken, @Nullable String refreshToken) {
        // Both tokens are compared against their decrypted stored values, and changed comes from
        // the putString results. Example: stored access token "a", call with "a" and a new refresh
        // token "r". The access token is not rewritten, the refresh token is written, changed
        // becomes true and, because a token already existed, SET is sent.
        int siteCode = siteType.getCode();

        String existingToken = getAccessToken(siteType);
        boolean changed;

        Prefs prefs = getPrefs(siteCode);
        if ((existingToken != null) && existingToken.equals(accessToken)) {
            changed = false;
        } else {
            Log.i(TAG, "setAccessToken", siteType);
            changed = prefs.putString(Keys.ACCESS_TOKEN, encrypt(accessToken));
        }

        if (refreshToken != null) {
            String existingRefreshToken = getRefreshToken(siteType);
            if ((existingRefreshToken == null) || !existingRefreshToken.equals(refreshToken)) {
                Log.i(TAG, "setRefreshToken", siteType);
                changed |= prefs.putString(Keys.REFRESH_TOKEN, encrypt(refreshToken));
            }
        }

        if (changed) {
            // NEW depends only on whether an access token existed before, even if a username and
            // password were stored.
            if (existingToken == null) {
                Listener.notifyNew(mContext, siteCode);
            } else {
                Listener.notifySet(mContext, siteCode);
            }
        }

        return changed;
    }

    @Nullable
    public String getAccessToken(@NonNull ShareSiteType siteType) {
        return getAccessToken(siteType.getCode());
    }

    @Nullable
    public String getAccessToken(int siteCode) {
        return getValue(getPrefs(siteCode), Keys.ACCESS_TOKEN);
    }

    @Nullable
    public String getRefreshToken(@NonNull ShareSiteType siteType) {
        return getValue(getPrefs(siteType.getCode()), Keys.REFRESH_TOKEN);
    }

    // USERNAME PASSWORD

    @Nullable
    public String getValue(@NonNull ShareSiteType siteType, @NonNull String key) {
        // Lets callers read or write any key in the site's file, encrypted in the same way as the
        // built-in keys.
        return getValue(getPrefs(siteType.getCode()), key);
    }

    /**
     * Returns the putString result and, unlike the other setters, sends no broadcast.
     */
    public boolean setValue(@NonNull ShareSiteType siteType, @NonNull String key, @NonNull String value) {
        return setValue(getPrefs(siteType.getCode()), key, value);
    }

    public void setUsernamePassword(@NonNull ShareSiteType siteType, @NonNull String username, @NonNull String password) {
        int siteCode = siteType.getCode();

        String existingUsername = getUsername(siteType);
        String existingPassword = getPassword(siteType);
        // Both values are rewritten when either one is missing or differs. Example: same username
        // with a new password rewrites both and sends SET, because a username existed.
        if ((existingUsername == null) || (existingPassword == null) || !existingUsername.equals(username) || !existingPassword.equals(password)) {
            Log.i(TAG, "setUsernamePassword", siteType);

            Prefs prefs = getPrefs(siteCode);

            String eu = encrypt(username);
            String ep = encrypt(password);

            prefs.putString(Keys.USERNAME, eu);
            prefs.putString(Keys.PASSWORD, ep);

            // NEW versus SET depends only on whether a username was stored before.
            if (existingUsername == null) {
                Listener.notifyNew(mContext, siteCode);
            } else {
                Listener.notifySet(mContext, siteCode);
            }
        }
    }

    // IMPORT / EXPORT

    public void importFromFile(@NonNull File file) {
        Log.i(TAG, "importFromFile", file);

        try {
            if (!file.exists()) {
                Log.w(TAG, "importFromFile no file");
                return;
            }

            JSONObject jsonObjSites = JsonHelper.fromFile(file);
            if (jsonObjSites == null) {
                Log.w(TAG, "importFromFile failed to load JSON");
                return;
            }

            // Only codes of known types are looked up, so other keys in the file are ignored.
            // Going through the setters means unchanged values are not rewritten or rebroadcast. A
            // token is saved without a refresh token.
            for (ShareSiteType type : ShareSiteType.VALUES) {
                int siteCode = type.getCode();
                JSONObject jsonObjSite = jsonObjSites.optJSONObject(siteCode + "");

                if (jsonObjSite != null) {
                    // The null fallback makes a missing key return null, so the username/password
                    // branch is tried instead.
                    String token = jsonObjSite.optString("token", null);
                    if (token != null) {
                        Log.i(TAG, "importFromFile", type, "token");
                        setAccessToken(type, token);
                    } else {
                        String un = jsonObjSite.optString("un", null);
                        String pw = jsonObjSite.optString("pw", null);
                        if ((un != null) && (pw != null)) {
                            Log.i(TAG, "importFromFile", type, "un/pw");
                            setUsernamePassword(type, un, pw);
                        }
                    }
                }
            }

        } catch (RuntimeException e) {
            // Stops the loop, and sites handled before the exception keep their imported values.
            Log.e(TAG, "importFromFile JSONException", e);
            e.printStackTrace();
        }
    }

    // INTERNALS

    private String getValue(@NonNull Prefs prefs, @NonNull String key) {
        // Stored values are ciphertext, and an absent key returns null without fetching the secret
        // key.
        String val = prefs.getString(key);
        if (val != null) {
            return decrypt(val);
        } else {
            return null;
        }
    }

    private boolean setValue(@NonNull Prefs prefs, @NonNull String key, @NonNull String val) {
        return prefs.putString(key, encrypt(val));
    }

    // AUTH

    public boolean isAuthorized(ShareSiteType siteType) {
        return isAuthorized(siteType.getCode());
    }

    /**
     * Checks only that keys exist, without decrypting. A token alone is enough; otherwise both a
     * username and a password must be stored.
     */
    public boolean isAuthorized(int siteType) {
        if (hasAccessToken(siteType)) {
            return true;
        }

        if (hasUsername(siteType) && hasPassword(siteType)) {
            return true;
        }

        return false;
    }

    /**
     * Iterating an EnumSet follows enum declaration order, not VALUES order.
     */
    public Set<ShareSiteType> getAuthenticatedPlanProviderTypes() {
        Set<ShareSiteType> planProviderTypes = EnumSet.noneOf(ShareSiteType.class);

        for (ShareSiteType siteType : ShareSiteType.VALUES) {
            if (siteType.isPlansProvider() && isAuthorized(siteType)) {
                planProviderTypes.add(siteType);
            }
        }

        return planProviderTypes;
    }

    public Array<ShareSiteType> getAuthorizedSites() {
        return getAuthorizedSites(true, false);
    }

    public Array<ShareSiteType> getAutoEnabledAuthorizedSites() {
        return getAuthorizedSites(true, true);
    }

    /**
     * The result follows getSortedValues order. With includeCloud false, WAHOO_CLOUD is dropped.
     * With autoEnabledOnly true, a site also needs the user's auto-upload setting, and disabled
     * ones are logged. Both public wrappers pass includeCloud as true.
     */
    public Array<ShareSiteType> getAuthorizedSites(boolean includeCloud, boolean autoEnabledOnly) {
        Array<ShareSiteType> authorizedSites = new Array<>();

        for (ShareSiteType siteType : ShareSiteType.getSortedValues()) {
            if (isAuthorized(siteType)) {
                if (includeCloud || (siteType != ShareSiteType.WAHOO_CLOUD)) {
                    if (autoEnabledOnly) {
                        if (StdCfgManager.get().isUserAutoUploadEnabled(siteType)) {
                            authorizedSites.add(siteType);
                        } else {
                            Log.w(TAG, "getAuthorizedSites auto-upload disabled", siteType);
                        }
                    } else {
                        authorizedSites.add(siteType);
                    }
                }
            }
        }

        return authorizedSites;
    }

    /**
     * Retrieve credentials, if any, associated with the Wahoo cloud.
     */
    @Nullable
    public CloudId getCloudId() {
        int siteCode = ShareSiteType.WAHOO_CLOUD.getCode();
        Prefs prefs = getPrefs(siteCode);

        // Integer.MIN_VALUE marks "not stored". Only the user id is checked, so a missing server
        // type reaches CloudId as Integer.MIN_VALUE.
        int cloudUserId = prefs.getInt(Keys.USER_ID, Integer.MIN_VALUE);
        if (cloudUserId == Integer.MIN_VALUE) {
            return null;
        }

        int cloudServerId = prefs.getInt(Keys.CLOUD_SERVER_TYPE, Integer.MIN_VALUE);

        // A CloudId needs a stored user id and a decryptable access token; otherwise the result is
        // null.
        String accessToken = getValue(prefs, ShareSiteDataStore.Keys.ACCESS_TOKEN);
        if (accessToken != null) {
            return new CloudId(cloudUserId, accessToken, cloudServerId);
        } else {
            return null;
        }
    }

    public void setCloudId(@NonNull CloudId cloudId) {
        // Compared with CloudId.equals against what is currently stored, so an equal id causes no
        // writes.
        CloudId existingCloudId = getCloudId();
        if ((existingCloudId == null) || !existingCloudId.equals(cloudId)) {
            Log.i(TAG, "setCloudId", cloudId);

            Prefs prefs = getPrefs(ShareSiteType.WAHOO_CLOUD.getCode());
            // The int writes send no broadcast of their own. Writing them before setAccessToken
            // means they are stored before any SET or NEW goes out. If only the ids change and the
            // token is the same, no broadcast is sent.
            prefs.putInt(Keys.USER_ID, cloudId.getUserCloudId());
            prefs.putInt(Keys.CLOUD_SERVER_TYPE, cloudId.getCloudServerType());
            setAccessToken(ShareSiteType.WAHOO_CLOUD, cloudId.getAccessToken());
        }
    }

    /**
     * A presence check only; the value is not decrypted.
     */
    private boolean hasAccessToken(int siteType) {
        return getPrefs(siteType).contains(Keys.ACCESS_TOKEN);
    }

    private boolean hasUsername(int siteType) {
        return getPrefs(siteType).contains(Keys.USERNAME);
    }

    private boolean hasPassword(int siteType) {
        return getPrefs(siteType).contains(Keys.PASSWORD);
    }

    // SECURITY

    private String encrypt(String clearText) {
        // The key is looked up on every call. On failure an empty string is returned, and callers
        // store it as the value.
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            Log.e(TAG, "encrypt getSecretKey FAILED");
            return "";
        }

        try {
            return EncryptionHelper.encrypt(secretKey, clearText);
        } catch (Exception e) {
            Log.e(TAG, "encrypt Exception", e);
            Log.assert_(e.getMessage());
            return "";
        }
    }

    /**
     * Returns null when the key is unavailable or decryption throws, and the failure is also
     * reported to analytics.
     */
    private String decrypt(String encrypted) {
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            Log.e(TAG, "decrypt getSecretKey FAILED");
            return null;
        }

        try {
            return EncryptionHelper.decrypt(secretKey, encrypted);
        } catch (Exception e) {
            Log.e(TAG, "decrypt Exception", e);
            e.printStackTrace();
            StdAnalyticsManager.trackError(e, false);
            return null;
        }
    }

    @Nullable
    private SecretKey getSecretKey() {
        try {
            // The key alias is TAG, so every store instance uses the same key.
            return EncryptionHelper.getPersistentSecretKey(mContext, TAG);
        } catch (Exception e) {
            Log.e(TAG, "getSecretKey Exception", e);
            Log.assert_(e.getMessage());
            return null;
        }
    }

    // IMPL

    /**
     * Returns the cached Prefs for the site, creating them on first use.
     */
    @NonNull
    private Prefs getPrefs(int siteType) {
        Prefs prefs = mSitePrefs.get(siteType);

        if (prefs == null) {
            // For example, site code 3 opens "ShareSiteDataStore-3". The name depends only on the
            // code, so separate instances share the file.
            final String name = TAG + "-" + siteType;
            prefs = new Prefs(mContext, name);
            mSitePrefs.put(siteType, prefs);
        }

        return prefs;
    }

    // CONTAINERS

    private interface Keys {
        String USERNAME = "username";
        String PASSWORD = "password";
        String ACCESS_TOKEN = "accessToken";
        String REFRESH_TOKEN = "refreshToken";
        String USER_ID = "user_id";
        String CLOUD_SERVER_TYPE = "cloud_server_type";
    }

    /**
     * Receives this store's local broadcasts; subclasses override the onAuth* hooks. Each
     * broadcast carries the site code as its first integer.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The prefix keeps these action names distinct from other local broadcasts.
         */
        private static final String PREFIX = "com.ralrevio.support.share.ShareSiteDataStore.";

        private static final String SET = PREFIX + "SET";
        private static final String NEW = PREFIX + "NEW";
        private static final String DEL = PREFIX + "DEL";

        // LOW-LEVEL

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SET);
            filter.addAction(DEL);
            filter.addAction(NEW);
        }

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // A code that ShareSiteType.fromCode cannot map triggers no hooks.
            switch (action) {
                case SET: {
                    int siteType = extractIntegers(intent)[0];
                    ShareSiteType shareSiteType = ShareSiteType.fromCode(siteType);
                    if (shareSiteType != null) {
                        onAuthSet(shareSiteType);
                        onAuthChanged(shareSiteType);
                    }
                }
                break;

                case DEL: {
                    int siteType = extractIntegers(intent)[0];
                    ShareSiteType shareSiteType = ShareSiteType.fromCode(siteType);
                    if (shareSiteType != null) {
                        onAuthDel(shareSiteType);
                        onAuthChanged(shareSiteType);
                    }
                }
                break;

                case NEW: {
                    int siteType = extractIntegers(intent)[0];
                    ShareSiteType shareSiteType = ShareSiteType.fromCode(siteType);
                    if (shareSiteType != null) {
                        onAuthNew(shareSiteType);
                        onAuthSet(shareSiteType);
                        onAuthChanged(shareSiteType);
                    }
                }
                break;

                default:
                    break;
            }
        }

        // SENDERS

        private static void notifySet(Context context, int siteType) {
            sendLocalBroadcast(context, Listener.createIntegerIntent(SET, siteType));
        }

        private static void notifyNew(Context context, int siteType) {
            sendLocalBroadcast(context, Listener.createIntegerIntent(NEW, siteType));
        }

        private static void notifyDel(Context context, int siteType) {
            sendLocalBroadcast(context, Listener.createIntegerIntent(DEL, siteType));
        }

        // API

        protected void onAuthSet(@NonNull ShareSiteType siteType) {
            // Called for new credentials as well as for updates to existing ones (e.g. a token refresh)
        }

        protected void onAuthNew(@NonNull ShareSiteType siteType) {
            // Always followed by onAuthSet
        }

        protected void onAuthDel(@NonNull ShareSiteType siteType) {
        }

        protected void onAuthChanged(@NonNull ShareSiteType siteType) {
            // Called after every SET, NEW and DEL
        }

    }

}
