/*
 * Lists firmware upgrade outcomes as int codes and turns a code into its name for logging. SUCCESS
 * is 0x00, the other outcomes run contiguously from 0x01 to 0x15, and UNKNOWN sits apart at 0xFF.
 * The constants carry no behavior, and toString is the only method.
 */
package com.ralrevio.crux.sensor;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFirmwareUpgradeResult {

	/**
	 * Source-only retention means it documents which ints are result codes but is gone at run time
	 * and checks nothing.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxFirmwareUpgradeResultEnum {}
	
	public static final int SUCCESS = 0x00;
	
	public static final int BUSY = 0x01;
	
	public static final int DEVICE_CONNECTION_ERROR = 0x02;
	
	public static final int DEVICE_CRC_ERROR = 0x03;
	
	public static final int DEVICE_ERROR = 0x4;
	
	public static final int DEVICE_NO_DFU_MODE = 0x05;
	
	public static final int DEVICE_TIMEOUT = 0x06;
	
	public static final int DOWNLOAD_CONNECTION_ERROR = 0x07;
	
	public static final int DOWNLOAD_SERVER_ERROR = 0x08;
	
	public static final int ENCRYPTED_NOT_SUPPORTED = 0x09;
	
	public static final int FIRMWARE_MISSING_ERROR = 0x0a;
	
	public static final int FIRMWARE_PARSE_ERROR = 0x0b;
	
	public static final int FIRMWARE_UPGRADE_NOT_SUPPORTED = 0x0c;
	
	public static final int INVALID_TARGET_LOCATION_AB = 0x0d;
	
	public static final int NOT_READY = 0x0e;
	
	public static final int UNRECOGNIZED_DEVICE = 0x0f;
	
	public static final int UPGRADE_ALREADY_IN_PROGRESS = 0x10;
	
	public static final int USER_CANCELLED = 0x11;
	
	public static final int FILE_ERROR = 0x12;
	
	public static final int INSUFFICIENT_BATTERY = 0x13;
	
	public static final int DISCOVERY_FAILED = 0x14;
	
	public static final int CONNECTION_FAILED = 0x15;
	
	/**
	 * Lies outside the contiguous 0x00 to 0x15 range, and toString matches it through the constant
	 * rather than a literal.
	 */
	public static final int UNKNOWN = 0xFF;

	/**
	 * Cases use hex literals rather than the constant names, so changing a constant's value means
	 * changing its case here too. A value outside the table, such as 0x16, is passed to
	 * Log.assert_ and returns "UNKNOWN_22", because string concatenation prints the number in
	 * decimal.
	 */
	public static String toString(final int error) {
		switch(error) {
		case 0x00:	return "SUCCESS";
		case 0x01: return "BUSY";
		case 0x02: return "DEVICE_CONNECTION_ERROR";
		case 0x03: return "DEVICE_CRC_ERROR";
		case 0x4: return "DEVICE_ERROR";
		case 0x05: return "DEVICE_NO_DFU_MODE";
		case 0x06: return "DEVICE_TIMEOUT";
		case 0x07: return "DOWNLOAD_CONNECTION_ERROR";
		case 0x08: return "DOWNLOAD_SERVER_ERROR";
		case 0x09: return "ENCRYPTED_NOT_SUPPORTED";
		case 0x0a: return "FIRMWARE_MISSING_ERROR";
		case 0x0b: return "FIRMWARE_PARSE_ERROR";
		case 0x0c: return "FIRMWARE_UPGRADE_NOT_SUPPORTED";
		case 0x0d: return "INVALID_TARGET_LOCATION_AB";
		case 0x0e: return "NOT_READY";
		case 0x0f: return "UNRECOGNIZED_DEVICE";
		case 0x10: return "UPGRADE_ALREADY_IN_PROGRESS";
		case 0x11: return "USER_CANCELLED";
		case 0x12: return "FILE_ERROR";
		case 0x13: return "INSUFFICIENT_BATTERY";
		case 0x14: return "DISCOVERY_FAILED";
		case 0x15: return "CONNECTION_FAILED";
		case UNKNOWN: return "UNKNOWN";
		}
		Log.assert_(error);
		return "UNKNOWN_" + error;
	}
}
