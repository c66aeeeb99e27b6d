/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by Maven
 * Central): a cloud service, so this keeps the in-app defaults and has no server. Values are the
 * defaults the app sets (or the static "" for unknown keys); a fetch fails, as it does when the
 * service cannot be reached, so nothing beyond the defaults is ever activated.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        // This stub needs no FirebaseApp, while Firebase's getInstance throws
        // IllegalStateException when the default FirebaseApp is not initialized.
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** The default set for the key, or the static value "" when it has none. */
    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = mDefaults.get(key);
        if (value == null) {
            return new FirebaseRemoteConfigValue("");
        }
        return new FirebaseRemoteConfigValue(value);
    }

    /** Replaces the defaults; each value is kept as its string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (this) {
            mDefaults.clear();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                Object value = entry.getValue();
                mDefaults.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            mSettings = settings;
        }
        return Tasks.forResult(null);
    }

    /** There is no Remote Config server here, so the fetch fails. */
    public Task<Void> fetch() {
        // This stub fails with IllegalStateException, while Firebase fails a fetch with a
        // FirebaseRemoteConfigException subclass.
        return Tasks.forException(new IllegalStateException("Remote Config service not available"));
    }

    /** Nothing is ever fetched, so activating changes no value and gives false. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
