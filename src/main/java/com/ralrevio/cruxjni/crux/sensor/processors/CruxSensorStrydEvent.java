/*
 * Two event codes, NOT_FOUND at 0 and FOUND at 1, with a source-only annotation for tagging ints
 * that carry them.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorStrydEvent {
  public static final int  FOUND     = 1;
  public static final int  NOT_FOUND     = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorStrydEventEnum {} // Use  @CruxSensorStrydEvent.CruxSensorStrydEventEnum )
}
