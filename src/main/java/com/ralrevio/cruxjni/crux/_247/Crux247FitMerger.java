package com.ralrevio.cruxjni.crux._247;

import com.ralrevio.cruxjni.crux._247.Crux247DataType.Crux247DataTypeEnum;

/**
 * Same ownership rules as the summary wrappers: only owned instances are destroyed in finalize.
 */
public class Crux247FitMerger {
    
    private final long instance;
    private final boolean instance_is_owned;
    public long getBorrowedInstance() { return instance; }
    private Crux247FitMerger(long instance, boolean instance_is_owned) {
        this.instance = instance; this.instance_is_owned = instance_is_owned;
    }
    public static Crux247FitMerger createWrapperFromOwnedInstance(long instance) {
        return new Crux247FitMerger(instance, true);
    }
    public static Crux247FitMerger createWrapperFromBorrowedInstance(long instance) {
        return new Crux247FitMerger(instance, false);
    }
    
    /**
     * max_days and unmergeable go straight to native create. The new instance is owned and
     * destroyed in finalize.
     */
    public static Crux247FitMerger createWrapper(int max_days, boolean unmergeable) {
        long instance = create(max_days, unmergeable);
        return new Crux247FitMerger(instance, true);
    }
   	
    @Override protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) destroy(instance);
	}

    /**
     * Clone the current DaySummary
     * 
     * @return native pointer to the cloned day summary.
     */
    public long cloneDaySummary() {
    	// Unlike getDaySummary, this yields a separate copy, and the pointer comes back unwrapped.
    	return clone_day_summary(instance);
    }
    
    /**
     * Call this method repeatedly in a loop until it returns false.
     * 
     * @return a boolean flag indicating whether or not there is further work to do.
     */
    public boolean doWork() {
        // Returning false means no work remains. Per merge(), the merge is complete only then.
        return do_work(instance);
    }
    
    /**
     * idx is handed to native code without a range check in this wrapper.
     */
    public float getAccumStridesDuringDayMin(int idx) {
    	return get_accum_strides_during_day_min(instance, idx);
    }
    
    public float getAvgHeartrateBpmDuringDayMin(int idx) {
    	return get_avg_heartrate_bpm_during_day_min(instance, idx);
    }
    
    /**
     * @return native pointer to the merger's day summary.
     */
    public long getDaySummary() {
        // Points at the merger's own summary, so wrap it as borrowed and stop using it once the
        // merger is finalized.
        return get_day_summary(instance);
    }
    
    public float getTotalValue(@Crux247DataTypeEnum int dataType) {
        return get_total_value(instance, dataType);
    }

    public float getValue(@Crux247DataTypeEnum int dataType, int idx) {
    	return get_value(instance, dataType, idx);
    }

    /**
	 * Use this to determine if the FitMerger is working.
	 * See doWork() for more info.
	 * 
	 * @return boolean true if working, but not finished yet.
	 */
    public boolean isWorking() {
    	return Crux247FitMerger.is_working(instance);
    }
    
    /**
     * Call doWork() repeatedly in a loop until it returns false to complete the merge.
     */
    public boolean merge() {
        // Only begins the merge and returns the native result as is. doWork() must then be looped
        // until it returns false.
        return merge(instance);
    }
	
    /**
     * Registers a FIT file path with the merger.
     */
    public boolean registerFitPath(String path, boolean from_start) {
    	return register_fit_path(instance, path, from_start);
    }
    
    public void setMinDaySec(long min_day_sec) {
    	set_min_day_sec(instance, min_day_sec);
    }

    public static native long clone_day_summary(long instance);
    public static native long create(int max_days, boolean unmergeable);
    public static native void destroy(long instance);
    public static native float get_accum_strides_during_day_min(long instance, int idx);
    public static native float get_avg_heartrate_bpm_during_day_min(long instance, int idx);
    public static native long get_day_summary(long instance);
    public static native float get_total_value(long instance, int data_type);
    public static native float get_value(long instance, int data_type, int idx);
    public static native boolean is_working(long instance);
    public static native boolean do_work(long instance);
    public static native boolean merge(long instance);
    public static native boolean register_fit_path(long instance, String path, boolean from_start);
    public static native void set_min_day_sec(long instance, long min_day_sec);
}
