/*
 * Wraps a native file encoder handle under the same owned or borrowed rule as the other wrappers,
 * with finalize destroying only owned ones.
 */
package com.ralrevio.cruxjni.crux.codecs;

public class CruxFileEncoder {
	private final long instance;
	private final boolean instance_is_owned;

	public long getBorrowedInstance() { return this.instance; }

	private CruxFileEncoder(long instance, boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	public static CruxFileEncoder createWrapperFromOwnedInstance(long instance) {
		return new CruxFileEncoder(instance, true);
	}
	public static CruxFileEncoder createWrapperFromBorrowedInstance(long instance) {
		return new CruxFileEncoder(instance, false);
	}
	/**
	 * null_str goes unchanged to the native create, and the new handle is owned by the wrapper.
	 */
	public static CruxFileEncoder createWrapper(String null_str) {
		long instance = create(null_str);
		return new CruxFileEncoder(instance, true);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) {
			CruxFileEncoder.destroy(this.instance);
		}
	}



	/**
	 * Returns a raw encoder handle, not a CruxEncoder; wrap it with one of CruxEncoder's factories
	 * to call its writers.
	 */
	public long getEncoder() { return CruxFileEncoder.get_encoder(this.instance); }

	public static native long create(String null_str);
	public static native void destroy(long file_encoder);
	public static native long get_encoder(long file_encoder);

}
