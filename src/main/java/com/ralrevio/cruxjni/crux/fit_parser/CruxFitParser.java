/*
 * Wraps a native FIT message parser handle, with ownership fixed when the wrapper is created;
 * owned wrappers destroy the handle in finalize. Instance methods forward the stored handle to
 * static natives for cancelling, reporting position and CRC state, and stepping through or
 * finishing parsing.
 */
package com.ralrevio.cruxjni.crux.fit_parser;

public class CruxFitParser {
	
	private final long instance;
	private final boolean instance_is_owned;
	
	public long getBorrowedInstance() {
		return this.instance;
	}
	
	private CruxFitParser(long instance, boolean ownership) {
		this.instance = instance;
		this.instance_is_owned= ownership;
	}
	
	public static CruxFitParser createWrapperFromOwnedInstance(long instance) {
		return new CruxFitParser(instance, true);
	}
	
	public static CruxFitParser createWrapperFromBorrowedInstance(long instance) {
		return new CruxFitParser(instance, false);
	}
	


	
	// free native heap memory if instance is owned
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only an owned handle is destroyed, so a borrowed parser stays alive for its real owner.
		if (this.instance_is_owned) {
			destroy(this.instance);
		}
	}
	
	/**
	 * If parsing was active it will be aborted.
	 */
	public void cancel() {
		// Calls the static native overload cancel(long); Java picks that overload from the
		// argument type, not this instance method with no parameters.
		cancel(this.instance);
	}
	
	/**
	 * 
	 * @return the current file position
	 */
	public int getFilePosition() {
		return get_file_position(this.instance);
	}
	
	public boolean isCancelled() {
		return is_cancelled(this.instance);
	}
	
	public boolean isFitCrcValid() {
		return is_fit_crc_valid(this.instance);
	}
	
	public int parseAll() {
		return parse_all(this.instance);
	}
	
	/**
	 * Advance to the next FIT message
	 */
	public int parseNext() {
		return parse_next(this.instance);
	}


	// Native functions

	public static native void cancel(long instance);
	/**
	 * Takes no handle, so it can be called without a parser instance; both ints go to native code
	 * unchanged.
	 */
	public static native boolean check_error(int retval, int CruxFitParserErrorCode);
	public static native void destroy(long instance);

	public static native int get_file_position(long instance);
	public static native boolean is_cancelled(long instance);
	public static native boolean is_fit_crc_valid(long instance);
	public static native int parse_all(long instance);
	public static native int parse_next(long instance);

}
