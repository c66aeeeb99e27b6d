/*
 * Button event codes for the shifting processor. Right buttons take even codes (0 and 2) and left
 * buttons take odd ones (1 and 3), with the first button on each side numbered below the second.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorShiftingEvent {
  public static final int  DI2_BUTTON_LEFT_1     = 1;
  public static final int  DI2_BUTTON_LEFT_2     = 3;
  public static final int  DI2_BUTTON_RIGHT_1     = 0;
  public static final int  DI2_BUTTON_RIGHT_2     = 2;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorShiftingEventEnum {} // Use  @CruxSensorShiftingEvent.CruxSensorShiftingEventEnum )
}
