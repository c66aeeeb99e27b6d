/*
 * Two int constants, 0 and 1, naming crank length events: set success and timeout.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorCrankLengthEvent {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorCrankLengthEventEnum { }

	public static final int SET_SUCCESS = 0;
	public static final int TIMEOUT = 1;
}
