/*
 * Forwards the app-wide heart-rate and cadence values to the fitness equipment through its
 * capability. It publishes no values of its own, and getValue returns null for every definition.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFESensorInputProcessor extends StdProcessor {
    private static final String TAG = "StdFESensorInputProcessor";
    
    private static final CruxDefn CADENCE = CruxDefn.instant(CruxDataType.CADENCE);
    private static final CruxDefn HEARTRATE = CruxDefn.instant(CruxDataType.HEARTRATE);
    
    private final FESensorInput mCap;

    public StdFESensorInputProcessor(Parent parent, FESensorInput femeasurement) {
        super(parent);
        mCap = femeasurement;
    }

    @Override
    public void onPoll(long timeMs) {
        // The base poll runs before the values are read and sent.
        super.onPoll(timeMs);
        
        StdValue.Known hr = StdApp.getValue(HEARTRATE).asKnown(false);
        StdValue.Known cadence = StdApp.getValue(CADENCE).asKnown(false);
        
        // Forward heart rate and cadence to the equipment on every 5th poll
        if ((timeMs % 5) == 0) {
            if ((hr != null) && (cadence != null)) {
                // Multiplies by 60 and truncates toward zero, so a value of 2.5 becomes 150.
                int hrBpm = (int) (hr.getValue() * 60);
                int cadenceRpm = (int) (cadence.getValue() * 60);
                mCap.sendHeartrateCadence(hrBpm, cadenceRpm);
            } else if (hr != null) {
                int hrBpm = (int) (hr.getValue() * 60);
                mCap.sendHeartrate(hrBpm);
            } else if (cadence != null) {
                int cadenceRpm = (int) (cadence.getValue() * 60);
                mCap.sendCadence(cadenceRpm);
            }
        }
    }
    
    /// DEBUG
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }
}
