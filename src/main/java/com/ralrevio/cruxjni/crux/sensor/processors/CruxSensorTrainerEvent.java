/*
 * A single trainer event code, VALUE_CHANGED at 0, with a source-only annotation for tagging ints
 * that carry it.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorTrainerEvent {
  public static final int  VALUE_CHANGED     = 0;

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxSensorTrainerEventEnum {} // Use  @CruxSensorTrainerEvent.CruxSensorTrainerEventEnum )
}
