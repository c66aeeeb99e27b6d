package com.ralrevio.cruxjni.crux.fit_delta;

/**
 * Uses the same owned/borrowed handle scheme; only an owned wrapper frees its handle, once, from
 * finalize.
 */
public class CruxFitDeltaEncoder {
	
	private final long instance;
	private final boolean instance_is_owned;
	
	/**
	 * Raw handle; keep the wrapper reachable while it is used, or finalize may free it.
	 */
	public long getBorrowedInstance() {
		return this.instance;
	}
	
	private CruxFitDeltaEncoder(long instance, boolean ownership) {
		this.instance = instance;
		this.instance_is_owned= ownership;
	}
	
	/**
	 * Wrap each owned handle only once; a second owned wrapper would destroy it twice.
	 */
	public static CruxFitDeltaEncoder createWrapperFromOwnedInstance(long instance) {
		return new CruxFitDeltaEncoder(instance, true);
	}
	
	public static CruxFitDeltaEncoder createWrapperFromBorrowedInstance(long instance) {
		return new CruxFitDeltaEncoder(instance, false);
	}
	


	
	// free native heap memory if instance is owned
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.instance_is_owned) {
			destroy(this.instance);
		}
	}
	
	/**
	 * @return the overall # of FIT messages written
	 */
	public int getMessagesWrittenCount() {
		return get_messages_written_count(this.instance);
	}
	
	/**
	 * @return the # of FIT messages included in the last delta
	 */
	public int mesgsWrittenInLastDelta() {
		return mesgs_written_in_last_delta(this.instance);
	}
	
	/**
	 * @return true if a session message was written
	 */
	public boolean wroteSessionMessage() {
		return wrote_session_message(this.instance);
	}

	// Native functions
	
	public static native void destroy(long instance);
	
	public static native int get_messages_written_count(long instance);
	public static native int mesgs_written_in_last_delta(long instance);
	public static native boolean wrote_session_message(long instance);
}
