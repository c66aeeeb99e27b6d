/*
 * Wraps a native battery codec handle. createWrapper builds a new owned native object, while the
 * two factory methods wrap an existing handle as owned or borrowed. Decoding and reading are
 * separate calls, each forwarding the handle to a static native method. Owning wrappers free the
 * handle when finalized.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBatt {
  private final long instance;
  private final boolean instance_is_owned;
  public long getBorrowedInstance() { return instance; }
  private CruxCodecBtleBatt(long instance, boolean instance_is_owned) {
    this.instance = instance;
    this.instance_is_owned = instance_is_owned;
  }
  public static CruxCodecBtleBatt createWrapperFromOwnedInstance(long instance) {
    return new CruxCodecBtleBatt(instance, true);
  }
  public static CruxCodecBtleBatt createWrapperFromBorrowedInstance(long instance) {
    return new CruxCodecBtleBatt(instance, false);
  }
  public static CruxCodecBtleBatt createWrapper() {
    // The fresh handle from create is owned by this wrapper, so finalize will destroy it.
    long native_result = create();
    return new CruxCodecBtleBatt(native_result, true);
  }
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (instance_is_owned) {
      destroy(instance);
    }
  }
  public long getLevelPercent(
  ) {
    return get_level_percent(instance);
  }
  public long getPowerState(
  ) {
    return get_power_state(instance);
  }
  public boolean percentDecodePacket(
      long in,
      long byte_len) {
    // Input arrives as a raw long plus a byte length rather than a Java array; both go to native
    // code unchecked, and its boolean result is returned as it is.
    return percent_decode_packet(instance, in, byte_len);
  }
  public boolean powerStateDecodePacket(
      long in,
      long byte_len) {
    return power_state_decode_packet(instance, in, byte_len);
  }
  public static native long create();
  public static native void destroy(long this_instance);
  public static native long get_level_percent(long this_instance);
  public static native long get_power_state(long this_instance);
  public static native boolean percent_decode_packet(long this_instance, long in, long byte_len);
  public static native boolean power_state_decode_packet(long this_instance, long in, long byte_len);
}
