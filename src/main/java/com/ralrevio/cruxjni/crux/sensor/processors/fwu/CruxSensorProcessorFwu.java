/*
 * Wraps a native firmware-upgrade processor handle with the same owned-or-borrowed lifetime rule
 * as the other wrappers: finalize destroys the handle only when the wrapper owns it. Calls flow
 * one way, with each public method passing the handle plus its arguments to a static native
 * method. The handle methods carry results into the native side and return nothing. The start and
 * get methods return raw int, long or boolean values. The event type codes 0 to 8 are kept as int
 * constants in a nested class.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Java wrapper around a native firmware upgrade processor instance
@SuppressWarnings("JniMissingFunction")
public class CruxSensorProcessorFwu {
    private final long instance;
    private final boolean instance_is_owned;


    public long getBorrowedInstance() {
        return instance;
    }


    private CruxSensorProcessorFwu(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }


    public static CruxSensorProcessorFwu createWrapperFromOwnedInstance(long instance) {
        return new CruxSensorProcessorFwu(instance, true);
    }

    public static CruxSensorProcessorFwu createWrapperFromBorrowedInstance(long instance) {
        return new CruxSensorProcessorFwu(instance, false);
    }


    /**
     * The first argument goes to create's sensor_manager parameter; flags and who are forwarded
     * unchanged, and the new handle is owned.
     */
    public static CruxSensorProcessorFwu createWrapper(long args, int flags, long who) {
        long instance = create(args, flags, who);
        return new CruxSensorProcessorFwu(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only owned handles are destroyed; a borrowed processor has to be released by its owner.
        if (this.instance_is_owned) {
            destroy(instance);
        }
    }

    public void cancelUpgrade() {
        cancel_upgrade(instance);
    }

    public int getDownloadProgress() {
        return get_download_progress(instance);
    }

    /**
     * Returns the raw long from native code without wrapping it, so no ownership or finalization
     * is attached here.
     */
    public long getFirmwareChecker() {
        return get_firmware_checker(instance);
    }

    public int getTransferProgress() {
        return get_transfer_progress(instance);
    }

    public void handleFetchFirmwareComplete(String path) {
        handle_fetch_firmware_complete(instance, path);
    }

    public void handleFetchFirmwareFailed() {
        handle_fetch_firmware_failed(instance);
    }

    /**
     * progress is passed through as given; no range is checked on the Java side.
     */
    public void handleFetchFirmwareProgressChanged(int progress) {
        handle_fetch_firmware_progress_changed(instance, progress);
    }

    public void handleFetchVersionsComplete(String response) {
        handle_fetch_versions_complete(instance, response);
    }

    public void handleFetchVersionsFailed() {
        handle_fetch_versions_failed(instance);
    }

    public boolean isUpgradeInProgress() {
        return is_upgrade_in_progress(instance);
    }

    /**
     * timestamp_ms is forwarded unchanged; the two-argument call resolves to the static native
     * poll overload, not to this method.
     */
    public boolean poll(long timestamp_ms) {
        return poll(instance, timestamp_ms);
    }

    public int startCheck() {
        return start_check(instance);
    }

    /**
     * oem_args and firmware_version are raw longs handed to native code untouched; the Java side
     * does not check them against any wrapper.
     */
    public int startUpgrade(long oem_args, long firmware_version, String path) {
        return start_upgrade(instance, oem_args, firmware_version, path);
    }

    public int startUpgradeFromUrl(long oem_args, String url, String file_path) {
        return start_upgrade_from_url(instance, oem_args, url, file_path);
    }


    /**
     * Codes start at 0 and run consecutively up to 8, unlike the checker states, which start at 1.
     */
    public static class CruxSensorFwuEventType {
        public static final int FETCH_VERSIONS_REQUEST = 0;
        public static final int FIRMWARE_UP_TO_DATE = 1;
        public static final int FIRMWARE_UPGRADE_REQUIRED = 2;
        public static final int FETCH_FIRMWARE_REQUEST = 3;
        public static final int FETCH_FIRMWARE_PROGRESS_CHANGED = 4;
        public static final int TRANSFER_FIRMWARE_PROGRESS_CHANGED = 5;
        public static final int CHARACTERISTICS_CHANGE_IMMINENT = 6;
        public static final int UPGRADE_COMPLETE = 7;
        public static final int START_FAST_TRANSFER_POLLING = 8;

        /**
         * Kept only in source, so it is absent from class files and invisible to reflection.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorFwuEventTypeEnum {
        }
    }
    public native static void cancel_upgrade(long processor);
    public native static long create(long sensor_manager, int flags, long who);
    public native static void destroy(long what);
    public native static int get_download_progress(long processor);
    public native static long get_firmware_checker(long processor);
    public native static int get_transfer_progress(long processor);
    public native static void handle_fetch_firmware_complete(long processor, String path);
    public native static void handle_fetch_firmware_failed(long processor);
    public native static void handle_fetch_firmware_progress_changed(long processor, int progress);
    public native static void handle_fetch_versions_complete(long processor, String response);
    public native static void handle_fetch_versions_failed(long processor);
    public native static boolean is_upgrade_in_progress(long processor);
    public native static boolean poll(long processor, long timestamp_ms);
    public native static int start_check(long processor);
    public native static int start_upgrade(long processor, long oem_args, long firmware_version, String path);
    public native static int start_upgrade_from_url(long processor, long oem_args, String url, String file_path);
}
