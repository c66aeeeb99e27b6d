/*
 * Two int constants, 0 and 1, naming events for UTC time required and ambient light too high.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorMoxyEvent {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorMoxyEventEnum { }

	public static final int UTC_TIME_REQUIRED = 0;
	public static final int AMBIENT_LIGHT_TOO_HIGH_ERROR = 1;
}
