/*
 * Wraps a native firmware-version handle with the same lifetime rule as the checker wrapper: an
 * owned handle is destroyed on finalization and a borrowed one is left alone. createWrapper hands
 * its nine arguments to create in the same order and owns the result. Each getter forwards the
 * handle to a static native method and returns its value unchanged. parse_from_json has no
 * instance counterpart and is called statically with a JSON string.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

// Java wrapper around a native firmware version instance
@SuppressWarnings("JniMissingFunction")
public class CruxSensorFirmwareVersion {
    private final long instance;
    private final boolean instance_is_owned;


    public long getBorrowedInstance() {
        return instance;
    }


    private CruxSensorFirmwareVersion(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }


    public static CruxSensorFirmwareVersion createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorFirmwareVersion(instance, true);
    }

    public static CruxSensorFirmwareVersion createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorFirmwareVersion(instance, false);
    }

    public static CruxSensorFirmwareVersion createWrapper(String name, String version_string, String comment, String download_url, long version_code, String password, boolean current, boolean beta, String download_file) {
        long instance = create(name, version_string, comment, download_url, version_code, password, current, beta, download_file);
        return new CruxSensorFirmwareVersion(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Named with a trailing underscore because a no-argument clone() here would override
     * Object.clone() with an incompatible long return type; it returns the raw long from the
     * static clone, which is not wrapped.
     */
    public long clone_() {
        return clone(instance);
    }

    public String cloneDownloadFilePath(String ext) {
        return clone_download_file_path(instance, ext);
    }

    public String cloneDownloadUrl() {
        return clone_download_url(instance);
    }

    public String getComment() {
        return get_comment(instance);
    }

    public String getName() {
        return get_name(instance);
    }

    public String getPassword() {
        return get_password(instance);
    }

    public long getVersionCode() {
        return get_version_code(instance);
    }

    public String getVersionName() {
        return get_version_name(instance);
    }

    public boolean isBetaVersion() {
        return is_beta_version(instance);
    }

    public boolean isCurrentVersion() {
        return is_current_version(instance);
    }

    /**
     * The two-argument call below resolves to the static native overload, not back to this method,
     * since its arguments are a long and a String.
     */
    public boolean matches(String sensor_name) {
        return matches(instance, sensor_name);
    }


    public static native long create(String name, String version_string, String comment, String download_url, long version_code, String password, boolean current, boolean beta, String download_file);
    public static native void destroy(long what);
    public static native long clone(long version);
    public static native String clone_download_file_path(long instance, String ext);
    public static native String clone_download_url(long version);
    public static native String get_comment(long version);
    public static native String get_name(long version);
    public static native String get_password(long version);
    public static native long get_version_code(long version);
    public static native String get_version_name(long version);
    public static native boolean is_beta_version(long version);
    public static native boolean is_current_version(long version);
    public static native boolean matches(long version, String sensor_name);
    /**
     * Takes no handle, so it can be called without any wrapper; the returned long is not wrapped
     * or tracked for destruction here.
     */
    public static native long parse_from_json(String json_str);
}
