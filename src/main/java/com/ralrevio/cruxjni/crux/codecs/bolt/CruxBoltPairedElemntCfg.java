package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Wrapper around a native configuration that holds paired elements. It follows the same owned or
 * borrowed rule as the other wrappers.
 */
public class CruxBoltPairedElemntCfg {

	/**
	 * A reference to the C++ BoltPairedElemntCfg object.
	 */
	private final long instance;

	/**
	 * Returned without transferring ownership. Keep this wrapper reachable while the handle is
	 * used.
	 */
	public long getBorrowedInstance() {
		return (this.instance);
	}

	private final boolean instance_is_owned;

	/**
	 * Instantiates a new CruxBoltPairedElemntCfg wrapper.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemntCfg object.
	 * @param instance_is_owned  true if the new wrapper is responsible for releasing the wrapped C++ BoltPairedElemntCfg; false otherwise.
	 */
	private CruxBoltPairedElemntCfg(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}

	/**
	 * Creates a CruxBoltPairedElemntCfg around the given BoltPairedElemntCfg.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemntCfg object to be held by the wrapper. The new wrapper takes ownership of the referenced object and will release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPairedElemntCfg createWrapperFromOwnedInstance(long instance) {
		// Use this only for a handle that no other wrapper owns. Two owning wrappers would each
		// destroy it.
		return (new CruxBoltPairedElemntCfg(instance, true));
	}

	/**
	 * Creates a CruxBoltPairedElemntCfg around the given BoltPairedElemntCfg.
	 *
	 * @param instance  a handle to a C++ BoltPairedElemntCfg object to be held by the wrapper. The new wrapper does not have ownership of the referenced object and will not release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPairedElemntCfg createWrapperFromBorrowedInstance(long instance) {
		return (new CruxBoltPairedElemntCfg(instance, false));
	}

	/**
	 * Instantiates a CruxBoltPairedElemntCfg around a new C++ BoltPairedElemntCfg instance.
	 */
	public static CruxBoltPairedElemntCfg createWrapper() {
		// Creates a native configuration from no input and wraps it as owned.
		long create = create();

		return new CruxBoltPairedElemntCfg(create, true);
	}

	/**
	 * Instantiates a CruxBoltPairedElemntCfg around a new C++ BoltPairedElemntCfg instance.
	 *
	 * @param data  byte stream
	 * @param len  length of stream
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPairedElemntCfg createWrapperFromData(byte[] data, int len) {
		// len is passed separately from data, so it must not exceed data.length; the Java side
		// does not check this. The result is wrapped as owned.
		long create_from_data = create_from_data(
			data,
			len);

		return (new CruxBoltPairedElemntCfg(create_from_data, true));
	}

	/*
	 * Releases the wrapped object when it is owned by this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (this.instance_is_owned) {
			CruxBoltPairedElemntCfg.destroy(this.instance);
		}
	}

	/**
	 * Adds a paired elements
	 * @param elem_index paired elements index to add
	 * @param paired_elemnt a paired elemnt
	 * @return true if paired elemnt is added, false otherwise
	 */
	public boolean addPairedElemnt(int elem_index, long paired_elemnt) {
		// paired_elemnt is a raw native handle, for example from
		// CruxBoltPairedElemnt.getBorrowedInstance(). Keep its wrapper reachable until this call
		// returns.
		return add_paired_elemnt(
			this.instance,
			elem_index,
			paired_elemnt);
	}

	/**
	 * Returns a clone of a paired elemnt
	 *
	 * @param elem_index paired elements index to clone
	 * @return a clone of the specified paired elemnt
	 */
	public long clonePairedElemnt(int elem_index) {
		// Returns a new bare handle. Nothing releases it unless the caller wraps it as owned, for
		// example with CruxBoltPairedElemnt.createWrapperFromOwnedInstance.
		return clone_paired_elemnt(
			this.instance,
			elem_index);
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
	 * Returns paired elements count
	 *
	 * @return count of paired elemnt
	 */
	public int getPairedElemntCount() {
		return get_paired_elemnt_count(
			this.instance);
	}

	/**
	 * Returns whether computer exists in paired element configuration
	 *
	 * @return true if computer exists in paired elements, false otherwise
	 */
	public boolean hasComputer() {
		return has_computer(
			this.instance);
	}

	public static native boolean add_paired_elemnt(long instance, int elem_index, long paired_elemnt);
	public static native long clone_paired_elemnt(long instance, int elem_index);
	public static native long create();
	public static native long create_from_data(byte[] data, int len);
	public static native boolean decode(long instance, long decoder);
	public static native void destroy(long instance);
	public static native boolean encode(long instance, long encoder);
	public static native int get_paired_elemnt_count(long instance);
	public static native boolean has_computer(long instance);

}
