package com.ralrevio.cruxjni.crux.codecs.bolt;

/**
 * Wraps a native file-info handle. No factory here creates a new native object, so instances only
 * come from existing handles.
 */
public class CruxBoltFileInfo {

	/**
	 * A reference to the C++ BoltFileInfo object.
	 */
	private final long instance;

	/**
	 * Returned without transferring ownership. Keep this wrapper reachable while the handle is in
	 * use, since finalizing an owning wrapper destroys it.
	 */
	public long getBorrowedInstance() {
		return (this.instance);
	}

	private final boolean instance_is_owned;

	/**
	 * Instantiates a new CruxBoltFileInfo wrapper.
	 *
	 * @param instance  a handle to a C++ BoltFileInfo object.
	 * @param instance_is_owned  true if the new wrapper is responsible for releasing the wrapped C++ BoltFileInfo; false otherwise.
	 */
	private CruxBoltFileInfo(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}

	/**
	 * Creates a CruxBoltFileInfo around the given BoltFileInfo.
	 *
	 * @param instance  a handle to a C++ BoltFileInfo object to be held by the wrapper. The new wrapper takes ownership of the referenced object and will release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltFileInfo createWrapperFromOwnedInstance(long instance) {
		// Use this only for a handle that no other wrapper owns. Two owning wrappers would each
		// destroy it.
		return (new CruxBoltFileInfo(instance, true));
	}

	/**
	 * Creates a CruxBoltFileInfo around the given BoltFileInfo.
	 *
	 * @param instance  a handle to a C++ BoltFileInfo object to be held by the wrapper. The new wrapper does not have ownership of the referenced object and will not release it when the wrapper is eventually finalized.
	 * @return the newly created wrapper object.
	 */
	public static CruxBoltFileInfo createWrapperFromBorrowedInstance(long instance) {
		return (new CruxBoltFileInfo(instance, false));
	}

	/*
	 * Releases the wrapped object when it is owned by this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Only an owned handle is destroyed, and only when the garbage collector finalizes this
		// wrapper.
		if (this.instance_is_owned) {
			CruxBoltFileInfo.destroy(this.instance);
		}
	}

	/**
	 * Returns base folder
	 *
	 * @return the base folder of the file system
	 */
	public String getBaseFolder() {
		return get_base_folder(
			this.instance);
	}

	/**
	 * Returns whether the traversal was aborted
	 *
	 * @return true if aborted, false otherwise
	 */
	public boolean isTraverseAborted() {
		// Each traversal flag is read by its own native call. Reading all three is not a single
		// snapshot.
		return is_traverse_aborted(
			this.instance);
	}

	/**
	 * Returns completed
	 *
	 * @return true if completed, false otherwise
	 */
	public boolean isTraverseCompleted() {
		return is_traverse_completed(
			this.instance);
	}

	/**
	 * Returns started
	 *
	 * @return true if started, false otherwise
	 */
	public boolean isTraverseStarted() {
		return is_traverse_started(
			this.instance);
	}

	/**
	 * Processes the file
	 */
	public void process() {
		// Calls the static native process(long). The overload is chosen by argument count, so this
		// does not recurse.
		process(
			this.instance);
	}

	public static native void destroy(long instance);
	public static native String get_base_folder(long instance);
	public static native boolean is_traverse_aborted(long instance);
	public static native boolean is_traverse_completed(long instance);
	public static native boolean is_traverse_started(long instance);
	public static native void process(long instance);

}
