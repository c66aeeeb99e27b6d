/*
 * Integer codes for SHIMANO device types, with a native lookup into sensor types and a Java
 * toString.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntShimanoDeviceType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxAntShimanoDeviceTypeEnum {}
	public static final int DI2                                      =   1;
	public static final int UNKNOWN                                  = 255;
	
  public native static int crux_ant_sensor_type_from_ant_shimano_device_type( int shimano_device_type);

	/**
	 * DI2 and UNKNOWN get their names; anything else, say 2, prints as "UNKNOWN_2".
	 */
	public static String toString(@CruxAntShimanoDeviceTypeEnum int shimanoDeviceType) {
		switch (shimanoDeviceType) {
		case DI2:		return "DI2";
		case UNKNOWN:	return "UNKNOWN";
		default:		return "UNKNOWN_" + shimanoDeviceType;
		}
	}

}
