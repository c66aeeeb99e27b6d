/*
 * Turns readings from a Gps capability into latitude, longitude, horizontal accuracy and heading
 * values. checkNewData runs at construction and on every poll. It pushes a reading newer than the
 * last one as instant data, under the generic types, the GPS-specific types or both, as
 * isPreferred decides. getValue instead reads the capability's current data directly and returns
 * Known or Waiting values tagged with the GPS definitions. Session START turns optional CSV
 * logging on and STOP turns it off.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;

public class StdLocationProcessorGps extends StdLocationProcessor {

	private static final String TAG = "StdLocationProcessorGps";

	// Private
	private static final CruxDefn HEADING_GPS = CruxDefn.instant(CruxDataType.HEADING_GPS);
	private static final CruxDefn HOR_ACC_GPS = CruxDefn.instant(CruxDataType.HOR_ACC_GPS);
	private static final CruxDefn LAT_GPS = CruxDefn.instant(CruxDataType.LAT_GPS);
	private static final CruxDefn LON_GPS = CruxDefn.instant(CruxDataType.LON_GPS);

	private final Gps mCap;

	/**
	 * Last reading pushed by checkNewData, kept only to reject readings that are not newer; null
	 * until the first reading arrives.
	 */
	private Gps.Data mData;

	public StdLocationProcessorGps(Parent parent, Gps cap) {
		super(parent);
		mCap = cap;

		// Pushes any reading already available instead of waiting for the first poll.
		checkNewData();
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		// A generic type and its GPS variant share a getter; any other type yields null.
		switch (defn.getCruxDataType()) {
		case HEADING:
		case HEADING_GPS:
			return getHeadingDeg();
		case HOR_ACC:
		case HOR_ACC_GPS:
			return getHorizontalAccuracyM();
		case LAT:
		case LAT_GPS:
			return getLatitudeDeg();
		case LON:
		case LON_GPS:
			return getLongitudeDeg();
		default:
			return null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Poll
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onPoll(long timeMs) {
		super.onPoll(timeMs);
		checkNewData();
	}

	@Override
	public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
		switch (event) {
		case START:
			// Logging starts only when this config file exists; otherwise START leaves logging
			// untouched. A null log file is passed on as a null path.
			if (StdFileManager.isSdCfgFileExists("cfg_StdLocationProcessorGps_LogToCsv")) {
				StdFileManager fileManager = StdFileManager.get();
				File fix = fileManager.getLogFile("GPSDevice-fix.csv", true);
				File gsv = fileManager.getLogFile("GPSDevice-sats.csv", true);
				String fixPath = fix != null ? fix.getAbsolutePath() : null;
				String satsPath = gsv != null ? gsv.getAbsolutePath() : null;
				mCap.enableCsvLogging(fixPath, satsPath);
			}
			break;
		case STOP:
			// STOP always passes two nulls, whether or not logging was enabled at START.
			mCap.enableCsvLogging(null, null);
			break;
		default:
			break;
		}
	}

	private void checkNewData() {
		Gps.Data data = mCap.getGpsData();
		if (data == null) {
			return; // No data
		}

		// The timestamp must be strictly newer: with mData at 5000 ms, a reading at 5000 is
		// skipped and one at 5001 is pushed, so polling the same reading twice publishes it once.
		if ((mData != null) && (data.getTimeMs() <= mData.getTimeMs())) {
			return; // Old data
		}

		long timeMs = data.getTimeMs();
		// Gap between fix time and reading time; only logged, never published.
		long timeDiffMs = data.getFixTimeMs() - timeMs;
		Log.v(TAG, "checkNewData fixDeltaMs", timeDiffMs);

		double latDeg = data.getLatitudeDeg();
		double lonDeg = data.getLongitudeDeg();
		// Double.MAX_VALUE is passed as the default and means absent. Accuracy and heading are
		// skipped when absent, but latitude and longitude are always pushed.
		double horAccM = data.getHorizontalAccuracyM(Double.MAX_VALUE);
		double headingDeg = data.getHeadingDeg(Double.MAX_VALUE);

		// The two blocks are independent, so one reading may be published under both the generic
		// and the GPS types.
		if (isPreferred(CruxDataType.LAT)) {
			notifyInstantData(CruxDataType.LAT, timeMs, latDeg);
			notifyInstantData(CruxDataType.LON, timeMs, lonDeg);
			if (horAccM != Double.MAX_VALUE) {
				notifyInstantData(CruxDataType.HOR_ACC, timeMs, horAccM);
			}
			if (headingDeg != Double.MAX_VALUE) {
				notifyInstantData(CruxDataType.HEADING, timeMs, headingDeg);
			}
		}

		if (isPreferred(CruxDataType.LAT_GPS)) {
			notifyInstantData(CruxDataType.LAT_GPS, timeMs, latDeg);
			notifyInstantData(CruxDataType.LON_GPS, timeMs, lonDeg);
			if (horAccM != Double.MAX_VALUE) {
				notifyInstantData(CruxDataType.HOR_ACC_GPS, timeMs, horAccM);
			}
			if (headingDeg != Double.MAX_VALUE) {
				notifyInstantData(CruxDataType.HEADING_GPS, timeMs, headingDeg);
			}
		}

		// Updated only after a reading has been pushed; the early returns leave the previous
		// reading in place.
		mData = data;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Heading
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getHeadingDeg() {
		// Reads live capability data, not mData, so the value can come from a reading that
		// checkNewData has not pushed yet.
		Gps.Data gpsData = mCap.getGpsData();

		if (gpsData != null) {
			double headingDeg = gpsData.getHeadingDeg(Double.MAX_VALUE);

			if (headingDeg != Double.MAX_VALUE) {
				return StdValue.Known(HEADING_GPS, gpsData.getTimeMs(), headingDeg);
			} else {
				return StdValue.Waiting(HEADING_GPS);
			}
		}

		return StdValue.Waiting(HEADING_GPS);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Horizontal Accuracy
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getHorizontalAccuracyM() {
		Gps.Data gpsData = mCap.getGpsData();

		if (gpsData != null) {
			// Same sentinel as for heading: an absent accuracy gives Waiting even when a reading
			// exists.
			double horAccM = gpsData.getHorizontalAccuracyM(Double.MAX_VALUE);

			if (horAccM != Double.MAX_VALUE) {
				return StdValue.Known(HOR_ACC_GPS, gpsData.getTimeMs(), horAccM);
			} else {
				return StdValue.Waiting(HOR_ACC_GPS);
			}
		}

		return StdValue.Waiting(HOR_ACC_GPS);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Lat
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getLatitudeDeg() {
		Gps.Data gpsData = mCap.getGpsData();

		if (gpsData != null) {
			// Latitude has no absent sentinel, so any existing reading gives a Known value.
			return StdValue.Known(LAT_GPS, gpsData.getTimeMs(), gpsData.getLatitudeDeg());
		}

		return StdValue.Waiting(LAT_GPS);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Lon
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getLongitudeDeg() {
		Gps.Data gpsData = mCap.getGpsData();

		if (gpsData != null) {
			return StdValue.Known(LON_GPS, gpsData.getTimeMs(), gpsData.getLongitudeDeg());
		}

		return StdValue.Waiting(LON_GPS);
	}

}
