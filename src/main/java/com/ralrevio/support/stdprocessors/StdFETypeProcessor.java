/*
 * Exposes the equipment's model code from the capability's type data. getValue returns null for
 * every definition.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFETypeProcessor extends StdProcessor {
    private static final String TAG = "StdFETypeProcessor";
    
    private final FEType mCap;

    public StdFETypeProcessor(Parent parent, FEType type) {
        super(parent);
        mCap = type;
    }
    
    public FEType.FETypeModelCode getFEModelCode() {
    	// Returns null when the capability has no type data yet.
    	FEType.Data data = mCap.getFETypeData();
    	
    	if (data != null)
    		return data.getFEModelCode();
    	
    	return null;
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }
}
