/*
 * Wraps one native 247 file-sync state machine, held as a long handle, and forwards each call to a
 * static native method with that handle as the first argument. Callers drive it by feeding events
 * through handleEvent, then read back its state, result and local synced-files value. The nested
 * classes hold the int codes for results, states and events. Nothing on the Java side checks these
 * codes, so they must match the native side. The trailing static natives work on separate
 * file-sync entry handles rather than on this instance.
 */
package com.ralrevio.cruxjni.crux.product_specific.rnnr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class Crux247FileSyncSm {
    /**
     * Native handle passed to every call; fixed at construction.
     */
    private final long instance;
    /**
     * True when this wrapper must release the native instance in finalize; false when ownership
     * stays elsewhere.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership. If this wrapper is owned, finalize
     * destroys the instance, so keep the wrapper reachable while the handle is in use.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private Crux247FileSyncSm(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The release of this handle becomes this wrapper's job. Give any native instance at most one
     * owned wrapper, or destroy runs on it once per wrapper.
     */
    public static Crux247FileSyncSm createWrapperFromOwnedInstance(long instance) {
        return new Crux247FileSyncSm(instance, true);
    }

    public static Crux247FileSyncSm createWrapperFromBorrowedInstance(long instance) {
        return new Crux247FileSyncSm(instance, false);
    }

    /**
     * Runs when the collector reclaims the wrapper, so the release time is not predictable; only
     * owned wrappers call destroy.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public long getLocalSyncedFiles() {
        return get_local_synced_files(instance);
    }
    public int getResult() {
        return get_result(instance);
    }
    public int getState() {
        return get_state(instance);
    }
    /**
     * Passes the caller's current time in milliseconds, one Crux247FileSyncSmEvent code and
     * event-specific data; the boolean comes straight from the native handler.
     */
    public boolean handleEvent(/* @CurTime */ long now_ms, /* @Crux247FileSyncSmEventEnum */ int event_id, long event_data) {
        return handle_event(instance, now_ms, event_id, event_data);
    }

    /**
     * ERROR and NORMAL tags separate failure ends from normal ends. Values do not follow
     * declaration order (NO_FILES is 15, SUCCESS is 14), so compare against the constants, not
     * their positions.
     */
    public static class Crux247FileSyncSmResult {
        public static final int NONE = 0;
        public static final int BAD_ARGS = 1;                           //!< ERROR
        public static final int ALLOC_FAILED = 2;                       //!< ERROR
        public static final int FILE_ERROR = 3;                         //!< ERROR
        public static final int CONNECTION_LOST = 4;                    //!< ERROR
        public static final int FETCH_FILE_INFOS_REQ_FAILED = 5;        //!< ERROR
        public static final int FETCH_FILE_INFOS_RSP_FAILED = 6;        //!< ERROR
        public static final int FETCH_FILE_INFOS_RSP_TIMEOUT = 7;       //!< ERROR
        public static final int PULL_FILE_REQ_FAILED = 8;               //!< ERROR
        public static final int PULL_FILE_FAILED = 9;                   //!< ERROR
        public static final int PULL_FILE_TIMEOUT = 10;                 //!< ERROR
        public static final int NO_FILES = 15;                          //!< NORMAL
        public static final int SUCCESS = 14;                           //!< NORMAL
        public static final int WORKOUT_STARTED = 16;                   //!< NORMAL

        /**
         * Marker kept only in source, so it documents which ints are meant but enforces nothing at
         * compile time or run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmResultEnum {}
        /**
         * Asks native code for the text of a result code; a null reply becomes "NULL", so this
         * never returns null.
         */
        public static String toString(@Crux247FileSyncSmResultEnum int result) {
            String s = result_to_string(result);
            return s == null ? "NULL" : s;
        }
    }

    public static class Crux247FileSyncSmState {
        public static final int _01_WAIT_CONNECT   = 0;
        public static final int _02_PRE_START_DELAY = 1;
        public static final int _03_WAIT_FILE_INFOS_RSP = 2;
        public static final int _04_PULL_FILE = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmStateEnum {}
        public static String toString(@Crux247FileSyncSmStateEnum int state) {
            String s = state_to_string(state);
            return s == null ? "NULL" : s;
        }
    }

    public static class Crux247FileSyncSmEvent {
        public static final int STATE_ENTRY         = 0;
        public static final int POLL                = 1;    //!< poll
        public static final int CONNECTED           = 2;    //!< On connection
        public static final int CONNECTION_LOST     = 3;    //!< Connection lost

        public static final int FILE_INFOS_RSP_OK   = 4;
        public static final int FILE_INFOS_RSP_FAIL = 5;

        public static final int PULL_FILE_OK        = 6;
        public static final int PULL_FILE_FAIL      = 7;
        public static final int PULL_FILE_PROGRESS  = 8;

        public static final int START_SYNC          = 9;    //!< Start Sync
        public static final int WORKOUT_NOT_LIVE    = 10;   //!< Workout not live
        public static final int WORKOUT_LIVE        = 11;   //!< Workout is/went live

        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmEventEnum {}
    }

    public native static void destroy(long instance);

    public native static long get_local_synced_files(long instance);
    public native static int get_result(long instance);
    public native static int get_state(long instance);
    public native static boolean handle_event(long instance, /* @CurTime */ long now_ms, /* @Crux247FileSyncSmEventEnum */ int event_id, long event_data);
    
    public native static String result_to_string(/* @Crux247FileSyncSmResultEnum */ int result);
    public native static String state_to_string(/* @Crux247FileSyncSmStateEnum */ int state);

    /**
     * These static entry functions need no state machine instance and return their own long
     * handles, which this class's finalize does not release.
     */
    public native static long crux_247_file_sync_entry_create_finding_size(String dir_path, String full_path);
    public native static long crux_247_file_sync_entry_create(String path, long bytes);
    public native static long crux_247_file_sync_entry_create_with_components(String dir_path, String base_name, long bytes);
    public native static long crux_247_file_sync_entry_get_file_size(long handle);
    public native static String crux_247_file_sync_entry_get_file_name(long handle);
    public native static String crux_247_file_sync_entry_get_base_file_name(long handle);
    public native static void crux_247_file_sync_entry_set_file_size(long handle, long file_size);
}
