/*
 * Elevation source fed by route data pushed in through addElevGradeData rather than by polling a
 * capability. It keeps the latest grade itself and answers GRADE and GRADE_ROUTE queries from it.
 * Its grade callback does nothing, so the only grades published are those passed to
 * addElevGradeData.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdElevationProcessorRoute extends StdElevationProcessor {
	private static final String TAG = "StdElevationProcessorRoute";
	
	/**
	 * Tags the stored grade value.
	 */
	private static final CruxDefn GRADE_DEFN = CruxDefn.instant(CruxDataType.GRADE_ROUTE);
	
    public StdElevationProcessorRoute(StdProcessor.Parent parent) {
        super(parent, CruxDataType.ELEVATION_ROUTE, CruxDataType.GRADE_ROUTE, CruxDataType.VERT_SPEED_ROUTE);
    }
    
    /**
     * Null until the first addElevGradeData call; until then grade queries get Waiting.
     */
    private StdValue mGradeValue = null;

    /**
     * Elevation is added first, then the grade is stored and published. For example, (5000, 120.0,
     * 3.5) stores a Known grade of 3.5 at 5000 ms.
     */
    public final void addElevGradeData(long timeMs, double elevM, double gradePercent) {
    	addElevData(timeMs, elevM);
    	mGradeValue = StdValue.Known(GRADE_DEFN, timeMs, gradePercent);
    	checkNotifyInstantData(CruxDataType.GRADE, timeMs, gradePercent);
    	checkNotifyInstantData(CruxDataType.GRADE_ROUTE, timeMs, gradePercent);
    }
    
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        switch (cruxDefn.getCruxDataType()) {
        case GRADE:
        case GRADE_ROUTE:
        	// Read once into a local so the null check and the return use the same value.
        	StdValue gradeValue = mGradeValue;
        	if (gradeValue != null)
        		return gradeValue;
        	
        	return StdValue.Waiting(cruxDefn);
        default:
            return super.getValue(cruxDefn);
        }
    }

    @Override
    protected void checkAddElevation(long timeMs, long distanceM, double elevM) {
    	checkNotifyInstantData(CruxDataType.ELEVATION, timeMs, elevM);
    	checkNotifyInstantData(CruxDataType.ELEVATION_ROUTE, timeMs, elevM);
    }

    @Override
    protected void onProcessedAscentDescentData(long timeMs, long distanceM, double ascentM, double descentM) {
    	// The generic and route-specific pairs are gated separately by preference.
    	if (isPreferred(CruxDataType.ASCENT)) {
    		notifyDeltaData(CruxDataType.ASCENT, timeMs, distanceM, distanceM, ascentM);
    		notifyDeltaData(CruxDataType.DESCENT, timeMs, distanceM, distanceM, descentM);
    	}
    	if (isPreferred(CruxDataType.ASCENT_ROUTE)) {
    		notifyDeltaData(CruxDataType.ASCENT_ROUTE, timeMs, distanceM, distanceM, ascentM);
    		notifyDeltaData(CruxDataType.DESCENT_ROUTE, timeMs, distanceM, distanceM, descentM);
    	}
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

	@Override
	protected void onProcessedGrade(long timeMs, double gradePercent) {
		// Do nothing - this is all done in addElevGradeData()
	}
}
