/*
 * Groups derived data event codes into nested holders: one for the event kind, and one each for
 * swim pool, PMS_AT and run track sub-events. Every group numbers from 0, so a code has meaning
 * only together with its group. For example, 0 is MOTION_STATE_CHANGED in the kind group but
 * LENGTH_END among swim pool events. The marker annotations are source-retained, so nothing checks
 * the values at run time.
 */
package com.ralrevio.cruxjni.crux.derived_data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class CruxDerivedDataEventType_ {
    @SuppressWarnings("unused")
    public static class CruxDerivedDataEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataEventTypeEnum {}
        public static final int MOTION_STATE_CHANGED = 0;
        public static final int SWIM_POOL = 1;
        public static final int PMS_AT = 2;
        public static final int RUN_TRACK = 3;
    }
    @SuppressWarnings("unused")
    public static class CruxDerivedDataSwimPoolEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataSwimPoolEventTypeEnum {}
        public static final int LENGTH_END = 0;
        public static final int LENGTH_MERGE = 1;
        public static final int LENGTH_STATE_CHANGE = 2;
        public static final int SWIM_STROKE_TYPE = 3;
    }
    @SuppressWarnings("unused")
    public static class CruxDerivedDataPmsAtEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataPmsAtEventTypeEnum {}
        public static final int TRANSITION = 0;
    }
    @SuppressWarnings("unused")
    public static class CruxDerivedDataRunTrackEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataRunTrackEventTypeEnum {}
        /**
         * Run track sub-events use codes 0 to 4, the widest range of the four groups.
         */
        public static final int LAP_END = 0;
        public static final int ON_TRACK_CHANGE = 1;
        public static final int TRACK_CALIBRATION_SAVED = 2;
        public static final int NEAREST_TRACK_CALIBRATION_FOUND = 3;
        public static final int WORKOUT_END = 4;
    }
}
