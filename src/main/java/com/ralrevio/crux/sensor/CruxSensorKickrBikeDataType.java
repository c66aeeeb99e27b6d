/*
 * Numbers the bike data fields from 0 to 20 and turns a number into its name for display.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorKickrBikeDataType {

	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxSensorKickrBikeDataTypeEnum {}

	public static final int BRAKE_LOCATION = 0;
	public static final int SHIFTING_CFG_TYPE = 1;

	/**
	 * Chainring n has the value n + 1, so CHAINRING_3 is 4.
	 */
	public static final int CHAINRING_1 = 2;
	public static final int CHAINRING_2 = 3;
	public static final int CHAINRING_3 = 4;

	/**
	 * Sprocket n has the value n + 4, running contiguously from 5 to 17, so CASSETTE_SPROCKET_13
	 * is 17 and the health check ports start right after it.
	 */
	public static final int CASSETTE_SPROCKET_1 = 5;
	public static final int CASSETTE_SPROCKET_2 = 6;
	public static final int CASSETTE_SPROCKET_3 = 7;
	public static final int CASSETTE_SPROCKET_4 = 8;
	public static final int CASSETTE_SPROCKET_5 = 9;
	public static final int CASSETTE_SPROCKET_6 = 10;
	public static final int CASSETTE_SPROCKET_7 = 11;
	public static final int CASSETTE_SPROCKET_8 = 12;
	public static final int CASSETTE_SPROCKET_9 = 13;
	public static final int CASSETTE_SPROCKET_10 = 14;
	public static final int CASSETTE_SPROCKET_11 = 15;
	public static final int CASSETTE_SPROCKET_12 = 16;
	public static final int CASSETTE_SPROCKET_13 = 17;
	
	/**
	 * Port n has the value n + 17, so port 3 is 20, the highest value in this set.
	 */
	public static final int HEALTH_CHECK_PORT_1 = 18;
	public static final int HEALTH_CHECK_PORT_2 = 19;
	public static final int HEALTH_CHECK_PORT_3 = 20;

	/**
	 * Unknown values are not logged; they come back as "UNKNOWN_" plus the decimal number, so 21
	 * gives "UNKNOWN_21".
	 */
	public static String toString(@CruxSensorKickrBikeDataTypeEnum int aType) { 
		switch(aType) {
		case BRAKE_LOCATION: return "BRAKE_LOCATION";
		case SHIFTING_CFG_TYPE: return "SHIFTING_CFG_TYPE";
		case CHAINRING_1: return "CHAINRING_1";
		case CHAINRING_2: return "CHAINRING_2";
		case CHAINRING_3: return "CHAINRING_3";
		case CASSETTE_SPROCKET_1: return "CASSETTE_SPROCKET_1";
		case CASSETTE_SPROCKET_2: return "CASSETTE_SPROCKET_2";
		case CASSETTE_SPROCKET_3: return "CASSETTE_SPROCKET_3";
		case CASSETTE_SPROCKET_4: return "CASSETTE_SPROCKET_4";
		case CASSETTE_SPROCKET_5: return "CASSETTE_SPROCKET_5";
		case CASSETTE_SPROCKET_6: return "CASSETTE_SPROCKET_6";
		case CASSETTE_SPROCKET_7: return "CASSETTE_SPROCKET_7";
		case CASSETTE_SPROCKET_8: return "CASSETTE_SPROCKET_8";
		case CASSETTE_SPROCKET_9: return "CASSETTE_SPROCKET_9";
		case CASSETTE_SPROCKET_10: return "CASSETTE_SPROCKET_10";
		case CASSETTE_SPROCKET_11: return "CASSETTE_SPROCKET_11";
		case CASSETTE_SPROCKET_12: return "CASSETTE_SPROCKET_12";
		case CASSETTE_SPROCKET_13: return "CASSETTE_SPROCKET_13";
		case HEALTH_CHECK_PORT_1: return "HEALTH_CHECK_PORT_1";
		case HEALTH_CHECK_PORT_2: return "HEALTH_CHECK_PORT_2";
		case HEALTH_CHECK_PORT_3: return "HEALTH_CHECK_PORT_3";
		}
		return "UNKNOWN_" + aType;
	}
}
