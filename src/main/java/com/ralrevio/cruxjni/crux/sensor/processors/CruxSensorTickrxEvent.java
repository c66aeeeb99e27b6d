/*
 * A single event code, DEVICE_TIME_CHANGED at 0, plus a source-only marker annotation for ints
 * that carry it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorTickrxEvent {
  public static final int  DEVICE_TIME_CHANGED     = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTickrxEventEnum {} // Use  @CruxSensorTickrxEvent.CruxSensorTickrxEventEnum )
}
