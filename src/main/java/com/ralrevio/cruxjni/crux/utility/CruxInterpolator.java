/*
 * Wraps a native interpolator held as a long handle. No create binding is declared, so wrappers
 * come only from existing handles, marked owned or borrowed. Samples go in through add, addDy or
 * addDtDy, fastForward advances time, and getRawValue reads the current value. isInitialized,
 * reset and setLastRawInterpValue inspect or set its state. Each method forwards this.instance and
 * its arguments unchanged, so any interpolation happens on the native side.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxInterpolator {
       
    public  native static int       add                             (long instance, long time, int sup_sample, double value);
    /**
     * Time deltas here arrive as two parts, with their types fixed per binding; check each call
     * site against the exact parameter order and types.
     */
    public  native static void      add_dt_dy                       (long instance, int dt_upper, long dt_lower, float dy);
    public  native static void      add_dy                          (long instance, long time, int delta_y_upper, float delta_y_lower);
    public  native static void      destroy                         (long instance);
    public  native static void      fast_forward                    (long instance, long dt_upper, int dt_lower);
    public  native static double    get_raw_value                   (long instance);
    public  native static boolean   is_initialized                  (long instance);
    public  native static void      reset                           (long instance);
    public  native static void      set_last_raw_interp_value       (long instance, double last_raw_interp_value);
    
    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    private CruxInterpolator(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, managing it's lifetime
    public static CruxInterpolator createWrapperFromOwnedInstance(long instance_) {        
        return new CruxInterpolator(instance_, true);    
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxInterpolator createWrapperFromBorrowedInstance(long instance_) {
        return new CruxInterpolator(instance_, false);    
    }
    
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            // The only place this wrapper releases the handle, and only for wrappers built through
            // createWrapperFromOwnedInstance.
            CruxInterpolator.destroy(this.instance);
        }
    }
    
    public int add(long time, int sup_sample, double value) {
        // The int from the native add is returned without interpretation.
        int ret = CruxInterpolator.add(this.instance, time, sup_sample, value);
        return ret;    
    }
    
    public void addDtDy(int dt_upper, long dt_lower, float dy) {
        CruxInterpolator.add_dt_dy(this.instance, dt_upper, dt_lower, dy);
    }
    
    public void addDy(long time, int delta_y_upper, float delta_y_lower) {
        CruxInterpolator.add_dy(this.instance, time, delta_y_upper, delta_y_lower);
    }
    
    public void fastForward(long dt_upper, int dt_lower) {
        CruxInterpolator.fast_forward(this.instance, dt_upper, dt_lower);
    }
    
    public double getRawValue() {
        // Returns the native double as is; isInitialized is a separate call and is not checked
        // here first.
        double ret = CruxInterpolator.get_raw_value(this.instance);
        return ret;    
    }
    
    public boolean isInitialized() {
        boolean ret = CruxInterpolator.is_initialized(this.instance);
        return ret;
    }
    
    public void reset() {
        CruxInterpolator.reset(this.instance);
    }
    
    public void setLastRawInterpValue(double last_raw_interp_value) {
        CruxInterpolator.set_last_raw_interp_value(this.instance, last_raw_interp_value);
    }
    
}
