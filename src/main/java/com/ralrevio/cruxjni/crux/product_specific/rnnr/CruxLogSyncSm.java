/*
 * Wraps one native log-sync state machine behind a long handle, forwarding each call to a static
 * native method with that handle first. The caller feeds events, stamped with the current time in
 * milliseconds, through handleEvent. It then reads back the state, as a code or as native text,
 * and the sync type. Only an owned wrapper destroys its instance when finalized. The nested
 * classes list the int codes for sync types, states, results and events, and the native side
 * interprets them.
 */
package com.ralrevio.cruxjni.crux.product_specific.rnnr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxLogSyncSm {
    private final long instance;
    private final boolean instance_is_owned;

    /**
     * Hands out the handle while ownership stays here; once an owned wrapper is finalized, the
     * handle must not be used.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxLogSyncSm(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Allow only one owned wrapper per native instance, since the finalize of every owned wrapper
     * calls destroy.
     */
    public static CruxLogSyncSm createWrapperFromOwnedInstance(long instance) {
        return new CruxLogSyncSm(instance, true);
    }

    public static CruxLogSyncSm createWrapperFromBorrowedInstance(long instance) {
        return new CruxLogSyncSm(instance, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public int getState() {
        return get_state(instance);
    }
    /**
     * The text comes directly from the native side with no null fallback, unlike the static
     * toString helpers in Crux247FileSyncSm.
     */
    public String getStateString() {
        return get_state_string(instance);
    }
    /**
     * Returns the native instance's type, expected to be one of the CruxLogSyncType codes.
     */
    public int getType() {
        return get_type(instance);
    }
    public boolean handleEvent(/* @CurTime */ long now_ms, /* @CruxLogSyncSmEventEnum */ int event_id, long event_data) {
        return handle_event(instance, now_ms, event_id, event_data);
    }

    public static class CruxLogSyncType {
        public static final int APP                 = 0; //!< App
        public static final int CRASH               = 1; //!< Crash
        public static final int WORKOUT             = 2; //!< Workout
        public static final int COMPLETE            = 3; //!< Complete

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncTypeEnum {}
    }

    /**
     * States are numbered 0 to 6 in order. COUNT is 7, one past the last state, so a valid state s
     * satisfies 0 <= s < COUNT.
     */
    public static class CruxLogSyncSmState {
        public static final int _01_WAIT_CONNECT = 0;
        public static final int _02_PRE_START_DELAY = 1;
        public static final int _03_RECOVERY = 2;
        public static final int _04_FILE_INFO = 3;
        public static final int _05_PULL_FILES = 4;
        public static final int _06_DELETE_FILES = 5;
        public static final int _07_SYNC_COMPLETE = 6;
        public static final int COUNT = 7;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmStateEnum {}
    }

    public static class CruxLogSyncSmResult {
        public static final int NONE = 0;                      //!< Not started
        public static final int BAD_ARGS = 1;                  //!< Error
        public static final int ALLOC_FAILED = 2;              //!< Error
        public static final int FILE_ERROR = 3;                //!< Error
        public static final int CONNECTION_LOST = 4;           //!< Error
        public static final int FETCH_FILE_INFOS_REQ_FAILED = 5;  //!< Error
        public static final int FETCH_FILE_INFOS_RSP_FAILED = 6;  //!< Error
        public static final int FETCH_FILE_INFOS_RSP_TIMEOUT = 7; //!< Error
        public static final int PULL_FILE_REQ_FAILED = 8;      //!< Error
        public static final int PULL_FILE_FAILED = 9;          //!< Error
        public static final int PULL_FILE_TIMEOUT = 10;        //!< Error
        public static final int DELETE_FILES_REQ_FAILED = 11;     //!< Error
        public static final int DELETE_FILES_FAILED = 12;         //!< Error
        public static final int DELETE_FILES_TIMEOUT = 13;        //!< Error
        public static final int SUCCESS = 14;                     //!< Success
        public static final int RECOVERY_TIMEOUT = 15;            //!< Recovery timeout
        public static final int WORKOUT_STARTED = 16;             //!< Workout started

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmResultEnum {}
    }

    /**
     * Events are grouped by topic, not by value: PULL_FILES_PROGRESS is 10 while the delete events
     * are 8 and 9. Keep every number unchanged when reordering lines.
     */
    public static class CruxLogSyncSmEvent {
        public static final int ON_ENTRY = 0;
        public static final int ON_POLL = 1;
        public static final int ON_CONNECT = 2;
        public static final int ON_CONNECT_LOST = 3;

        public static final int FILE_INFO_OK = 4;
        public static final int FILE_INFO_FAIL = 5;

        public static final int PULL_FILES_OK = 6;
        public static final int PULL_FILES_FAIL = 7;
        public static final int PULL_FILES_PROGRESS = 10;

        public static final int DELETE_FILES_OK = 8;
        public static final int DELETE_FILES_FAIL = 9;

        public static final int START_SYNC = 11;
        public static final int ON_INTERACTION = 12;
        public static final int START_TIME_ALARM = 13;
        public static final int WORKOUT_NOT_ACTIVE = 14;
        public static final int WORKOUT_ACTIVE = 15;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmEventEnum {}
    }

    public native static void destroy(long instance);
    public native static int get_state(long instance);
    public native static String get_state_string(long instance);
    public native static int get_type(long instance);
    /**
     * Any int reaches the native handler; event codes are not range-checked on the Java side.
     */
    public native static boolean handle_event(long instance, /* @CurTime */ long now_ms, /* @CruxLogSyncSmEventEnum */ int event_id, long event_data);
}
