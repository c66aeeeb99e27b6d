/*
 * Wraps a native FIT tool object that validates files by name. createWrapper makes a new native
 * object that the wrapper owns, while the two other factories wrap an existing handle.
 * validateFile returns one of the CruxFitToolResult codes, and CruxFitToolResult.toString turns a
 * code into a readable name through native code.
 */
package com.ralrevio.cruxjni.crux.fit_tool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitTool {
	
	private final long instance;
	private final boolean instance_is_owned;
	
	public long getBorrowedInstance() {
		return this.instance;
	}
	
	private CruxFitTool(long instance, boolean ownership) {
		this.instance = instance;
		this.instance_is_owned= ownership;
	}
	
	public static CruxFitTool createWrapperFromOwnedInstance(long instance) {
		return new CruxFitTool(instance, true);
	}

	public static CruxFitTool createWrapperFromBorrowedInstance(long instance) {
		return new CruxFitTool(instance, false);
	}
	
	/**
	 * The handle from create() belongs to this wrapper, so finalize destroys it when the wrapper
	 * is collected.
	 */
	public static CruxFitTool createWrapper() {
		long instance = create();
		return new CruxFitTool(instance, true);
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
	 * Status codes from validateFile: 0 means success and 1 to 6 name the kinds of failure; the
	 * values are ints so they cross JNI unchanged.
	 */
	public static class CruxFitToolResult {
		public static final int SUCCESS                   = 0;

		public static final int ERROR_INVALID_PARAMETERS  = 1;
		public static final int ERROR_INVALID_EXTENSION   = 2;
		public static final int ERROR_FILE_IO             = 3;
		public static final int ERROR_NO_FILE_ID          = 4;
		public static final int ERROR_PARSING_ERROR       = 5;
		public static final int ERROR_INVALID_FIT_FILE_TYPE
							                                = 6;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxFitToolResultEnum {}
		
		/**
		 * Asks native code for a debug name, and turns a null result into the text "NULL", so
		 * callers never get null back; for example, if result_debug_name(99) returns null,
		 * toString(99) returns "NULL".
		 */
		public static String toString(@CruxFitToolResultEnum int result) {
			String s = result_debug_name(result);
			return (s == null) ? "NULL" : s;
		}
	}

	/**
	 * @param inFileName a FIT filename
	 * @param flags validation flags
	 * 
	 * @return a CruxFitToolResult
	 * 
	 */
	public int validateFile(String inFileName, int flags) {
		// Both the file name and the flags go to native code unchanged, and the int comes back as
		// a CruxFitToolResult code.
		return validate_file(this.instance, inFileName, flags);
	}
	


	// Native functions
	
	public static native long create();
	public static native void destroy(long instance);

	public static native String result_debug_name(int result);
	public static native int validate_file(long instance, String inFileName, int flags);
}
