/*
 * Wraps a native formatter that Java can only borrow, and groups int codes for the speed and
 * distance display modes. The only factory marks the wrapper as not owned. As a result, finalize
 * never takes its assertion branch, and the handle's lifetime stays with whoever created it.
 */
package com.ralrevio.cruxjni.crux.utility;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFormatter {

    /**
     * Speed display codes 0 to 2, with their own source-only marker annotation.
     */
    public static class CruxFormatterSpeedFormat {
        public static final int SPEED = 0;
        public static final int PACE = 1;
        public static final int PACE_SWIM = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxFormatterSpeedFormatEnum{}
    }

    /**
     * Distance display codes 0 to 2, kept in a separate nested class from the speed codes so the
     * two sets of names do not clash.
     */
    public static class CruxFormatterDistanceFormat {
        public static final int STD = 0;
        public static final int TRACK = 1;
        public static final int SWIM = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxFormatterDistanceFormatEnum{}
    }

    public long getBorrowedInstance() {
        return instance;
    }    
    
    private final long instance;
    private final boolean instance_is_owned;
    
    /**
     * Private and called only with false, so instance_is_owned is false for every CruxFormatter.
     */
    private CruxFormatter(long instance_, boolean instance_is_owned_) {
        this.instance = instance_;
        this.instance_is_owned = instance_is_owned_;
    }
    
    // wraps pointer, leaving it's lifetime unmanaged
    public static CruxFormatter createWrapperFromBorrowedInstance(long instance_) {
        return new CruxFormatter(instance_, false);    
    }
        
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            // No destroy binding is declared for this type, so an owned wrapper would be reported
            // through Log.assert_ instead of being released.
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }
    
}
