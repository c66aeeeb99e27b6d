/*
 * Lists service types as int constants and exposes static native helpers that convert between
 * these values, text forms and per-product service sets. The class holds no instance state.
 * toString gets debug text through get_debug_string and substitutes NULL when native code returns
 * null.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBtleServiceType {
  /**
   * The constants are not in numeric order; for example, THERMOMETER is 6153 but is declared after
   * DEVICE_INFO at 6154. Do not assume declaration order matches value order.
   */
  public static final int UNKNOWN = 0;
  public static final int GENERAL = 6144;
  public static final int GENERIC = 6145;
  public static final int TX_POWER = 6148;
  public static final int BLOOD_GLUCOSE = 6152;
  public static final int DEVICE_INFO = 6154;
  public static final int THERMOMETER = 6153;
  public static final int HEARTRATE = 6157;
  public static final int BATTERY = 6159;
  public static final int BLOOD_PRESSURE = 6160;
  public static final int RUN_SPEED_CADENCE = 6164;
  public static final int CYC_SPEED_CADENCE = 6166;
  public static final int CYC_POWER_METER = 6168;
  public static final int FITNESS_MACHINE = 6182;
  public static final int NORDIC_DFU = 5424;
  public static final int WAHOO_FIRMWARE = 60929;
  public static final int WAHOO_RFLKT = 60930;
  public static final int WAHOO_DATA_TRANSFER = 60931;
  public static final int SCALE = 6401;
  public static final int AMS = 20523;
  public static final int ANCS = 62513;
  public static final int WAHOO_BOLT = 60934;
  public static final int WAHOO_GYM_CONNECT = 60935;
  public static final int WAHOO_DFU = 60938;
  public static final int WAHOO_ADV_FITNESS_MACHINE = 60939;
  public static final int WAHOO_HEADWIND = 60940;
  public static final int WAHOO_KICKR_BIKE = 60941;
  
  public static String toString(@CruxBtleServiceTypeEnum int serviceType) {
    String string = get_debug_string(serviceType);
    return (string != null) ? string : "NULL";
  }
  public static native int from_uuid(String uuid);
  /**
   * Returns a long rather than a Java collection; the native result is handed back as it is, and
   * nothing in this class frees it.
   */
  public static native long clone_services_for_product_type(int product_type);
  public static native boolean is_valid(int service_type);
  public static native String get_debug_string(int service_type);
  /**
   * allow_16_bit_alias is passed straight to native code, which produces the returned string.
   */
  public static native String clone_uuid_str(int service_type, boolean allow_16_bit_alias);

  @Retention(RetentionPolicy.SOURCE)
  public @interface CruxBtleServiceTypeEnum {}
}
