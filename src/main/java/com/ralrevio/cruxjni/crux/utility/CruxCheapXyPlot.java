/*
 * Holds a native x/y sample series behind a long handle; the series is created with a sample
 * frequency in hertz. Points go in through four add variants that differ only in which of x and y
 * is given as a delta. Points are read back by index, and two separate counts are available.
 * Wrappers from createWrapper or createWrapperFromOwnedInstance destroy the handle in finalize;
 * borrowed wrappers never do.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxCheapXyPlot {
       
    public  native static long        create                          (float sample_frequency_hz);
    public  native static void        destroy                         (long instance);
    public  native static void        add_delta_x_delta_y             (long instance, float delta_x, float delta_y);
    public  native static void        add_delta_x_y                   (long instance, float delta_x, float y);
    public  native static void        add_x_delta_y                   (long instance, float x, float delta_y);
    public  native static void        add_xy                          (long instance, float x, float y);
    /**
     * clone returns a second handle as a plain long, and no method here wraps it. Passing it to
     * createWrapperFromOwnedInstance is what makes a finalizer destroy it.
     */
    public  native static long        clone                           (long instance);
    /**
     * getLength and getTotalSampleCount call distinct natives, so treat them as separate counts
     * rather than one under two names.
     */
    public  native static int         get_length                      (long instance);
    public  native static int         get_total_sample_count          (long instance);
    public  native static float       get_x_at_index                  (long instance, int sample_index);
    public  native static float       get_y_at_index                  (long instance, int sample_index);
    
    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    private CruxCheapXyPlot(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, managing it's lifetime
    public static CruxCheapXyPlot createWrapperFromOwnedInstance(long instance_) {        
        return new CruxCheapXyPlot(instance_, true);    
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxCheapXyPlot createWrapperFromBorrowedInstance(long instance_) {
        return new CruxCheapXyPlot(instance_, false);    
    }
    
    // constructs a new instance, wraps pointer, managing it's lifetime
    public static CruxCheapXyPlot createWrapper(float sample_frequency_hz) {        
        // The frequency passes to create unchanged, and the new wrapper owns the resulting handle.
        long instance_ = CruxCheapXyPlot.create(sample_frequency_hz);
        return new CruxCheapXyPlot(instance_, true);    
    }
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            CruxCheapXyPlot.destroy(this.instance);
        }
    }
    
    /**
     * Each add method takes its floats in x-then-y order. The parameter names show which value the
     * native side receives as a delta and which as an absolute value.
     */
    public void addDeltaXDeltaY(float delta_x, float delta_y) {
        CruxCheapXyPlot.add_delta_x_delta_y(this.instance, delta_x, delta_y);
    }
    
    public void addDeltaXY(float delta_x, float y) {
        CruxCheapXyPlot.add_delta_x_y(this.instance, delta_x, y);
    }
    
    public void addXDeltaY(float x, float delta_y) {
        CruxCheapXyPlot.add_x_delta_y(this.instance, x, delta_y);
    }
    
    public void addXy(float x, float y) {
        CruxCheapXyPlot.add_xy(this.instance, x, y);
    }
    
    public int getLength() {
        int ret = CruxCheapXyPlot.get_length(this.instance);
        return ret;    
    }
    
    public int getTotalSampleCount() {
        int ret = CruxCheapXyPlot.get_total_sample_count(this.instance);
        return ret;    
    }
    
    public float getXAtIndex(int sample_index) {
        // sample_index goes to the native getter unchanged; no range check happens on the Java
        // side for either getter.
        float ret = CruxCheapXyPlot.get_x_at_index(this.instance, sample_index);
        return ret;    
    }
    
    public float getYAtIndex(int sample_index) {
        float ret = CruxCheapXyPlot.get_y_at_index(this.instance, sample_index);
        return ret;    
    }
    
}
