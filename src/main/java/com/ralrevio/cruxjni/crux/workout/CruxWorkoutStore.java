package com.ralrevio.cruxjni.crux.workout;

/**
 * Uses the same ownership scheme as the other crux wrappers: an owned handle is destroyed on
 * finalize, and a borrowed one never is.
 */
public class CruxWorkoutStore {
	private final long    instance;
    private final boolean instance_is_owned; // Always true unless this is a WRAPPER around a borrowed instance

    /**
     * When this wrapper owns the handle, the handle is valid only while the wrapper is reachable.
     * Keep the wrapper referenced while using the raw value.
     */
    public long getBorrowedInstance() {
        return instance;
    }
	
	private CruxWorkoutStore(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
	}

    /**
     * Creates a WRAPPER around an instance that is being OWNED by an OBJECT of this class.
     * The wrapped instance will be destroyed when this OBJECT is GC'd.
     */
    public static CruxWorkoutStore createWrapperFromOwnedInstance(final long instance) {
        // Wrap a handle as owned at most once, since each owning wrapper destroys it when
        // finalized.
        return new CruxWorkoutStore(instance, true); // Takes ownership of instance
    }

    /**
     * Creates a WRAPPER around an instance that is being BORROWED by an OBJECT of this class.
     * The wrapped instance will NOT be destroyed when this OBJECT is GC'd.
     */
    public static CruxWorkoutStore createWrapperFromBorrowedInstance(final long instance) {
        return new CruxWorkoutStore(instance, false);
    }

    public static CruxWorkoutStore createWrapper(final String  persistent_fit_file_dir,
                                                 final String  base_work_dir,
                                                 final String  fallback_work_dir,
                                                 final long    quota_size) {
        // The new native store is owned by the returned wrapper. The quota here is a long.
        final long instance = create(persistent_fit_file_dir, base_work_dir, fallback_work_dir, quota_size);
        return new CruxWorkoutStore(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }
	
	//============================================================================================
	// CruxWorkoutStore methods
	//--------------------------------------------------------------------------------------------
	
	// Return whether workouts were deleted.
	public boolean deleteWorkouts(final long          		max_workout_num,
								  final int          		filter_flags, 
								  final boolean            user_initiated) {
    	return delete_workouts(instance, max_workout_num, filter_flags, user_initiated);
	}

	// Return the state of a workout files.
	public int getWorkoutFileState(final long workout_num) {
		return get_workout_file_state(instance, workout_num);
	}
	
	// Delete workouts according to the given quota size.
	public void localDeleteWorkoutsWithQuota(final int quota_size) {
		// This quota is an int, so its largest value is 2,147,483,647, unlike the long accepted by
		// createWrapper.
		local_delete_workouts_with_quota(instance, quota_size);
	}
	
	// Force reset on the workout store
	public void reset() {
		reset(instance);
	}

	public void summaryDebugLog(final long workout_num) {
		summary_debug_log(instance, workout_num);
	}

	public boolean summarySetValue(final long workout_num, final long key, final double value) {
		return summary_set_value(instance, workout_num, key, value);
	}
	
	//--------------------------------------------------------------------------------------------

	//============================================================================================
	// Native methods
	//--------------------------------------------------------------------------------------------

	public static native String alloc_fit_file_path(String dir, long workout_num, String name, long time);

	/**
	 * The alloc_ and query_ path helpers take no instance handle, so they work without creating a
	 * store.
	 */
	public static native String alloc_summary_file_path(String dir, long workout_num, String name, long time);

	public static native long create(String persistent_fit_file_dir, String base_work_dir, String fallback_work_dir, long quota_size);

	public static native boolean delete_workouts(long instance, long max_workout_num, int filter_flags, boolean user_initiated);

	public static native void destroy(long instance);

	public static native int get_workout_file_state(long instance, long workout_num);

	public static native void local_delete_workouts_with_quota(long instance, int quota_size);

	public static native String query_fit_file_path(String dir, String name, long workout_num, boolean flag);

	public static native String query_summary_file_path(String dir, String name, long workout_num, boolean flag);

	public static native void reset(long instance);

	public static native void summary_debug_log(long instance, long workout_num);

	public static native boolean summary_set_value(long instance, long workout_num, long key, double value);

	//--------------------------------------------------------------------------------------------
}
