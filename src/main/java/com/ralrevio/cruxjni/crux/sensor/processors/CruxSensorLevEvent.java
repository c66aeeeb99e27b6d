/*
 * A single int constant, 0, naming the error-code-changed event; the annotation is source-only.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorLevEvent {
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorLevEventEnum { }

	public static final int ERROR_CODE_CHANGED = 0;
}
