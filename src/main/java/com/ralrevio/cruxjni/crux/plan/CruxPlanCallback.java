/*
 * Wraps a native plan-callback handle whose only operation here is destruction on finalization
 * when owned. It also defines the int event codes a plan reports. The nested event class numbers
 * its events from 0 to 14 and names any code through a static native debug-name lookup that needs
 * no handle.
 */
package com.ralrevio.cruxjni.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPlanCallback {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanCallback(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanCallback createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanCallback(instance, true);
    }

    public static CruxPlanCallback createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanCallback(instance, false);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Event codes run contiguously from WORKOUT_STARTED at 0 to EARLY_POLL_REQUEST at 14. The
     * SOURCE-retention annotation marks int parameters meant to hold these values and exists only
     * in source.
     */
    public static class CruxPlanEventType {
        @Retention (RetentionPolicy.SOURCE)
        public @interface CruxPlanEventTypeEnum {}

        public static final int WORKOUT_STARTED = 0;
        public static final int WORKOUT_COMPLETE = 1;
        public static final int STREAM_STARTED = 2;
        public static final int STREAM_COMPLETE = 3;
        public static final int INTERVAL_STARTED = 4;
        public static final int INTERVAL_COMPLETE = 5;
        public static final int INTERVAL_RESTARTED = 6;
        public static final int SUB_INTERVAL_STARTED = 7;
        public static final int SUB_INTERVAL_COMPLETE = 8;
        public static final int SUB_INTERVAL_RESTARTED = 9;
        public static final int AUTO_LAP = 10;
        public static final int INTERVAL_IMMINENT = 11;
        public static final int SELECTED_PLAN_CHANGED = 12;
        public static final int PLAN_INFO = 13;
        public static final int EARLY_POLL_REQUEST = 14;

        /** Returns an englishName describing the given value. */
        public static String toString(int v) {
            // A null debug name from the native side is replaced by the literal "NULL", so this
            // method never returns null.
            String str = plan_event_type_get_debug_name(v);
            return str == null ? "NULL" : str;
        }
    }

    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native void destroy(long instance);

    public static native String plan_event_type_get_debug_name(int value);

}
