/*
 * Wraps a native firmware-checker handle held as a long and forwards every public call to a static
 * native method, with that handle as the first argument. A wrapper either owns the handle or
 * borrows it. An owned handle is destroyed when the garbage collector finalizes the wrapper; a
 * borrowed one is never freed here. Owned wrappers come from createWrapper, which allocates
 * through create, or from createWrapperFromOwnedInstance, and borrowed ones come from
 * createWrapperFromBorrowedInstance. The int and long results are returned unchanged, and the int
 * state values are named in the nested constants class.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Java wrapper around a native firmware checker instance
@SuppressWarnings("JniMissingFunction")
public class CruxSensorFirmwareChecker {
    private final long instance;
    /**
     * Decides whether finalize calls destroy; it is set once at construction and never changed, so
     * a handle wrapped as owned by two wrappers would be destroyed by each of them.
     */
    private final boolean instance_is_owned;


    /**
     * Hands out the raw handle without passing ownership: if this wrapper owns it, the handle
     * stays usable only while this wrapper is reachable, since finalization destroys it.
     */
    public long getBorrowedInstance() {
        return instance;
    }


    private CruxSensorFirmwareChecker(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }


    public static CruxSensorFirmwareChecker createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorFirmwareChecker(instance, true);
    }

    public static CruxSensorFirmwareChecker createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorFirmwareChecker(instance, false);
    }


    /**
     * Allocates a new native instance, passing debug unchanged to create, and wraps the result as
     * owned.
     */
    public static CruxSensorFirmwareChecker createWrapper(int debug) {
        long instance = create(debug);
        return new CruxSensorFirmwareChecker(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are skipped here, so their native memory has to be released by whoever
        // owns them.
        if (this.instance_is_owned) {
            destroy(instance);
        }
    }

    public int checkFirmwareUsingGetDeviceInfoRsp(String product_string, long good_fw_versions) {
        return check_firmware_using_get_device_info_rsp(instance, product_string, good_fw_versions);
    }

    public int checkFirmwareUsingHardwareVersion(String product_string, long hardware_version) {
        return check_firmware_using_hardware_version(instance, product_string, hardware_version);
    }

    public int checkFirmwareUsingProductInfoRsp(long product_info_rsp) {
        return check_firmware_using_product_info_rsp(instance, product_info_rsp);
    }

    public int checkFirmwareUsingProductType(String product_type) {
        return check_firmware_using_product_type(instance, product_type);
    }

    public long getAvailableVersion(int i) {
        return get_available_version(instance, i);
    }

    public long getAvailableVersions() {
        return get_available_versions(instance);
    }

    public int getAvailableVersionsCount() {
        return get_available_versions_count(instance);
    }

    public long getFirmwareVersion(String product_type_str) {
        return get_firmware_version(instance, product_type_str);
    }

    public long getRecommendedVersion() {
        return get_recommended_version(instance);
    }

    /**
     * Returns a raw int; the named values in CruxSensorFirmwareCheckerState run from 1 to 5, so 0
     * or any other value matches none of them.
     */
    public int getState() {
        return get_state(instance);
    }

    public String getUrl() {
        return get_url(instance);
    }

    public int handleDownloadComplete(String file_path, String password) {
        return handle_download_complete(instance, file_path, password);
    }

    public int handleDownloadFailed() {
        return handle_download_failed(instance);
    }


    public static class CruxSensorFirmwareCheckerState {
        public static final int CHECKING = 1;
        public static final int UP_TO_DATE = 2;
        public static final int UPGRADE_REQUIRED = 3;
        public static final int CHECK_FAILED = 4;
        public static final int UNABLE_TO_START_CHECK = 5;

        /**
         * Source retention means the annotation is dropped at compile time and cannot be seen by
         * reflection at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorFirmwareCheckerStateEnum {
        }
    }

    public static native long create(int processorJustForInfoType);
    public static native void destroy(long what);
    public static native int check_firmware_using_get_device_info_rsp(long instance, String product_string, long good_fw_versions);
    public static native int check_firmware_using_hardware_version(long instance, String product_string, long hardware_version);
    public static native int check_firmware_using_product_info_rsp(long instance, long product_info_rsp);
    public static native int check_firmware_using_product_type(long instance, String product_type);
    public static native long get_available_version(long instance, int i);
    public static native long get_available_versions(long instance);
    public static native int get_available_versions_count(long instance);
    public static native long get_firmware_version(long instance, String product_type_str);
    public static native long get_recommended_version(long instance);
    public static native int get_state(long instance);
    public static native String get_url(long instance);
    public static native int handle_download_complete(long instance, String file_path, String password);
    public static native int handle_download_failed(long instance);
}
