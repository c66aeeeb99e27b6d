package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Wrapper around a native multisport configuration. It follows the same owned or borrowed rule as
 * the other wrappers.
 */
public class CruxBoltPmsCfg {

	/**
	 * A reference to the C++ BoltPmsCfg object.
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
	 * Instantiates a new CruxBoltPmsCfg wrapper.
	 *
	 * @param instance  a handle to a C++ BoltPmsCfg object.
	 * @param instance_is_owned  true if the new wrapper is responsible for releasing the wrapped C++ BoltPmsCfg; false otherwise.
	 */
	private CruxBoltPmsCfg(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}

	/**
	 * Creates a CruxBoltPmsCfg around the given BoltPmsCfg.
	 *
	 * @param instance  a handle to a C++ BoltPmsCfg object to be held by the wrapper. The new wrapper takes ownership of the referenced object and will release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPmsCfg createWrapperFromOwnedInstance(long instance) {
		// Use this only for a handle that no other wrapper owns. Two owning wrappers would each
		// destroy it.
		return (new CruxBoltPmsCfg(instance, true));
	}

	/**
	 * Creates a CruxBoltPmsCfg around the given BoltPmsCfg.
	 *
	 * @param instance  a handle to a C++ BoltPmsCfg object to be held by the wrapper. The new wrapper does not have ownership of the referenced object and will not release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltPmsCfg createWrapperFromBorrowedInstance(long instance) {
		return (new CruxBoltPmsCfg(instance, false));
	}

	/**
	 * Instantiates a CruxBoltPmsCfg around a new C++ BoltPmsCfg instance.
	 * @param cfg_type  configuration type
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPmsCfg createWrapper(int cfg_type) {
		// cfg_type takes a CruxBoltPmsCfgType value. The new native configuration is owned by this
		// wrapper.
		long create = create(cfg_type);

		return new CruxBoltPmsCfg(create, true);
	}

	/**
	 * Instantiates a CruxBoltPmsCfg around a new C++ BoltPmsCfg instance.
	 *
	 * @param data  byte stream
	 * @param len  length of stream
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPmsCfg createWrapperFromDecode(byte[] data, int len) {
		// Builds from raw bytes, unlike createWrapperFromDecoder, which reads from a decoder
		// handle. len must not exceed data.length; the Java side does not check it.
		long create_from_decode = create_from_decode(
			data,
			len);

		return (new CruxBoltPmsCfg(create_from_decode, true));
	}

	/**
	 * Instantiates a CruxBoltPmsCfg around a new C++ BoltPmsCfg instance.
	 *
	 * @param decoder  a decoder
	 * @return the newly created wrapper user object.
	 */
	public static CruxBoltPmsCfg createWrapperFromDecoder(long decoder) {
		long create_from_decoder = create_from_decoder(decoder);

		// Only the resulting configuration is owned here; the decoder handle is not stored.
		return (new CruxBoltPmsCfg(create_from_decoder, true));
	}

	/*
	 * Releases the wrapped object when it is owned by this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (this.instance_is_owned) {
			// Only an owned handle is destroyed, and only when the garbage collector finalizes
			// this wrapper.
			CruxBoltPmsCfg.destroy(this.instance);
		}
	}

	/**
	 * Adds a profile id at specified index
	 *
	 * @param index index of element add profile id
	 * @param profile_id profile id of the element
	 * @return the value returned by the native layer
	 */
	public int addProfileId(int index, int profile_id) {
		return add_profile_id(
			this.instance,
			index,
			profile_id);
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
		return encode(
			this.instance,
			encoder);
	}

	/**
	 * Returns the configuration type
	 *
	 * @return the configuration type
	 */
	public int getCfgType() {
		return get_cfg_type(
			this.instance);
	}

	/**
	 * Returns a profile id stored in a specific location
	 *
	 * @param index index of element to get profile id of
	 * @return profile id
	 */
	public int getProfileId(int index) {
		// Profile ids and workout types have separate counts, getProfileIdsCount and
		// getWorkoutTypesCount. Iterate each list with its own count.
		return get_profile_id(
			this.instance,
			index);
	}

	/**
	 * Returns the profile id count
	 *
	 * @return profile ids count
	 */
	public int getProfileIdsCount() {
		return get_profile_ids_count(
			this.instance);
	}

	/**
	 * Returns a workout type stored in a specific location
	 *
	 * @param index index of element to get workout type of
	 * @return workout type
	 */
	public int getWorkoutType(int index) {
		return get_workout_type(
			this.instance,
			index);
	}

	/**
	 * Returns the workout types count
	 *
	 * @return workout types count
	 */
	public int getWorkoutTypesCount() {
		return get_workout_types_count(
			this.instance);
	}

	/**
	 * Returns the enabled status of auto transitions
	 *
	 * @return true if auto transitions are enabled, false otherwise
	 */
	public boolean isAutoTransitionsEnabled() {
		return is_auto_transitions_enabled(
			this.instance);
	}

	/**
	 * Returns the enabled status of transition sessions
	 *
	 * @return true if transition sessions are enabled, false otherwise
	 */
	public boolean isTransitionSessionsEnabled() {
		return is_transition_sessions_enabled(
			this.instance);
	}

	/**
	 * Moves element at source index to destination index
	 *
	 * @param source_index index of the element to move
	 * @param dest_index index to move the element to
	 * @return true if the element was moved; false otherwise
	 */
	public boolean moveProfile(int source_index, int dest_index) {
		// After a move, the positions used by getProfileId and addProfileId refer to the reordered
		// list, so any index held from before the move may now point at a different profile.
		return move_profile(
			this.instance,
			source_index,
			dest_index);
	}

	/**
	 * Sets the enabled status of auto transitions
	 *
	 * @param enabled true enables auto transitions
	 */
	public void setAutoTransitionsEnabled(boolean enabled) {
		set_auto_transitions_enabled(
			this.instance,
			enabled);
	}

	/**
	 * Sets the enabled status of transition sessions
	 *
	 * @param enabled true enables transition sessions
	 */
	public void setTransitionSessionsEnabled(boolean enabled) {
		set_transition_sessions_enabled(
			this.instance,
			enabled);
	}

	/**
	 * All natives are public and static and take the raw handle first. Calling them directly
	 * bypasses the ownership tracking of the wrappers.
	 */
	public static native int add_profile_id(long instance, int index, int profile_id);
	public static native long clone(long instance);
    public static native long create(int iCfgType);
    public static native long create_from_decode(byte[] data, int len);
	public static native long create_from_decoder(long decoder);
	public static native boolean decode(long instance, long decoder);
	public static native void destroy(long instance);
	public static native boolean encode(long instance, long encoder);
	public static native int get_cfg_type(long instance);
	public static native int get_profile_id(long instance, int index);
	public static native int get_profile_ids_count(long instance);
	public static native long get_size();
	public static native int get_workout_type(long instance, int index);
	public static native int get_workout_types_count(long instance);
	public static native boolean is_auto_transitions_enabled(long instance);
    public static native boolean is_transition_sessions_enabled(long instance);
    public static native boolean move_profile(long instance, int source_index, int dest_index);
	public static native void set_auto_transitions_enabled(long instance, boolean enabled);
	public static native void set_transition_sessions_enabled(long instance, boolean enabled);

}
