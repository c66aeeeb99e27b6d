/*
 * Holds lap trigger codes as ints, with native lookups for a debug name and for the matching FIT
 * lap trigger code.
 */
package com.ralrevio.cruxjni.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutLapTrigger {
  
  
  // Source-only annotation marking ints that hold one of these values
  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxWorkoutLapTriggerEnum{}
  
  
  /**
   * Values are not in declaration order (MANUAL is 3, INVALID is 0), so compare against the
   * constants, never by position.
   */
  public static final int MANUAL         = 3;
  public static final int AUTO_TIME      = 1;
  public static final int AUTO_DISTANCE  = 2;
  public static final int SESSION_END    = 4;
  
  public static final int INVALID        = 0;
  public static final int RACE_RUN_SNAP  = 5;
  public static final int SWIM_LENGTH    = 6;
  

  
  public static native String get_debug_name(int lap_trigger);
  
  /**
   * A null native name becomes the literal "NULL".
   */
  public static String toString(int type) {
    final String debugName = get_debug_name(type);
    return (debugName != null) ? debugName : "NULL";
  }
  public native static int to_fit_lap_trigger(int type);
}
