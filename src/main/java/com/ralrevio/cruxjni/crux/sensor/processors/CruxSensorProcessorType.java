/*
 * Lists the processor type codes as int constants. The 19 codes run without gaps from TRAINER at 0
 * to BOLT_SENSOR at 18, although they are declared in name order. The source-only annotation tags
 * int parameters that expect one of these codes but checks no values at run time.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProcessorType {
  public static final int  ADVANCED_TRAINER     = 15;
  public static final int  BATTERY     = 4;
  public static final int  BOLT_SENSOR     = 18;
  public static final int  CRANK_LENGTH     = 5;
  public static final int  DEVICE_INFO     = 3;
  public static final int  FWU     = 17;
  public static final int  HEADWIND     = 11;
  public static final int  KICKR_BIKE     = 13;
  public static final int  KICKR_CONFIG     = 16;
  public static final int  LEV     = 7;
  public static final int  MANUAL_ZERO     = 2;
  public static final int  MOXY     = 8;
  public static final int  POWER_PEDALS     = 14;
  public static final int  RADAR     = 6;
  public static final int  SHIFTING_DI2     = 9;
  public static final int  SPINDOWN     = 1;
  public static final int  TICKRX     = 10;
  public static final int  TRAINER     = 0;
  public static final int  TREADMILL     = 12;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorProcessorTypeEnum {} // Use  @CruxSensorProcessorType.CruxSensorProcessorTypeEnum )
}
