package com.ralrevio.cruxjni.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The numbers do not follow the order of the doc comments: ALL is 0x1, SUMMARY is 0x2 and
 * ALL_APPEND is 0x3. Raw ints go to native code, for example through setFitWriteMode, so pick a
 * mode by constant name, never by position.
 */
public class CruxWorkoutCfgFitWriteMode {
  
  
  // Source-only annotation marking ints that hold one of these values
  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxWorkoutCfgFitWriteModeEnum{}
  
  
  /**
   * No Fit should be written
   */
  public static final int CRUX_WORKOUT_CFG_FIT_WRITE_NONE = 0x0;
  
  
  /**
   * A summary only Fit file should be written
   */
  public static final int CRUX_WORKOUT_CFG_FIT_WRITE_SUMMARY = 0x2;
  
  
  /**
   * A true to workout Fit file should be written
   */
  public static final int CRUX_WORKOUT_CFG_FIT_WRITE_ALL = 0x1;
  
  
  /**
   * Fit file should be written like WRITE_ALL but with periods appended as they occur
   */
  public static final int CRUX_WORKOUT_CFG_FIT_WRITE_ALL_APPEND = 0x3;
  
}
