/*
 * Wraps an existing native simulation object, held as a long handle, and exposes the FIT and
 * summary paths it reports. No create binding is declared here, so a wrapper always starts from a
 * handle made elsewhere, marked owned or borrowed. Only owned wrappers call destroy from finalize.
 * run returns a boolean but no instance method wraps it, so callers pass getBorrowedInstance() to
 * it directly.
 */
package com.ralrevio.cruxjni.crux.track;

public class CruxTrackSimulate {
       
    public  native static void        destroy                         (long instance);
    public  native static String      get_fit_path                    (long instance);
    public  native static String      get_summary_path                (long instance);
    public  native static boolean     run                             (long instance);
    
    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    private CruxTrackSimulate(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, managing it's lifetime
    public static CruxTrackSimulate createWrapperFromOwnedInstance(long instance_) {        
        return new CruxTrackSimulate(instance_, true);    
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxTrackSimulate createWrapperFromBorrowedInstance(long instance_) {
        return new CruxTrackSimulate(instance_, false);    
    }
    
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            // Reached only for wrappers built through createWrapperFromOwnedInstance.
            CruxTrackSimulate.destroy(this.instance);
        }
    }
    
    public String getFitPath() {
        // Both path getters return the native string as received, with no null substitution.
        String ret = CruxTrackSimulate.get_fit_path(this.instance);
        return ret;    
    }
    
    public String getSummaryPath() {
        String ret = CruxTrackSimulate.get_summary_path(this.instance);
        return ret;    
    }
    
}
