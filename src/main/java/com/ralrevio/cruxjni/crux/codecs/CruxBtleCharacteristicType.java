/*
 * Integer keys for Bluetooth LE GATT characteristics. Native calls take a key and report whether
 * it is supported, whether it needs notify or indicate, its debug name and its UUID string.
 * from_uuid goes from a UUID string back to a key. toString turns a key into a printable name
 * through the native debug string.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBtleCharacteristicType {
	
	@Retention(value= RetentionPolicy.SOURCE)
	public @interface CruxBtleCharacteristicTypeEnum {}
	  /**
	   * Values in the 0x2A00 range are Bluetooth SIG assigned 16-bit characteristic numbers, for
	   * example 0x2A19 battery level and 0x2A37 heart rate measurement.
	   */
	  public static final int BATT_LVL                              = 0x2A19;
	  public static final int BATT_PWR_STATE                        = 0x2A1A;
	  public static final int BATT_LVL_STATE                        = 0x2A1B;
	  public static final int HRM                                   = 0x2A37;
	  public static final int RSCM                                  = 0x2A53;
	  public static final int CSCM                                  = 0x2A5B;
	  public static final int CPM                                   = 0x2A63;
	  public static final int CPMF                                  = 0x2A65;
	  public static final int CPMCP                                 = 0x2A66;
	  /**
	   * Values from 0xE000 up lie outside the SIG 0x2A range; they go to the native calls as plain
	   * int keys like the rest.
	   */
	  public static final int CPM_WAHOO_CP                          = 0xE005;
	  public static final int BOLT_SENSOR                           = 0xE023;
	  
	  public static final int MODEL                                 = 0x2A24;
	  public static final int FW_REV                                = 0x2A26;
	  public static final int HW_REV                                = 0x2A27;
	  public static final int SERIAL_NUMBER                         = 0x2A25;
	  public static final int MANUFACTURER                          = 0x2A29;
	  public static final int WEIGHT                                = 0x2A98;
	  public static final int WAHOO_FIRMWARE_CP                     = 0xE002;
	  public static final int WAHOO_TICKRX_MOTION_MEASUREMENT       = 0xE010;
	  public static final int WAHOO_TICKRX_CP                       = 0xE011;
	  public static final int WAHOO_DFU_PACKET                      = 0xE02F;
	  public static final int WAHOO_DFU_CP                          = 0xE030;
	  public static final int WAHOO_ADVANCED_TRAINER_CP             = 0xE037;
	  public static final int WAHOO_HEADWIND_CP                     = 0xE038;
	  public static final int WAHOO_BIKE_CP                         = 0xE039;
	  public static final int WAHOO_BIKE_STATUS                     = 0xE03A;
	  public static final int WAHOO_SENSOR_DIAG                     = 0xE03B;
	  public static final int WAHOO_TREADMILL_DATA                  = 0xE03D;
	  public static final int WAHOO_TREADMILL_CP                    = 0xE03E;
	  /**
	   * Values within a group are not sorted: WAHOO_TREADMILL_BUTTON, 0xE040, is listed before
	   * WAHOO_POWER_PEDALS_CP, 0xE03F.
	   */
	  public static final int WAHOO_TREADMILL_BUTTON                = 0xE040;
	  public static final int WAHOO_POWER_PEDALS_CP                 = 0xE03F;
	  
	  public static final int ANCS_DATA_SOURCE                      = 0xC6E9;
	  public static final int ANCS_NOTIFICATION_SOURCE              = 0x120D;
	  public static final int ANCS_CONTROL                          = 0xD8F3;
	  public static final int FITNESS_MACHINE_STATUS                = 0x2ADA;
	  public static final int FITNESS_MACHINE_CONTROL_POINT         = 0x2AD9;
	  public static final int TREADMILL_DATA                        = 0x2ACD;
	  public static final int INDOOR_BIKE_DATA                      = 0x2AD2;
	  public static final int SUPPORTED_POWER_RANGE                 = 0x2AD8;
	  public static final int SUPPORTED_RESISTANCE_LEVEL_RANGE      = 0x2AD6;
	  public static final int FITNESS_MACHINE_FEATURE               = 0x2ACC;
	  /**
	   * Lowercase hex digits give the same int as uppercase, so 0xabce equals 0xABCE.
	   */
	  public static final int AMS_REMOTE_COMMAND                    = 0x81d8;
	  public static final int AMS_ENTITY_UPDATE                     = 0xabce;
	  public static final int AMS_ENTITY_ATTR                       = 0xf38c;
	  
	 
	  /**
	   * UNKNOWN is 0, so an int field left at its default reads as UNKNOWN.
	   */
	  public static final int UNKNOWN                               = 0x0000;
	
	/**
	 * These calls take the int key and answer in native code; the Java side adds no checks on the
	 * key.
	 */
	public native static boolean is_supported(int type);	
	public native static String get_debug_string(int type);	
	/**
	 * use_dashes is passed straight through to the native side along with the key.
	 */
	public native static String clone_uuid_str(int type, boolean use_dashes);
	
	public native static boolean requires_notify(int type);
	public native static boolean requires_indicate(int type);

	/**
	 * get_debug_string may hand back null, which comes out as the text "NULL", so callers can
	 * concatenate the result without a null check.
	 */
	public static String toString(int c) {
		String debugName = CruxBtleCharacteristicType.get_debug_string(c);
		if (debugName != null) {
			return debugName;
		}
		else {
			return "NULL";
		}
	}

	/**
	 * Maps a UUID string to an int key in native code.
	 */
	public native static int from_uuid(String uuid);

}
