/*
 * Numbers sensor events from 0 to 18 as plain int constants. Values 0 and 1 report changes in
 * connection state and availability. From 2 on, most names repeat a capability from
 * CruxSensorCapabilityType but with different numbers, and no event is named KICKR_CONFIG.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorEventType {
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorEventTypeEnum {}
	
	public static final int CONNECTION_STATE_CHANGED = 0;
	
	public static final int AVAILABILITY_CHANGED = 1;
	
	public static final int SPINDOWN = 2;
	
	public static final int MANUAL_ZERO = 3;
	
	public static final int NEW_CAPABILITY = 4;
	
	public static final int FIRMWARE = 5;
	
	public static final int BATTERY = 6;
	
	public static final int CRANK_LENGTH = 7;
	
	public static final int RADAR = 8;
	
	public static final int LEV = 9;
	
	public static final int TRAINER = 10;

	public static final int MOXY = 11;

	public static final int SHIFTING = 12;

	public static final int TICKRX = 13;

	public static final int HEADWIND = 14;

	public static final int TREADMILL = 15;

	public static final int KICKR_BIKE = 16;

	public static final int POWER_PEDALS = 17;

	public static final int ADVANCED_TRAINER = 18;


}
