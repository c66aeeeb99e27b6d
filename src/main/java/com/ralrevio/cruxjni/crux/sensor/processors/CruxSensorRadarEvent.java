/*
 * Radar event codes: TARGET_CHANGED is 0, DEVICE_STATE_CHANGED is 1 and ERROR_STATE_CHANGED is 2.
 * The source-only annotation marks ints that carry them.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorRadarEvent {
  public static final int  DEVICE_STATE_CHANGED     = 1;
  public static final int  ERROR_STATE_CHANGED     = 2;
  public static final int  TARGET_CHANGED     = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorRadarEventEnum {} // Use  @CruxSensorRadarEvent.CruxSensorRadarEventEnum )
}
