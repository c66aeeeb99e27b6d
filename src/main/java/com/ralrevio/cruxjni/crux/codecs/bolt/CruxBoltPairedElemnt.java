package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Wrapper around a native paired-element handle, using the same owned or borrowed rule as the
 * other wrappers in this package.
 */
public class CruxBoltPairedElemnt {

	/**
	 * A reference to the C++ BoltPairedElemnt object.
	 */
	private final long instance;

	/**
	 * Returned without transferring ownership. Do not destroy it, and keep this wrapper reachable
	 * while the handle is used.
	 */
	public long getBorrowedInstance() {
		return (this.instance);
	}

	private final boolean instance_is_owned;

	/**
	 * Instantiates a new CruxBoltPairedElemnt wrapper.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemnt object.
	 * @param instance_is_owned  true if the new wrapper is responsible for releasing the wrapped C++ BoltPairedElemnt; false otherwise.
	 */
	private CruxBoltPairedElemnt(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}

	/**
	 * Creates a CruxBoltPairedElemnt around the given BoltPairedElemnt.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemnt object to be held by the wrapper. The new wrapper takes ownership of the referenced object and will release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPairedElemnt createWrapperFromOwnedInstance(long instance) {
		// Use this only for a handle that no other wrapper owns. Two owning wrappers would each
		// destroy it.
		return (new CruxBoltPairedElemnt(instance, true));
	}

	/**
	 * Creates a CruxBoltPairedElemnt around the given BoltPairedElemnt.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemnt object to be held by the wrapper. The new wrapper does not have ownership of the referenced object and will not release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPairedElemnt createWrapperFromBorrowedInstance(long instance) {
		return (new CruxBoltPairedElemnt(instance, false));
	}

	/**
	 * Instantiates a CruxBoltPairedElemnt around a new C++ BoltPairedElemnt instance.
	 *
	 * @param bolt_type  type from BoltType.
	 * @param hex_key  hex key of specified element.
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPairedElemnt createWrapper(int bolt_type, long hex_key) {
		// The new native element is wrapped as owned and destroyed when this wrapper is finalized.
		long create = create(
			bolt_type,
			hex_key);

		return new CruxBoltPairedElemnt(create, true);
	}

	/**
	 * Instantiates a CruxBoltPairedElemnt around a new C++ BoltPairedElemnt instance.
	 *
	 * @param decoder  decodes a byte stream.
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPairedElemnt createWrapperFromDecoder(long decoder) {
		// Builds the element from the decoder in native code. Only the result is owned here; the
		// decoder handle is not stored.
		long create = create_from_decoder(decoder);

		return (new CruxBoltPairedElemnt(create, true));
	}

	/*
	 * Releases the wrapped object when it is owned by this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (this.instance_is_owned) {
			CruxBoltPairedElemnt.destroy(this.instance);
		}
	}

	/**
	 * Returns a clone of a paired elemnt object
	 *
	 * @return a clone of the specified paired elemnt object
	 */
	public long clone_() {
		// Named clone_ because an instance clone() returning long would clash with Object.clone(),
		// which returns Object. The result is a bare handle that is never released unless it is
		// wrapped, for example with createWrapperFromOwnedInstance.
		return clone(
			this.instance);
	}

	/*
	 * Returns a clone of the BTLE advertising name
	 *
	 * @return clone of the BTLE advertising name
	 */
	public String cloneBtleAdvertisingName() {
		// Returns a Java String, so unlike clone_() there is no native handle to release.
		return clone_btle_advertising_name(
			this.instance);
	}

	/**
	 * Performs object decoding.
	 *
	 * @param decoder the decoder.
	 * @return true if the decoding was performed successfully; false otherwise.
	 */
	public boolean decode(long decoder) {
		// This resolves to the static two-argument native decode, not to this method.
		return decode(
			this.instance,
			decoder);
	}

	/**
	 * Performs object encoding.
	 *
	 * @param encoder the encoder.
	 * @return true if the encoding was performed successfully; false otherwise.
	 */
	public boolean encode(long encoder) {
		// This resolves to the static two-argument native encode, not to this method.
		return encode(
			this.instance,
			encoder);
	}

	/**
	 * Returns Bolt type of specified element.
	 *
	 * @return bolt type
	 */
	public int getBoltType() {
		return get_bolt_type(
			this.instance);
	}

	/**
	 * Returns hex key of specificed element
	 *
	 * @return hex key
	 */
	public long getHexKey() {
		return get_hex_key(
			this.instance);
	}

	public static native long clone(long instance);
	public static native String clone_btle_advertising_name(long instance);
	public static native long create(int bolt_type, long hex_key);
	public static native long create_from_decoder(long decoder);
	public static native boolean decode(long instance, long decoder);
	public static native void destroy(long instance);
	public static native boolean encode(long instance, long encoder);
	public static native int get_bolt_type(long instance);
	public static native int get_encode_len(boolean extended);
	public static native long get_hex_key(long instance);

}
