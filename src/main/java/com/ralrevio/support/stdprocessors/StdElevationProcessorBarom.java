/*
 * Turns barometric pressure readings into elevation, grade and ascent/descent data by calibrating
 * the pressure capability against GPS. Each poll first runs a calibration step. Until the initial
 * helper reports calibrated, or while the workout is not live, a full GPS fix plus the current
 * pressure goes to the initial helper. Once calibrated during a live workout, GPS elevation,
 * movement state and the barometric readings go to the in-workout helper. Any result is pushed
 * into the capability with calibrateElevation, and calibrated elevations then feed addElevData.
 * Session start and stop turn CSV logging of the pressure device on and off.
 */
package com.ralrevio.support.stdprocessors;

import android.location.Location;

import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.autopause.StdAutoPauseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

public final class StdElevationProcessorBarom extends StdElevationProcessor {
	private static final String TAG = "StdElevationProcessorBarom";
	
    /**
     * Current GPS values read through StdApp.getValue, used only as the reference for calibration.
     */
    private static final CruxDefn ELEVATION_GPS = CruxDefn.current(CruxDataType.ELEVATION_GPS);
    private static final CruxDefn HOR_ACC_GPS = CruxDefn.current(CruxDataType.HOR_ACC_GPS);
    private static final CruxDefn LAT_GPS = CruxDefn.current(CruxDataType.LAT_GPS);
    private static final CruxDefn LON_GPS = CruxDefn.current(CruxDataType.LON_GPS);
    private static final CruxDefn SPEED_GPS = CruxDefn.current(CruxDataType.SPEED_GPS);
	
	/**
	 * Tags the pressure values that getPressure returns.
	 */
	private static final CruxDefn PRESSURE_BAROM = CruxDefn.instant(CruxDataType.PRESSURE_BAROM);
	
	/**
	 * The parent given to the constructor must implement this, because checkCalibrate casts
	 * getParent() to it on every poll.
	 */
	public interface Parent extends StdProcessor.Parent  {
		boolean isWorkoutLive();
	}
	
	/**
	 * Lives as long as the processor; its isCalibrated state gates both checkNewData and the
	 * choice of calibration path.
	 */
	private final StdBaromCalibHelperInitial mStdBaromCalibHelperInitial = new StdBaromCalibHelperInitial();
	
	/**
	 * Not final because each successful initial calibration replaces it with a fresh instance,
	 * discarding whatever it had tracked before.
	 */
	private StdBaromCalibHelperInWorkout mStdBaromCalibHelperInWorkout = new StdBaromCalibHelperInWorkout();

    private final PressureCapability mPressureCap;

    /**
     * Last pressure sample whose calibrated elevation was added; later samples are accepted only
     * if their time is strictly greater.
     */
    private PressureCapability.Data mData;

    public StdElevationProcessorBarom(Parent parent, PressureCapability pressureCap) {
        super(parent, CruxDataType.ELEVATION_BAROM, CruxDataType.GRADE_BAROM, CruxDataType.VERT_SPEED_BAROM);
        mPressureCap = pressureCap;
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        switch (cruxDefn.getCruxDataType()) {
        case PRESSURE_BAROM:
            return getPressure();
        default:
            return super.getValue(cruxDefn);
        }
    }
    
    @Override
    public void onPoll(long timeMs) {
    	checkCalibrate();
    	
    	if (mStdBaromCalibHelperInitial.isCalibrated())
    		checkNewData();
    	
        PressureCapability.Data newData = mPressureCap.getPressureData();
        // Raw pressure is published on every poll that has a sample, whether or not calibration
        // has happened.
        if (newData != null)
        	checkNotifyInstantData(CruxDataType.PRESSURE_BAROM, newData.getTimeMs(), newData.getPressureNpM2());
        
        super.onPoll(timeMs);
    }

