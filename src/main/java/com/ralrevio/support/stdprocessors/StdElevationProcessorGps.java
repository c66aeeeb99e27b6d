/*
 * Feeds GPS altitude into the shared elevation pipeline and publishes elevation, grade and
 * ascent/descent under both the generic and GPS-specific types. The constructor reads any sample
 * that is already available and installs the location manager's altitude converter into the
 * capability. After that, each poll takes only samples newer than the last one seen.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.location.StdLocationManager;

public class StdElevationProcessorGps extends StdElevationProcessor {
	private static final String TAG = "StdElevationProcessorGps";
    
    private final Gps mCap;

    private Gps.Data mData;

    public StdElevationProcessorGps(StdProcessor.Parent parent, Gps gpsCapability) {
        super(parent, CruxDataType.ELEVATION_GPS, CruxDataType.GRADE_GPS, CruxDataType.VERT_SPEED_GPS);
        mCap = gpsCapability;
        // Reads a sample at construction, so elevation can be available before the first poll.
        checkNewData();
        gpsCapability.setGpsLocationFixer(StdLocationManager.get().getGpsAltitudeConverter());
    }

    @Override
    public void onPoll(long timeMs) {
    	checkNewData();
        super.onPoll(timeMs);
    }

    @Override
    protected void checkAddElevation(long timeMs, long distanceM, double altM) {
        checkNotifyInstantData(CruxDataType.ELEVATION, timeMs, altM);
        checkNotifyInstantData(CruxDataType.ELEVATION_GPS, timeMs, altM);
    }

    @Override
    protected void onProcessedAscentDescentData(long timeMs, long distanceM, double ascentM, double descentM) {
        // Each pair is sent only when this source is preferred for that type; both pairs may be
        // sent.
        if (isPreferred(CruxDataType.ASCENT)) {
            notifyDeltaData(CruxDataType.ASCENT, timeMs, distanceM, distanceM, ascentM);
            notifyDeltaData(CruxDataType.DESCENT, timeMs, distanceM, distanceM, descentM);
        }
        if (isPreferred(CruxDataType.ASCENT_GPS)) {
            notifyDeltaData(CruxDataType.ASCENT_GPS, timeMs, distanceM, distanceM, ascentM);
            notifyDeltaData(CruxDataType.DESCENT_GPS, timeMs, distanceM, distanceM, descentM);
        }
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    protected void onProcessedGrade(long timeMs, double gradePercent) {
    	checkNotifyInstantData(CruxDataType.GRADE, timeMs, gradePercent);
    	checkNotifyInstantData(CruxDataType.GRADE_GPS, timeMs, gradePercent);
    }
    
    private void checkNewData() {
        Gps.Data data = mCap.getGpsData();
        if (data == null) return;
        
        if ((mData != null) && (data.getTimeMs() <= mData.getTimeMs()))
            return; // older (or same) data
        
        long timeMs = data.getTimeMs();
        
        // Double.MAX_VALUE is the sentinel for a missing altitude. Such a sample is skipped but
        // still stored in mData, so it is never revisited.
        double altitudeM = data.getAltitudeM(Double.MAX_VALUE);
        
        if (altitudeM != Double.MAX_VALUE)
            addElevData(timeMs, altitudeM);
        
        mData = data;
    }
}
