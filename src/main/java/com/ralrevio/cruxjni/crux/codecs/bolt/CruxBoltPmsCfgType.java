/*
 * Int codes for multisport configuration types, plus a toString that turns a code into its
 * constant's name for display or logging.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Multisport configuration types.
 */
public class CruxBoltPmsCfgType {

	@Retention(RetentionPolicy.SOURCE)
	public
	@interface CruxBoltPmsCfgTypeEnum {}

	public static final int TRIATHLON = 0;
	public static final int DUATHLON = 1;
	public static final int AQUATHLON = 2;
	public static final int AQUABIKE = 3;
	public static final int BIKE_RUN = 4;
	public static final int OFF_ROAD_TRIATHLON = 5;
	/**
	 * CUSTOM stands apart at 255, outside the contiguous 0 to 5 range of the preset types.
	 */
	public static final int CUSTOM = 0xFF; // 255

	public static String toString(@CruxBoltPmsCfgTypeEnum int pmsCfgType) {
		switch (pmsCfgType) {
			case TRIATHLON: return "TRIATHLON";
			case DUATHLON: return "DUATHLON";
			case AQUATHLON: return "AQUATHLON";
			case AQUABIKE: return "AQUABIKE";
			case BIKE_RUN: return "BIKE_RUN";
			case OFF_ROAD_TRIATHLON: return "OFF_ROAD_TRIATHLON";
			case CUSTOM: return "CUSTOM";
			// Any unlisted code, e.g. 6, yields "UNKNOWN_6", so toString never returns null.
			default: return "UNKNOWN_" + pmsCfgType;
		}
	}

}
