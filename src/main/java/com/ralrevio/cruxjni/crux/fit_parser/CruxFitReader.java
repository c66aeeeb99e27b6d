package com.ralrevio.cruxjni.crux.fit_parser;

public class CruxFitReader {
	
	private final long instance;
	private final boolean instance_is_owned;
	
	/**
	 * Raw handle; keep this wrapper reachable while using it, since an owned handle is freed in
	 * finalize.
	 */
	public long getBorrowedInstance() {
		return this.instance;
	}
	
	private CruxFitReader(long instance, boolean ownership) {
		this.instance = instance;
		this.instance_is_owned= ownership;
	}
	
	public static CruxFitReader createWrapperFromOwnedInstance(long instance) {
		return new CruxFitReader(instance, true);
	}

	public static CruxFitReader createWrapperFromBorrowedInstance(long instance) {
		return new CruxFitReader(instance, false);
	}
	
	/**
	 * The handle from create is always marked owned, so finalize frees it; create's result is not
	 * checked before wrapping.
	 */
	public static CruxFitReader createWrapper(String path) {
		long instance = create(path);
		return new CruxFitReader(instance, true);
	}
	


	
	// free native heap memory if instance is owned
	@Override
	protected void finalize() throws Throwable {
		// Freed only when owned; a borrowed handle stays with its creator.
		super.finalize();
		if (this.instance_is_owned) {
			destroy(this.instance);
		}
	}
	
	/**
	 * 
	 * @return the buffer size
	 */
	public long getBufferSize() {
		return get_buffer_size(this.instance);
	}
	
	/**
	 * 
	 * @return the current file position
	 */
	public int getFilePosition() {
		return get_file_position(this.instance);
	}
	
	/**
	 * 
	 * @return the path provided during creation
	 */
	public String getPath() {
		return get_path(this.instance);
	}
	
	/**
	 * 
	 * @return true if the FIT file is complete
	 */
	public boolean isFitComplete() {
		return is_fit_complete(this.instance);
	}
	
	/**
	 * Read next bytes from file (before decoding into messages)
	 */
	public int readNext() {
		// Returns the native status unchanged; this wrapper neither checks it nor throws.
		return read_next(this.instance);
	}
	
	/**
	 * Skip the file header for subsequent parsing
	 */
	public void skipHeader() {
		skip_header(this.instance);
	}

	// Native functions

	public static native long create(String path);
	public static native void destroy(long instance);
	
	public static native long get_buffer_size(long instance);
	public static native int get_file_position(long instance);
	public static native String get_path(long instance);
	public static native boolean is_fit_complete(long instance);
	public static native int read_next(long instance);
	public static native void skip_header(long instance);
}
