package com.ralrevio.cruxjni.crux.workout;

/**
 * This class has no create method. Instances only come from an existing native handle, wrapped as
 * owned or borrowed.
 */
public class CruxWorkoutStoreCallback {
	private final long    instance;
    private final boolean instance_is_owned; // Always true unless this is a WRAPPER around a borrowed instance

    /**
     * Raw handle for passing to native code. If owned, it is destroyed once this wrapper is
     * finalized, so keep the wrapper reachable while the value is used.
     */
    public long getBorrowedInstance() {
        return instance;
    }
	
	private CruxWorkoutStoreCallback(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
	}

    /**
     * Creates a WRAPPER around an instance that is being OWNED by an OBJECT of this class.
     * The wrapped instance will be destroyed when this OBJECT is GC'd.
     */
    public static CruxWorkoutStoreCallback createWrapperFromOwnedInstance(final long instance) {
        // Wrap a handle as owned at most once; two owning wrappers would each destroy it on
        // finalize.
        return new CruxWorkoutStoreCallback(instance, true); // Takes ownership of instance
    }

    /**
     * Creates a WRAPPER around an instance that is being BORROWED by an OBJECT of this class.
     * The wrapped instance will NOT be destroyed when this OBJECT is GC'd.
     */
    public static CruxWorkoutStoreCallback createWrapperFromBorrowedInstance(final long instance) {
        return new CruxWorkoutStoreCallback(instance, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }
	
	//============================================================================================
	// CruxWorkoutStoreCallback methods
	//--------------------------------------------------------------------------------------------
	
	public void notifyWorkoutDeleted(long workout_num) {
		notify_workout_deleted(instance, workout_num);
	}

	public void notifyWorkoutDeletionsComplete() {
		notify_workout_deletions_complete(instance);
	}

	//--------------------------------------------------------------------------------------------
	
	//============================================================================================
	// Native methods
	//--------------------------------------------------------------------------------------------
	
    public static native void destroy(long instance);

    public static native void notify_workout_deleted(long instance, long workout_num);

	public static native void notify_workout_deletions_complete(long instance);
	
	//--------------------------------------------------------------------------------------------
}
