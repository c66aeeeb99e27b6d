/*
 * Defines int constants for a bike control-point protocol, grouped into nested holder classes, one
 * per value set: shifting configuration, shifter side, response codes, packet types, request
 * opcodes and event opcodes. The constants are plain ints rather than Java enums, so nothing stops
 * a caller from passing a value from the wrong group. The groups' value ranges overlap (0x01
 * appears in several), so a number only has meaning together with the group it came from.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:KickrBikeCp
 */
public class CruxCodecBtleKickrBikeCp {

	public static class CruxCodecBtleKickrBikeShiftingCfgType {
		
		public static final int SHIMANO = 0x00;
		public static final int SHIMANO_DI2_SYNCHRO = 0x01;
		public static final int SRAM_ETAP= 0x02;
		public static final int SRAM_MECHANICAL= 0x03;
		public static final int CAMPAGNOLO= 0x04;
		public static final int UNKNOWN = 0xFF;
		
		/**
		 * Retained only in source, so this marker carries no values and reflection cannot see it
		 * at run time; it only tags ints in source.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeShiftingCfgTypeEnum {}
		
	}
	
	public static class CruxCodecBtleKickrBikeShifterVariant {
		
		/**
		 * LEFT and RIGHT take the low values while the two sentinels sit at the top of the byte
		 * range, so value <= RIGHT separates a real side from UNKNOWN or DISCONNECTED.
		 */
		public static final int LEFT = 0x00;
		public static final int RIGHT = 0x01;
		public static final int UNKNOWN = 0xFE;
		public static final int DISCONNECTED = 0xFF;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeShifterVariantEnum {}
		
	}
	
	public static class CruxCodecBtleKickrBikeCpRspCode {
		
		public static final int NONE = 0x00;
		public static final int SUCCESS = 0x01;
		public static final int OPCODE_NOT_SUPPORTED = 0x02;
		public static final int INVALID_PARAMETER = 0x03;
		public static final int OPERATION_FAILED = 0x04;
		public static final int INVALID_STATE = 0x05;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeCpRspCodeEnum {}
		
	}
	
	public static class CruxCodecBtleKickrBikeCpPacketType {
		
		/**
		 * Each response type is its request type plus 3 (GET_BIKE_CFG_REQ 0x00 pairs with
		 * GET_BIKE_CFG_RSP 0x03), and each request type is one below its opcode in the opcode set
		 * below (GET_BIKE_CONFIG is 0x01).
		 */
		public static final int GET_BIKE_CFG_REQ = 0x00;
		public static final int SET_BIKE_CFG_REQ = 0x01;
		public static final int GET_HEALTH_CHECK_DATA_REQ = 0x02;
		public static final int GET_BIKE_CFG_RSP = 0x03;
		public static final int SET_BIKE_CFG_RSP = 0x04;
		public static final int GET_HEALTH_CHECK_DATA_RSP = 0x05;
		public static final int HEALTH_CHECK_EVENT = 0x06;
		public static final int UNKNOWN = 0xFF;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeCpPacketTypeEnum {}
		
	}
	
	public static class CruxCodecBtleKickrBikeCpOpcode {
		
		public static final int NONE = 0x00;
		public static final int GET_BIKE_CONFIG = 0x01;
		public static final int SET_BIKE_CONFIG = 0x02;
		public static final int GET_HEALTH_CHECK_DATA = 0x03;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeCpOpcodeEnum {}
		
	}
	
	public static class CruxCodecBtleKickrBikeCpEventOpcode {
		
		public static final int NONE = 0x00;
		/**
		 * Event opcodes are numbered apart from request opcodes: HEALTH_CHECK_DATA is 0x02, the
		 * same number as SET_BIKE_CONFIG, and 0x01 has no event name.
		 */
		public static final int HEALTH_CHECK_DATA = 0x02;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxCodecBtleKickrBikeCpEventOpcodeEnum {}
		
	}
	
}
