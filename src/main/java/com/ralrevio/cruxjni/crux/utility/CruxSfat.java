package com.ralrevio.cruxjni.crux.utility;

/**
 * Same owned/borrowed pattern as the other wrappers. Only an instance from createWrapper or
 * createWrapperFromOwnedInstance is destroyed in finalize.
 */
public class CruxSfat {

	private final long instance;

	/**
	 * @return the C++ instance that was borrowed / is owned.
	 * <p>
	 * An owned instance is not freed until this wrapper is garbage collected.
	 */
	public long getBorrowedInstance() {
		return instance;
	}

	private final boolean instance_is_owned;

    
    private CruxSfat(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will free the C++ instance in its finalize() function.
	 */
    public static CruxSfat createWrapperFromOwnedInstance(long instance) {
    	return new CruxSfat(instance, true);
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will <b>NOT</b> free the C++ instance in its finalize() function.
	 */
    public static CruxSfat createWrapperFromBorrowedInstance(long instance) {
    	return new CruxSfat(instance, false);
    }
    
	/**
	 * Takes no arguments. The new instance is owned and freed when this wrapper is collected.
	 */
	public static CruxSfat createWrapper() {
        long instance = create();
        return new CruxSfat(instance, true);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed instances are left for their owner to free.
        if (instance_is_owned)
            destroy(instance);
    }

    public long decodeHeader(String path) {
        return decode_header(instance, path);
    }

    public boolean decodeReadToPath(String path) {
        return decode_read_to_path(instance, path);
    }

    /**
     * time_created_s is an int count of seconds, so it is limited to the int range.
     */
    public boolean encodeHeader(int time_created_s, String path) {
        return encode_header(instance, time_created_s, path);
    }

    public boolean encodeWriteToFile(String path) {
        return encode_write_to_file(instance, path);
    }

    //// constructors etc
    /**
     * Create a new CruxSfat
     */
    public static native long create();

    //// instance methods
	public static native long decode_header(long instance, String path);

	public static native boolean decode_read_to_path(long instance, String path);

	public static native boolean encode_header(long instance, int time_created_s, String path);

	public static native boolean encode_write_to_file(long instance, String path);

	/**
	 * Called from finalize only for owned wrappers. Calling it directly on such an instance would
	 * free it twice.
	 */
	public static native void destroy(long instance);

    //// static methods
	public static native String type_filename(int type);

	/**
	 * Static, so it needs no instance. type goes to native code unchanged.
	 */
	public static native String type_string(int type);
}
