/*
 * Wraps a native encoder, held as a long handle, that writes typed values and can report its
 * length and single bytes. Ownership follows the same rule as in the decoder: owned handles are
 * destroyed in finalize, and borrowed ones never are. Each writer forwards the handle and value to
 * the static native method of the same name and returns its boolean result.
 */
package com.ralrevio.cruxjni.crux.codecs;

public class CruxEncoder {
	private final long instance;
	private final boolean instance_is_owned;

	/**
	 * Raw handle, still owned by this wrapper when it was created as owned, so do not destroy it.
	 */
	public long getBorrowedInstance() { return this.instance; }

	private CruxEncoder(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	public static CruxEncoder createWrapperFromOwnedInstance(long instance) {
		return new CruxEncoder(instance, true);
	}
	/**
	 * The wrapper never destroys a borrowed handle, so its owner must free it and keep it alive in
	 * the meantime.
	 */
	public static CruxEncoder createWrapperFromBorrowedInstance(long instance) {
		return new CruxEncoder(instance, false);
	}

	/**
	 * Owned encoders are freed only when the collector finalizes the wrapper, which happens at no
	 * fixed time.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) {
			CruxEncoder.destroy(this.instance);
		}
	}



	public boolean bool(boolean val) { return CruxEncoder.bool(this.instance, val); }
	/**
	 * wrap_len is an int here, while the decoder's buffer calls take a long.
	 */
	public boolean bytes(byte[] msg_buf, int wrap_len) { return CruxEncoder.bytes(this.instance, msg_buf, wrap_len); }
	public boolean bytesWithLength(byte[] msg_buf, int wrap_len) { return CruxEncoder.bytes_with_length(this.instance, msg_buf, wrap_len); }
	public boolean _Double(double val) { return CruxEncoder._double(this.instance, val); }
	public boolean finish() { return CruxEncoder.finish(this.instance); }
	/**
	 * The eight booleans, in order bit0 to bit7, go to a single native flags8 call.
	 */
	public boolean flags8(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7) { return CruxEncoder.flags8(this.instance, bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7); }
	public boolean _Float(float val) { return CruxEncoder._float(this.instance, val); }
	/**
	 * getByte and getLength return a byte by index and the length, as reported by the native
	 * encoder.
	 */
	public int getByte(int index) { return CruxEncoder.get_byte(this.instance, index); }
	public int getLength() { return CruxEncoder.get_length(this.instance); }
	public void reset() { CruxEncoder.reset(this.instance); }
	public boolean sint16(int val_s16) { return CruxEncoder.sint16(this.instance, val_s16); }
	public boolean sint32(int val_s32) { return CruxEncoder.sint32(this.instance, val_s32); }
	public boolean sint8(int val_s8) { return CruxEncoder.sint8(this.instance, val_s8); }
	public boolean string(String str) { return CruxEncoder.string(this.instance, str); }
	public boolean stringWithLength(String str) { return CruxEncoder.string_with_length(this.instance, str); }
	public boolean uint16(int val_u16) { return CruxEncoder.uint16(this.instance, val_u16); }
	/**
	 * uint24 and uint32 take a long, so unsigned values up to 0xFFFFFFFF can be passed without
	 * turning negative as an int.
	 */
	public boolean uint24(long val_u32) { return CruxEncoder.uint24(this.instance, val_u32); }
	public boolean uint32(long val_u32) { return CruxEncoder.uint32(this.instance, val_u32); }
	/**
	 * Two 4-bit values in one call; val_u4_1 comes first in the argument list.
	 */
	public boolean uint4s(int val_u4_1, int val_u4_0) { return CruxEncoder.uint4s(this.instance, val_u4_1, val_u4_0); }
	/**
	 * uint64 takes a Java long, so a value above 2^63 - 1 must be passed as its negative
	 * two's-complement bit pattern.
	 */
	public boolean uint64(long val_u64) { return CruxEncoder.uint64(this.instance, val_u64); }
	public boolean uint8(int val_u8) { return CruxEncoder.uint8(this.instance, val_u8); }

	native public static boolean bool(long encoder, boolean val);
	native public static boolean bytes(long encoder, byte[] msg_buf, int wrap_len);
	native public static boolean bytes_with_length(long encoder, byte[] msg_buf, int wrap_len);
	native public static boolean _double(long encoder, double val);
    native public static boolean _float(long encoder, float val);

	native public static boolean finish(long encoder);
    native public static boolean flags8(long encoder, boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7);
    native public static int get_byte(long encoder, int index);
    native public static int get_length(long encoder);
    /**
     * set_flags8 takes no encoder handle and returns an int, and no instance method wraps it.
     */
    native public static int set_flags8(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7);
    native public static boolean sint16(long encoder, int val_s16);
    native public static boolean sint32(long encoder, int val_s32);
    native public static boolean sint8(long encoder, int val_s8);
    native public static boolean string(long encoder, String str);
    native public static boolean string_with_length(long encoder, String str);
    native public static boolean uint16(long encoder, int val_u16);
    native public static boolean uint24(long encoder, long val_u32);
    native public static boolean uint32(long encoder, long val_u32);
    native public static boolean uint4s(long encoder, int val_u4_1, int val_u4_0);
    native public static boolean uint64(long encoder, long val_u64);
    native public static boolean uint8(long encoder, int val_u8);

	native public static void destroy(long encoder);

    /**
     * Copy a {@code double} to a {@code long}.
     *
     * @param val a {@code double}
     * @return the given double as a {@code long}
     */
    public static native long pack_double(double val);

    /**
     * Copy a {@code float} to a {@code long}.
     *
     * @param val a {@code float}
     * @return the given float as a {@code long}
     */
    public static native long pack_float(float val);

    /**
     * Declared apart from the other writers; the instance reset() above calls it with the stored
     * handle.
     */
    public static native void reset(long encoder);

}
