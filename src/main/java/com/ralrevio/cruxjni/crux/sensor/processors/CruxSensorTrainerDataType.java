/*
 * Trainer data type codes from 0 to 9, with LENGTH of 10 counting them, plus a toString that names
 * a code through native code.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorTrainerDataType {
  public static final int  ERG_MODE_POWER_WATTS     = 1;
  /**
   * One past the last code, SIM_MODE_WHEEL_CIRC_MM at 9, so it works as a count or an array size.
   */
  public static final int  LENGTH     = 10;
  public static final int  LEVEL_MODE_LEVEL     = 3;
  public static final int  MODE     = 0;
  public static final int  RES_MODE_RES_PERC     = 2;
  public static final int  SIM_MODE_GRADE_PERC     = 7;
  public static final int  SIM_MODE_ROLL_RESIS_COEF     = 8;
  public static final int  SIM_MODE_WEIGHT_KG     = 4;
  public static final int  SIM_MODE_WHEEL_CIRC_MM     = 9;
  public static final int  SIM_MODE_WIND_RESIS_COEF     = 5;
  public static final int  SIM_MODE_WIND_SPEED_MPS     = 6;

  /**
   * Returns the native debug string for data_id, or the text NULL when native code returns null,
   * so the result is never null.
   */
  public static String toString(@CruxSensorTrainerDataTypeEnum int data_id) {
  final String s = get_debug_string(data_id);
  
  if (s != null)  {
    return s;
  }
  
  return "NULL";
}
  public static   native String	get_debug_string(int data_id ) ;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTrainerDataTypeEnum {} // Use  @CruxSensorTrainerDataType.CruxSensorTrainerDataTypeEnum )
}
