package com.ralrevio.cruxjni.crux.utility;

/**
 * Same owned/borrowed pattern as the other wrappers. finalize frees an owned instance whatever
 * retainCount reports.
 */
public class CruxReferenceMutex {
    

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

    
    private CruxReferenceMutex(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will free the C++ instance in its finalize() function.
	 */
    public static CruxReferenceMutex createWrapperFromOwnedInstance(long instance) {
    	return new CruxReferenceMutex(instance, true);
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will <b>NOT</b> free the C++ instance in its finalize() function.
	 */
    public static CruxReferenceMutex createWrapperFromBorrowedInstance(long instance) {
    	return new CruxReferenceMutex(instance, false);
    }

    /**
     * name goes to native code unchanged. The wrapper owns the result and destroys it when
     * collected.
     */
    public static CruxReferenceMutex createWrapper(String name) {
        long instance = create(name);
        return new CruxReferenceMutex(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed instances are left for their owner to free.
        if (instance_is_owned)
            destroy(instance);
    }

    /**
     * Returns the native result unchanged. Ownership of the wrapper is unaffected.
     */
    public boolean release() {
        return release(instance);
    }

    public int retainCount() {
        return retain_count(instance);
    }

    //// constructors etc
    public static native long create(String name);

    public static native void destroy(long instance);

    //// instance methods
    
    public static native boolean release(long instance);

    public static native int retain_count(long instance);
}
