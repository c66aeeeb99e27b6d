/*
 * Wraps a native decoder, held as a long handle, that reads typed values from a byte buffer or a
 * file. The factories set whether the wrapper owns the handle. finalize destroys owned handles
 * only, and borrowed ones stay the caller's to free. Each instance method passes the stored handle
 * to the static native method of the matching name, so the static methods also work on bare
 * handles.
 */
package com.ralrevio.cruxjni.crux.codecs;

public class CruxDecoder {
	private final long instance;
	/**
	 * True when this wrapper must destroy the handle on finalization.
	 */
	private final boolean instance_is_owned;

	/**
	 * Gives out the raw handle without passing ownership; when this wrapper owns it, the handle is
	 * valid only while the wrapper stays reachable, because finalize destroys it.
	 */
	public long getBorrowedInstance() { return this.instance; }

	private CruxDecoder(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	public static CruxDecoder createWrapperFromOwnedInstance(long instance) {
		return new CruxDecoder(instance, true);
	}
	/**
	 * This wrapper never calls destroy, so the owner must keep the decoder alive while the wrapper
	 * is in use and free it afterwards.
	 */
	public static CruxDecoder createWrapperFromBorrowedInstance(long instance) {
		return new CruxDecoder(instance, false);
	}
	/**
	 * The native side creates a decoder from bytes and wrap_len, and the wrapper takes ownership
	 * of the result.
	 */
	public static CruxDecoder createWrapperFromBuffer(byte[] bytes, long wrap_len) {
		long instance = create_from_buffer(bytes, wrap_len);
		return new CruxDecoder(instance, true);
	}
	public static CruxDecoder createWrapperFromFile(String filename) {
		long instance = create_from_file(filename);
		return new CruxDecoder(instance, true);
	}

	/**
	 * Runs only when the garbage collector finalizes this object, at no fixed time, so an owned
	 * decoder's native memory is freed late, or not at all if finalization never runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) {
			CruxDecoder.destroy(this.instance);
		}
	}



	public boolean advance(long i) { return CruxDecoder.advance(this.instance, i); }
	public boolean bool() { return CruxDecoder.bool(this.instance); }
	public int bytesLength() { return CruxDecoder.bytes_length(this.instance); }
	public double _Double() { return CruxDecoder._double(this.instance); }
	public float _Float() { return CruxDecoder._float(this.instance); }
	public long getPosition() { return CruxDecoder.get_position(this.instance); }
	public long getRemaining() { return CruxDecoder.get_remaining(this.instance); }
	public boolean hasNotFailed() { return CruxDecoder.has_not_failed(this.instance); }
	public void initNoMalloc(byte[] bytes, long wrap_len) { CruxDecoder.init_no_malloc(this.instance, bytes, wrap_len); }
	public boolean isComplete() { return CruxDecoder.is_complete(this.instance); }
	public boolean isFailed() { return CruxDecoder.is_failed(this.instance); }
	public boolean resetFromBuffer(byte[] bytes, long wrap_len) { return CruxDecoder.reset_from_buffer(this.instance, bytes, wrap_len); }
	public boolean seekPosition(long position) { return CruxDecoder.seek_position(this.instance, position); }
	public int sint16() { return CruxDecoder.sint16(this.instance); }
	public int sint32() { return CruxDecoder.sint32(this.instance); }
	public int sint8() { return CruxDecoder.sint8(this.instance); }
	public String stringWithLength() { return CruxDecoder.string_with_length(this.instance); }
	public int uint16() { return CruxDecoder.uint16(this.instance); }
	public int uint16BigEndian() { return CruxDecoder.uint16_big_endian(this.instance); }
	/**
	 * The unsigned reads come back in wider Java types: uint8 and uint16 return int, and uint24
	 * and uint32 return long, so values up to 0xFFFFFFFF stay positive.
	 */
	public long uint24() { return CruxDecoder.uint24(this.instance); }
	public long uint32() { return CruxDecoder.uint32(this.instance); }
	public long uint64() { return CruxDecoder.uint64(this.instance); }
	public int uint8() { return CruxDecoder.uint8(this.instance); }

	native public static boolean advance(long decoder, long n_bytes);
	native public static boolean bool(long decoder);
	native public static int bytes_length(long decoder);
	native public static double _double(long decoder);
	native public static float _float(long decoder);
	native public static long get_position(long decoder);
	native public static long get_remaining(long decoder);
	native public static boolean has_not_failed(long decoder);
	native public static void init_no_malloc(long decoder, byte[] bytes, long wrap_len);
	/**
	 * These two bit tests take plain values, not a decoder handle.
	 */
	native public static boolean is_bit_set16(int val_u16, int bit);
	native public static boolean is_bit_set8(int val_u8, int bit);
	native public static boolean is_complete(long decoder);
	native public static boolean is_failed(long decoder);
	native public static boolean reset_from_buffer(long decoder, byte[] bytes, long wrap_len);
	native public static boolean seek_position(long decoder, long pos);
	native public static int sint16(long decoder);
	native public static int sint32(long decoder);
	native public static int sint8(long decoder);
	native public static String string_with_length(long decoder);
	native public static int uint16(long decoder);
	native public static int uint16_big_endian(long decoder);
	native public static long uint24(long decoder);
	native public static long uint32(long decoder);
	native public static long uint64(long decoder);
	native public static int uint8(long decoder);

    /**
     * Read a {@code double} back out of a {@code long}.
     *
     * @param packed_double a {@code double} stored in a {@code long}
     * @return the unpacked {@code double}
     */
    public static native double unpack_double(long packed_double);

    /**
     * Read a {@code float} back out of a {@code long}.
     *
     * @param packed_float a {@code float} stored in a {@code long}
     * @return the unpacked {@code float}
     */
    public static native float unpack_float(long packed_float);

	public static native long create_from_buffer(byte[] bytes, long wrap_len);
	public static native long create_from_file(String filename);
	/**
	 * Frees a handle; call it at most once per handle and never on one an owning wrapper holds,
	 * since that wrapper's finalize destroys it too.
	 */
	public static native void destroy(long decoder);

}
