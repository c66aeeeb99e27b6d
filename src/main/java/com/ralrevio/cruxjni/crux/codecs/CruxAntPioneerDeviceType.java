/*
 * Integer codes for PIONEER device types, with a native lookup into sensor types and a Java
 * toString for logging.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntPioneerDeviceType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntPioneerDeviceTypeEnum {}
	public static final int PM_R                                     =  64;
	public static final int PM_L                                     =  65;
	public static final int UNKNOWN                                  = 255;
  
	/**
	 * Runs in the native library, which must be loaded before the first call or Java throws
	 * UnsatisfiedLinkError.
	 */
	public native static int crux_ant_sensor_type_from_ant_pioneer_device_type( int pioneer_device_type);

	/**
	 * Names the three constants; any other value gives UNKNOWN_ plus the number, so 66 yields
	 * "UNKNOWN_66".
	 */
	public static String toString(@CruxAntPioneerDeviceTypeEnum int pioneerDeviceType) {
		switch (pioneerDeviceType) {
		case PM_R:		return "PM_R";
		case PM_L:		return "PM_L";
		case UNKNOWN:	return "UNKNOWN";
		default:		return "UNKNOWN_" + pioneerDeviceType;
		}
	}

}
