/*
 * Wraps a native codec handle for a control point protocol and declares its response codes,
 * opcodes and packet types as int constants. An owned wrapper comes from createWrapper, which
 * calls native create, or from wrapping an existing handle as owned; borrowed wrappers leave
 * destruction to their owner. decode forwards a raw input value and its length and returns the
 * native int result. The three response getters return long values straight from native code.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleCpmcp {
  private final long instance;
  private final boolean instance_is_owned;
  public long getBorrowedInstance() { return instance; }
  private CruxCodecBtleCpmcp(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  public static CruxCodecBtleCpmcp createWrapperFromOwnedInstance(long instance) {
    return new CruxCodecBtleCpmcp(instance, true);
  }
  public static CruxCodecBtleCpmcp createWrapperFromBorrowedInstance(long instance) {
    return new CruxCodecBtleCpmcp(instance, false);
  }
  public static CruxCodecBtleCpmcp createWrapper() {
    // The handle from create is owned, so this wrapper's finalize destroys it.
    long native_result = create();
    return new CruxCodecBtleCpmcp(native_result, true);
  }
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (instance_is_owned) {
      destroy(instance);
    }
  }
  /**
   * Returns the native long unchanged; nothing in this class wraps or frees it.
   */
  public long cruxCodecBtCpmcpGetRequestCrankLengthRspPacket(
  ) {
    return crux_codec_bt_cpmcp_get_request_crank_length_rsp_packet(instance);
  }
  public long cruxCodecBtCpmcpGetSetCrankLengthRspPacket(
  ) {
    return crux_codec_bt_cpmcp_get_set_crank_length_rsp_packet(instance);
  }
  public long cruxCodecBtCpmcpGetStartOffsetCompensationRspPacket(
  ) {
    return crux_codec_bt_cpmcp_get_start_offset_compensation_rsp_packet(instance);
  }
  public int decode(
      long in,
      long in_len) {
    // Input arrives as a long plus in_len instead of a Java array, and the int result is returned
    // without being mapped to any constant group here.
    return decode(instance, in, in_len);
  }
  public static native long create();
  public static native long crux_codec_bt_cpmcp_get_request_crank_length_rsp_packet(long this_instance);
  public static native long crux_codec_bt_cpmcp_get_set_crank_length_rsp_packet(long this_instance);
  public static native long crux_codec_bt_cpmcp_get_start_offset_compensation_rsp_packet(long this_instance);
  public static native int decode(long this_instance, long in, long in_len);
  public static native void destroy(long this_instance);

  public static class CruxCodecBtleCpmcpRspCode {
    /**
     * NULL at 0 is distinct from SUCCESS at 1, so a zero code never equals SUCCESS.
     */
    public static final int NULL = 0;
    public static final int SUCCESS = 1;
    public static final int NOT_SUPPORTED = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int OPERATION_FAILED = 4;
    public static final int WF_CALIBRATION_ERROR = 5;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmcpRspCodeEnum {}
  }
  public static class CruxCodecBtleCpmcpOpcode {
    public static final int NULL = 0;
    public static final int SET_CUMMULATIVE_VALUE = 1;
    public static final int UPDATE_SENSOR_LOCATION = 2;
    public static final int REQUEST_SUPPORTED_SENSOR_LOCATIONS = 3;
    public static final int SET_CRANK_LENGTH = 4;
    public static final int REQUEST_CRANK_LENGTH = 5;
    public static final int SET_CHAIN_LENGTH = 6;
    public static final int REQUEST_CHAIN_LENGTH = 7;
    public static final int SET_CHAIN_WEIGHT = 8;
    public static final int REQUEST_CHAIN_WEIGHT = 9;
    public static final int SET_SPAN_LENGTH = 10;
    public static final int REQUEST_SPAN_LENGTH = 11;
    public static final int START_SENSOR_OFFSET_COMPENSATION = 12;
    public static final int MASK_CPM_PM_CHARACTERISTIC_CONTENT = 13;
    public static final int REQUEST_SENSOR_SAMPLING_RATE = 14;
    public static final int REQUEST_FACTORY_CALIBRATION_DATE = 15;
    /**
     * RESPONSE is 32, set apart from the 0 to 15 run of the other opcodes.
     */
    public static final int RESPONSE = 32;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmcpOpcodeEnum {}
  }
  public static class CruxPacketTypeBtleCpmcp {
    /**
     * No packet type uses 0: the known types are 1 to 3, and UNKNOWN is 255.
     */
    public static final int UNKNOWN = 255;
    public static final int SET_CRANK_LENGTH_RSP = 1;
    public static final int REQUEST_CRANK_LENGTH_RSP = 2;
    public static final int START_SENSOR_OFFSET_COMPENSATION_RSP = 3;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPacketTypeBtleCpmcpEnum {}
  }
}
