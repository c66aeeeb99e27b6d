package com.ralrevio.cruxjni.crux.utility;

/**
    A Reader-Writer lock.
 */
public class CruxRwLock {
    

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

    
    private CruxRwLock(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will free the C++ instance in its finalize() function.
	 */
    public static CruxRwLock createWrapperFromOwnedInstance(long instance) {
    	return new CruxRwLock(instance, true);
    }
	
	/**
	 * Wraps the specified Java Native Pointer (long).
	 * <p>
	 * The JNW instance will <b>NOT</b> free the C++ instance in its finalize() function.
	 */
    public static CruxRwLock createWrapperFromBorrowedInstance(long instance) {
    	return new CruxRwLock(instance, false);
    }

    /**
     * name goes to native code unchanged. The wrapper owns the new lock and destroys it when
     * collected.
     */
    public static CruxRwLock createWrapper(String name) {
        long instance = create(name);
        return new CruxRwLock(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The lock is destroyed even if still held. Keep the wrapper reachable for as long as any
        // thread holds or waits on the lock.
        if (instance_is_owned)
            destroy(instance);
    }

    public boolean read() {
        return read(instance);
    }

    public boolean tryRead() {
        return try_read(instance);
    }

    public boolean tryWrite() {
        return try_write(instance);
    }

    /**
     * A single unlock serves both read and write holds.
     */
    public boolean unlock() {
        return unlock(instance);
    }

    public boolean write() {
        return write(instance);
    }

    //// constructors etc
    public static native long create(String name);

    public static native void destroy(long instance);

    //// instance methods

    public static native boolean try_read(long instance);

    public static native boolean read(long instance);

    public static native boolean try_write(long instance);

    public static native boolean write(long instance);

    public static native boolean unlock(long instance);
}
