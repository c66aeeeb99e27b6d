/*
 * Wraps a native sync-status record, known only by the long handle in instance, and forwards each
 * getter, setter, encode and decode call to a static native function that takes that handle first.
 * Wrappers come from three factories. createWrapper allocates a fresh record, while the two
 * createWrapperFrom factories adopt an existing handle as owned or borrowed. The owned flag
 * decides whether finalize releases the record through destroy. The nested constant classes name
 * the int codes for sync results and states, and their toString methods turn any int into a label.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltSyncStatus {
    // ================= MEMBERS =================
    private final long instance;
    /**
     * True when finalize must destroy the native record; false when another holder keeps it alive
     * and frees it.
     */
    private final boolean instance_is_owned;
    /**
     * Returns the raw handle without handing over ownership. For an owned wrapper the record is
     * destroyed once this wrapper is finalized, so the handle is usable only while the wrapper
     * stays reachable.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    // ================= CREATION =================
    private CruxBoltSyncStatus(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Adopts a handle that this wrapper will destroy in finalize, so the caller must not destroy
     * it itself or adopt it as owned in a second wrapper.
     */
    public static CruxBoltSyncStatus createWrapperFromOwnedInstance(long instance) {
        return new CruxBoltSyncStatus(instance, true);
    }

    /**
     * Wraps a handle that is never destroyed here, so the native record must outlive every use of
     * this wrapper.
     */
    public static CruxBoltSyncStatus createWrapperFromBorrowedInstance(long instance) {
        return new CruxBoltSyncStatus(instance, false);
    }

    /**
     * Allocates a new native record and owns it, so it is released when this wrapper is finalized.
     */
    public static CruxBoltSyncStatus createWrapper() {
        long instance = CruxBoltSyncStatus.create();
        return new CruxBoltSyncStatus(instance, true);
    }

    // ================= DESTRUCTION =================
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed handles are left alone because their owner frees them.
        if (instance_is_owned) {
            CruxBoltSyncStatus.destroy(instance);
        }
    }

    /*! Decode the given packet data. */
    public boolean decode(long boltPacket) {
        // Fills this record from the packet whose native handle is passed in and returns the
        // native success flag unchanged.
        return CruxBoltSyncStatus.decode(instance, boltPacket);
    }

    /**
     * Writes this record into the packet behind the given handle; the boolean comes straight from
     * the native encoder.
     */
    public boolean encode(long boltPacket) {
        return CruxBoltSyncStatus.encode(instance, boltPacket);
    }

    // ================= METHODS =================
    public int getAuthenticatedProviderCount() {
        return CruxBoltSyncStatus.get_authenticated_provider_count(instance);
    }

    /**
     * The int can be turned into a label with CruxBoltSyncState.toString.
     */
    public int getBtleSyncState() {
        return CruxBoltSyncStatus.get_btle_sync_state(instance);
    }

    /**
     * Forwards the flag unchanged as the boolean argument of get_encode_len and returns the native
     * length as given.
     */
    public int getEncodeLen(boolean startSyncResults) {
        return CruxBoltSyncStatus.get_encode_len(instance, startSyncResults);
    }

    public int getHttpSyncState() {
        return CruxBoltSyncStatus.get_http_sync_state(instance);
    }

    /**
     * Seconds come back as a long, and setLastBtleSyncAbsTimeSec takes the same long form.
     */
    public long getLastBtleSyncAbsTimeSec() {
        return CruxBoltSyncStatus.get_last_btle_sync_abs_time_sec(instance);
    }

    /**
     * The int can be turned into a label with CruxBoltSyncResult.toString.
     */
    public int getLastBtleSyncResult() {
        return CruxBoltSyncStatus.get_last_btle_sync_result(instance);
    }

    public long getLastHttpSyncAbsTimeSec() {
        return CruxBoltSyncStatus.get_last_http_sync_abs_time_sec(instance);
    }

    public int getLastHttpSyncResult() {
        return CruxBoltSyncStatus.get_last_http_sync_result(instance);
    }

    public void setAuthenticatedProviderCount(int count) {
        CruxBoltSyncStatus.set_authenticated_provider_count(instance, count);
    }

    public void setBtleSyncState(int value) {
        CruxBoltSyncStatus.set_btle_sync_state(instance, value);
    }

    public void setHttpSyncState(int value) {
        CruxBoltSyncStatus.set_http_sync_state(instance, value);
    }

    public void setLastBtleSyncAbsTimeSec(long btle_sync_abs_time_sec) {
        CruxBoltSyncStatus.set_last_btle_sync_abs_time_sec(instance, btle_sync_abs_time_sec);
    }

    public void setLastBtleSyncResult(int value) {
        CruxBoltSyncStatus.set_last_btle_sync_result(instance, value);
    }

    public void setLastHttpSyncAbsTimeSec(long http_sync_abs_time_sec) {
        CruxBoltSyncStatus.set_last_http_sync_abs_time_sec(instance, http_sync_abs_time_sec);
    }

    public void setLastHttpSyncResult(int value) {
        CruxBoltSyncStatus.set_last_http_sync_result(instance, value);
    }

    // ================= PACKED CLASSES =================
    public static class CruxBoltSyncResult {
        public final static int UNKNOWN = 0;
        public final static int SUCCESS = 1;
        public final static int FAILED = 2;
        public final static int FAILED_DOZE_MODE = 3;

        /**
         * SOURCE retention drops the annotation at compile time, so it can only mark ints in
         * source and nothing of it reaches the class file.
         */
        @Retention(RetentionPolicy.SOURCE) public @interface CruxBoltSyncResultEnum {}

        /**
         * Maps the four known codes to their names and any other value to UNKNOWN_ plus the
         * number. For example, 3 gives FAILED_DOZE_MODE and 7 gives UNKNOWN_7, while 0 gives plain
         * UNKNOWN.
         */
        public static String toString(int syncResult) {
            switch (syncResult) {
                case UNKNOWN: return "UNKNOWN";
                case SUCCESS: return "SUCCESS";
                case FAILED: return "FAILED";
                case FAILED_DOZE_MODE: return "FAILED_DOZE_MODE";
                default: return "UNKNOWN_" + syncResult;
            }
        }
    }

    public static class CruxBoltSyncState {
        public final static int UNKNOWN = 0;
        public final static int NEVER_SYNCED = 1;
        public final static int IN_PROGRESS = 2;
        public final static int SYNCED = 3;

        @Retention(RetentionPolicy.SOURCE) public @interface CruxBoltSyncStateEnum {}

        /**
         * Uses the same scheme for states: 2 gives IN_PROGRESS, while -1 falls to the default and
         * gives UNKNOWN_-1.
         */
        public static String toString(int syncState) {
            switch (syncState) {
                case UNKNOWN: return "UNKNOWN";
                case NEVER_SYNCED: return "NEVER_SYNCED";
                case IN_PROGRESS: return "IN_PROGRESS";
                case SYNCED: return "SYNCED";
                default: return "UNKNOWN_" + syncState;
            }
        }
    }

    // ================= JNI =================
    public static native long create();

    /**
     * Frees a native record; the wrapper calls it only from finalize and only for owned handles.
     */
    public static native void destroy(long instance);

    public static native int get_authenticated_provider_count(long instance);

    public static native int get_btle_sync_state(long instance);

    public static native int get_encode_len(long instance, boolean debug);

    public static native int get_http_sync_state(long instance);

    public static native long get_last_btle_sync_abs_time_sec(long instance);

    public static native int get_last_btle_sync_result(long instance);

    public static native long get_last_http_sync_abs_time_sec(long instance);

    public static native int get_last_http_sync_result(long instance);

    public static native boolean decode(long instance, long boltPacket);

    public static native boolean encode(long instance, long boltPacket);

    public static native void set_authenticated_provider_count(long instance, int value);

    public static native void set_btle_sync_state(long instance, int value);

    public static native void set_http_sync_state(long instance, int value);

    public static native void set_last_btle_sync_abs_time_sec(long instance, long value);

    public static native void set_last_btle_sync_result(long instance, int value);

    public static native void set_last_http_sync_abs_time_sec(long instance, long value);

    public static native void set_last_http_sync_result(long instance, int value);
}