    @Override
    public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
        switch (event) {
        case START:
            if (StdFileManager.isSdCfgFileExists("cfg_StdElevationProcessorBarom_LogToCsv")) {
                File file = StdFileManager.get().getLogFile("BaromDevice.csv", true);
                String path = (file != null) ? file.getAbsolutePath() : null;
                mPressureCap.enableCsvLogging(path);
            }
            break;
        case STOP:
            mPressureCap.enableCsvLogging(null);
            break;
        }
    }

    @Override
    protected void checkAddElevation(long timeMs, long distanceM, double elevationM) {
        PressureCapability.Data data = mPressureCap.getPressureData();
        if (data == null) {
            Log.e(TAG, "checkAddElevation unexpected missing data");
            return;
        }
        
        checkNotifyInstantData(CruxDataType.ELEVATION, timeMs, elevationM);
        checkNotifyInstantData(CruxDataType.ELEVATION_BAROM, timeMs, elevationM);
    }

    @Override
    protected void onProcessedAscentDescentData(long timeMs, long distanceM, double ascentM, double descentM) {
    	// The generic and barometric-specific pairs are gated separately by preference, so both,
    	// one or neither may be sent; distanceM is passed for both distance arguments.
    	if (isPreferred(CruxDataType.ASCENT)) {
    		notifyDeltaData(CruxDataType.ASCENT, timeMs, distanceM, distanceM, ascentM);
    		notifyDeltaData(CruxDataType.DESCENT, timeMs, distanceM, distanceM, descentM);
    	}
    	if (isPreferred(CruxDataType.ASCENT_BAROM)) {
    		notifyDeltaData(CruxDataType.ASCENT_BAROM, timeMs, distanceM, distanceM, ascentM);
    		notifyDeltaData(CruxDataType.DESCENT_BAROM, timeMs, distanceM, distanceM, descentM);
    	}
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    protected void onProcessedGrade(long timeMs, double gradePercent) {
    	checkNotifyInstantData(CruxDataType.GRADE, timeMs, gradePercent);
    	checkNotifyInstantData(CruxDataType.GRADE_BAROM, timeMs, gradePercent);
    }
    
    //
    // DATA - StdBaromCalibHelperInitial
    //
    
    private void checkCalibrate() {
    	Parent parent = (Parent) getParent();
    	boolean isWorkoutLive = parent.isWorkoutLive();
    	
		// While the workout is not live, initial calibration keeps running even after it has
		// succeeded. The in-workout path is taken only when the workout is both calibrated and
		// live.
		if (!mStdBaromCalibHelperInitial.isCalibrated() || !isWorkoutLive) {
			// PRE CalibrateInitial
			checkCalibrateInitial();
		} else {
			// IN SessionState.LIVE
			checkCalibrateInWorkout();
		}
    }

	/**
	 * Needs a pressure sample, a calibrated elevation and a known GPS elevation, and returns
	 * quietly if any is missing. The helper returns null when it has no new calibration to apply,
	 * and a failed apply is only logged.
	 */
	private void checkCalibrateInWorkout() {
		PressureCapability.Data data = mPressureCap.getPressureData();
		
		if (data == null) {
			Log.v(TAG, "checkCalibrateInWorkout no pressure");
			return;
		}
		
		Double calibratedElevationM = data.getCalibratedElevationM();
    	
		if (calibratedElevationM == null) {
			Log.v(TAG, "checkCalibrateInWorkout calibrated elevation");
			return;
		}
    	
    	StdValue.Known known = StdApp.getValue(ELEVATION_GPS).asKnown(false);
    	if (known == null) {
    		Log.v(TAG, "checkCalibrateInWorkout no gps elevation");
    		return;
    	}

    	// Passed on as a Boolean object, so a null movement state reaches the helper unchanged.
    	Boolean moving = StdAutoPauseManager.get().isMoving();

    	long gpsTimeMs = known.getTimeMs();
    	double gpsElevationM = known.getValue();
    	
    	long baromTimeMs = data.getTimeMs();
    	// Both the standard-atmosphere elevation and the current calibrated elevation are given,
    	// so the helper can compare them with the GPS elevation.
    	double baromElevationM = data.getStandardElevationM();
    	double baromPressureNpM2 = data.getPressureNpM2();
    	
    	StdBaromCalibResult calibResult = mStdBaromCalibHelperInWorkout.checkCalibration(
    			moving, gpsTimeMs, gpsElevationM, baromTimeMs, baromPressureNpM2, baromElevationM, calibratedElevationM);
    	
    	if (calibResult == null) {
    		Log.v(TAG, "checkCalibrateInWorkout no new calibration info");
    		return;
    	}
		
		boolean calibrateElevation = mPressureCap.calibrateElevation(calibResult.getElevationM(), calibResult.getPressureNpM2());
		
		if (calibrateElevation) 
			Log.i(TAG, "checkCalibrateInWorkout calibrateElevation OK", calibResult);
		else
			Log.e(TAG, "checkCalibrateInWorkout calibrateElevation FAILED", calibResult);
	}

	/**
	 * Runs only when latitude, longitude, accuracy, elevation and speed are all known. It packs
	 * them into an android Location, because that is the form the initial helper accepts, and
	 * converts the pressure from N/m² to millibar.
	 */
	private void checkCalibrateInitial()  {
		StdValue.Known horAcc = StdApp.getValue(HOR_ACC_GPS).asKnown(false);
		StdValue.Known elevation = StdApp.getValue(ELEVATION_GPS).asKnown(false);
        StdValue.Known lat = StdApp.getValue(LAT_GPS).asKnown(false);
        StdValue.Known lon = StdApp.getValue(LON_GPS).asKnown(false);
        StdValue.Known speed = StdApp.getValue(SPEED_GPS).asKnown(false);

        if (lat != null && lon != null && horAcc != null && elevation != null && speed != null) {

            PressureCapability.Data data = mPressureCap.getPressureData();
            
            if (data == null) {
                Log.v(TAG, "checkCalibrateInitial no pressure data");
                return;
            }
            
            double pressureMillibar = Pressure.NpM2_to_millibar(data.getPressureNpM2());
            
            Location location = new Location("BElevationProcessorBarom");
            // The fix time comes from the latitude value; the other values' times are not checked
            // against it.
            location.setTime(lat.getTimeMs());
            location.setLatitude(lat.getValue());
            location.setLongitude(lon.getValue());
            location.setAccuracy(horAcc.getValue().floatValue());
            
            location.setAltitude(elevation.getValue());
            location.setSpeed(speed.getValue().floatValue());
                
            StdBaromCalibResult calibResult = mStdBaromCalibHelperInitial.checkCalibration(location, pressureMillibar);
            
            // A null result means the helper is not ready to calibrate yet, and nothing is logged
            // in that case.
            if (calibResult == null) return;
            
            boolean calibrateElevation = mPressureCap.calibrateElevation(calibResult.getElevationM(), calibResult.getPressureNpM2());
            
            if (calibrateElevation) {
                Log.i(TAG, "checkCalibrateInitial calibrateElevation OK", calibResult);
                
                // Now we have initially calibrated height, start fresh in-workout StdBaromCalibHelper
                mStdBaromCalibHelperInWorkout = new StdBaromCalibHelperInWorkout();
            } else {
                Log.e(TAG, "checkCalibrateInitial calibrateElevation FAILED", calibResult);
            }
        }
	}
    
    //
    // DATA
    //
    
    private void checkNewData() {
        PressureCapability.Data data = mPressureCap.getPressureData();
        if (data == null) return;
        
        if ((mData != null) && (data.getTimeMs() <= mData.getTimeMs()))
            return; // older (or same) data
            
        long timeMs = data.getTimeMs();
        Double calibratedElevationM = data.getCalibratedElevationM();
        
        if (calibratedElevationM != null) {
            addElevData(timeMs, calibratedElevationM);
            mData = data;
        }
    }
    
    /**
     * Returns Known with the sample's time and its value in N/m², or Waiting when the capability
     * has no sample.
     */
    private StdValue getPressure() {
        PressureCapability.Data data = mPressureCap.getPressureData();
        if (data != null) 
            return StdValue.Known(PRESSURE_BAROM, data.getTimeMs(), data.getPressureNpM2());
        else
            return StdValue.Waiting(PRESSURE_BAROM);
    }
}
