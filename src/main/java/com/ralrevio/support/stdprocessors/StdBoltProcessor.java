/*
 * Abstract base for processors attached to a Bolt device. It narrows the parent to a Bolt-aware
 * Parent that supplies the Bolt id, type and hardware version. Subclasses read these through the
 * protected getters, which forward to getParent.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public abstract class StdBoltProcessor extends StdProcessor {

    public interface Parent extends StdProcessor.Parent {
        
        /**
         * Bolt ID.
         */
        String getBoltId();
        
        int getCruxBoltType();
        
        int getHwVersion();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public StdBoltProcessor(Parent parent) {
        super(parent);
    }
    
    /**
     * The cast holds because the only constructor accepts this Parent type.
     */
    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }
    
    protected String getBoltId() {
        return getParent().getBoltId();
    }

    protected int getCruxBoltType() {
        return getParent().getCruxBoltType();
    }
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // The default returns no value; subclasses that produce values override it.
        return null;
    }
}
