/*
 * Groups the integer codes for workout events and their sub-kinds (session, recovery, state
 * change, stop reason, work/rest) as constants in nested holder classes, and declares native
 * functions that read fields from a native event handle or return debug names. Every code is a
 * plain int; the source-only annotations let tools flag ints meant to hold one set, but nothing
 * checks them at run time. Two toString helpers ask native code for a name and turn a null answer
 * into the text "NULL", while the state event helper maps its codes locally with a switch.
 */
package com.ralrevio.cruxjni.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutEventType_ {
    /**
     * May return null for a code it does not name; CruxWorkoutEventType.toString covers that case.
     */
    public static native String crux_workout_event_get_debug_name(int eventType); 
    /**
     * These four take the event as a raw long handle to native memory; the Java side passes it on
     * unchecked, so the handle's validity and kind are the caller's concern.
     */
    public static native int crux_workout_start_event_get_workout_type(long event);
    public static native int crux_workout_state_event_get_workout_state(long event);
    public static native int crux_workout_state_event_get_previous_workout_state(long event);
    public static native int crux_workout_state_event_get_workout_state_event_type(long event);
    public static native String crux_workout_event_get_debug_name_work_rest_type(int workRestEventType); 
    
    /**
     * Each event kind is compared by its number, so a new code must not reuse a value already
     * taken here, including the local codes from 0xB up.
     */
    public static class CruxWorkoutEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutEventTypeEnum{}

        // Shared - dont change
        public static final int STATE_CHANGED  = 0x0;
        public static final int STARTED        = 0x1;
        public static final int STOPPED        = 0x2;
        public static final int SESSION        = 0x3;
        public static final int LAP            = 0x4;
        public static final int LENGTH         = 0x5;
        public static final int DELETE_REQUEST = 0x9;
        public static final int PERIODS_EDITED = 0xA;
        
        
        /**
         * Additional local codes.
         */
        public static final int FIT_FLUSHED       = 0xB;
        public static final int RECOVERY_STARTED  = 0xC;
        public static final int RECOVERY_ENDED    = 0xD;
        public static final int WORK_REST         = 0xE;
        public static final int STOPPING          = 0xF;
        
        public static final int SESSION_ENDING    = 0x10;
        public static final int SESSION_SPLITTING = 0x11;
        
        /**
         * toString(STARTED) hands 1 to the native lookup; if that yields null the result is the
         * literal "NULL", so callers can log it without a null check.
         */
        public static String toString(int eventType) {
            final String debugName = crux_workout_event_get_debug_name(eventType);
            return (debugName != null) ? debugName : "NULL";
        }
    }
    
    /**
     * NEW is 0 and SPLIT is 1, separate from the top-level event codes.
     */
    public static class CruxWorkoutSessionEventType {
      @Retention(RetentionPolicy.SOURCE)
      public @interface CruxWorkoutSessionEventTypeEnum{}
      
      // Shared - dont change
      public static final int NEW    = 0;
      public static final int SPLIT  = 1;
      
    }
    
    /**
     * Recovery codes: FOREGROUND is 0 and BACKGROUND is 1.
     */
    public static class CruxWorkoutRecoveryType {
      @Retention(RetentionPolicy.SOURCE)
      public @interface CruxWorkoutRecoveryTypeEnum{}
      
      // Shared - dont change
      public static final int FOREGROUND    = 0;
      public static final int BACKGROUND    = 1;
      
    }

    /**
     * STARTED is 0 and STOPPED is 5 here, while CruxWorkoutEventType uses 1 and 2 for the same
     * names, so always qualify these constants with their nested class.
     */
    public static class CruxWorkoutStateEventType {
      @Retention(RetentionPolicy.SOURCE)
      public @interface CruxWorkoutStateEventTypeEnum{}
      
      // Shared - dont change
      public static final int STARTED       = 0;
      public static final int USER_PAUSED   = 1;
      public static final int AUTO_PAUSED   = 2;
      public static final int USER_RESUMED  = 3;
      public static final int AUTO_RESUMED  = 4;
      public static final int STOPPED       = 5;
      public static final int IMMINENT      = 6;
      public static final int NOT_IMMINENT  = 7;

      /**
       * Resolved in Java with no native call: toString(2) gives "AUTO_PAUSED", and an unlisted
       * code such as 9 gives "UNKNOWN_9" instead of failing.
       */
      public static String toString(int eventType) {
        switch (eventType) {
          case STARTED:      return "STARTED";
          case USER_PAUSED:  return "USER_PAUSED";
          case AUTO_PAUSED:  return "AUTO_PAUSED";
          case USER_RESUMED: return "USER_RESUMED";
          case AUTO_RESUMED: return "AUTO_RESUMED";
          case STOPPED:      return "STOPPED";
          case IMMINENT:     return "IMMINENT";
          case NOT_IMMINENT: return "NOT_IMMINENT";
          default:           return "UNKNOWN_" + eventType;
        }
      }

    }
    
    /**
     * Stop reasons: USER is 0, CRITICAL_BATTERY is 1 and OTHER is 2.
     */
    public static class CruxWorkoutStopReason {
      @Retention(RetentionPolicy.SOURCE)
      public @interface CruxWorkoutStopReasonEnum{}
      
      // Shared - dont change
      public static final int USER                 = 0;
      public static final int CRITICAL_BATTERY     = 1;
      public static final int OTHER                = 2;

    }
    
    /**
     * These start again at 0, so a work/rest code shares values with the state event codes and
     * must be read with this class's toString.
     */
    public static class CruxWorkoutWorkRestEventType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutWorkRestEventTypeEnum{}

        public static final int STARTED              = 0;
        public static final int RESTARTED            = 1;
        public static final int COMPLETED            = 2;
        public static final int INTERVAL_STARTED     = 3;
        public static final int INTERVAL_IMMINENT    = 4;
        public static final int EARLY_POLL_REQUEST   = 5;
        
        /**
         * Same null fallback as the event type toString, but backed by the work/rest name lookup.
         */
        public static String toString(int type) {
            final String debugName = crux_workout_event_get_debug_name_work_rest_type(type);
            return (debugName != null) ? debugName : "NULL";
        }
    }
}
