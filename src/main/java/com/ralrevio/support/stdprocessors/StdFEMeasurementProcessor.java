/*
 * Gives direct access to the latest measurement data of a fitness-equipment capability. getValue
 * returns null for every definition, so these values are reached only through
 * getFEMeasurementValue.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdFEMeasurementProcessor extends StdProcessor {
    private static final String TAG = "StdFEMeasurementProcessor";

    private final FEMeasurement mCap;

    public StdFEMeasurementProcessor(Parent parent, FEMeasurement femeasurement) {
        super(parent);
        mCap = femeasurement;
    }

    /**
     * @param dataType the measurement to look up
     * @return the measurement value, or null if there is no measurement data
     */
    public Object getFEMeasurementValue(FEMeasurement.FEMeasurementDataType dataType) {
        // Reads the capability's current data on each call; no value is cached here.
        FEMeasurement.Data data = mCap.getFEMeasurementData();
        if (data != null)
            return data.getValue(dataType);
        else
            return null;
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
