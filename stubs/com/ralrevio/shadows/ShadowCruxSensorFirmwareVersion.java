package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the absent native crux engine's firmware releases (the native methods of
 * {@link CruxSensorFirmwareVersion} that the firmware check uses): a handle is a release read from
 * one entry of a firmware listing, kept here and read back field by field.
 * <p>
 * A listing entry is a JSON object: {@code name} (the product it is for), {@code version},
 * {@code url} (its file), and optionally {@code comment}, {@code code}, {@code password},
 * {@code current} and {@code beta}.
 */
@Implements(CruxSensorFirmwareVersion.class)
public class ShadowCruxSensorFirmwareVersion {

    private static final class Release {
        String name;
        String version;
        String comment;
        String url;
        long code;
        String password;
        boolean current;
        boolean beta;
    }

    private static final Map<Long, Release> RELEASES = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /**
     * @return the release's handle, 0 if the entry is not a release
     */
    @Implementation
    protected static long parse_from_json(String json_str) {
        final Release release = new Release();
        try {
            final JSONObject entry = new JSONObject(json_str);
            release.name = entry.getString("name");
            release.version = entry.getString("version");
            release.url = entry.getString("url");
            release.comment = entry.optString("comment", null);
            release.code = entry.optLong("code");
            release.password = entry.optString("password", null);
            release.current = entry.optBoolean("current");
            release.beta = entry.optBoolean("beta");
        } catch (JSONException e) {
            return 0;
        }
        final long handle = NEXT_HANDLE.getAndIncrement();
        RELEASES.put(handle, release);
        return handle;
    }

    /**
     * Frees a release the firmware checker read (the checker owns its releases).
     */
    static void release(long version) {
        RELEASES.remove(version);
    }

    @Implementation
    protected static boolean matches(long version, String sensor_name) {
        return RELEASES.get(version).name.equals(sensor_name);
    }

    @Implementation
    protected static String get_name(long version) {
        return RELEASES.get(version).name;
    }

    @Implementation
    protected static String get_version_name(long version) {
        return RELEASES.get(version).version;
    }

    @Implementation
    protected static String get_comment(long version) {
        return RELEASES.get(version).comment;
    }

    @Implementation
    protected static String clone_download_url(long version) {
        return RELEASES.get(version).url;
    }

    @Implementation
    protected static long get_version_code(long version) {
        return RELEASES.get(version).code;
    }

    @Implementation
    protected static String get_password(long version) {
        return RELEASES.get(version).password;
    }

    @Implementation
    protected static boolean is_current_version(long version) {
        return RELEASES.get(version).current;
    }

    @Implementation
    protected static boolean is_beta_version(long version) {
        return RELEASES.get(version).beta;
    }
}
