/*
 * Numbers the capabilities a sensor may offer, from 0 to 16, as plain int constants. The same
 * names carry different numbers in CruxSensorEventType; for example SPINDOWN is 1 here and 2
 * there, so values from the two sets must not be mixed.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorCapabilityType {
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorCapabilityTypeEnum {}
	
	public static final int TRAINER = 0;
	
	public static final int SPINDOWN = 1;
	
	public static final int MANUAL_ZERO = 2;
	
	public static final int FIRMWARE_VERSION = 3;
	
	public static final int BATTERY = 4;
	
	public static final int CRANK_LENGTH = 5;
	
	public static final int RADAR = 6;
	
	public static final int LEV = 7;

	public static final int MOXY = 8;

	public static final int SHIFTING = 9;

	public static final int TICKRX = 10;

	public static final int HEADWIND = 11;

	public static final int TREADMILL = 12;

	public static final int KICKR_BIKE = 13;

	public static final int POWER_PEDALS = 14;

	public static final int ADVANCED_TRAINER = 15;

	public static final int KICKR_CONFIG = 16;
}
