/*
 * Holds the latest location pushed in through addLocationData and publishes it as location values.
 * Each call overwrites all five fields and pushes instant data under the generic types, the
 * route-specific types or both, as isPreferred decides. getValue answers from the stored fields
 * and returns Waiting until the first call. The processor does no polling, so values change only
 * when addLocationData is called.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdLocationProcessorRoute extends StdLocationProcessor {

	private static final String TAG = "StdLocationProcessorRoute";

	/**
	 * Tags for values returned by getValue, used for generic requests as well.
	 */
	private static final CruxDefn HEADING_ROUTE = CruxDefn.instant(CruxDataType.HEADING_ROUTE);
	private static final CruxDefn HOR_ACC_ROUTE = CruxDefn.instant(CruxDataType.HOR_ACC_ROUTE);
	private static final CruxDefn LAT_ROUTE = CruxDefn.instant(CruxDataType.LAT_ROUTE);
	private static final CruxDefn LON_ROUTE = CruxDefn.instant(CruxDataType.LON_ROUTE);

	/**
	 * -1 means no location received yet; all four getters test it.
	 */
	private long timeMs = -1;
	private float latDeg;
	private float lonDeg;
	private int horAccM;
	private float headingDeg;

	public StdLocationProcessorRoute(Parent parent) {
		super(parent);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		switch (defn.getCruxDataType()) {
		case HEADING:
		case HEADING_ROUTE:
			return getHeading();
		case HOR_ACC:
		case HOR_ACC_ROUTE:
			return getHorAcc();
		case LAT:
		case LAT_ROUTE:
			return getLat();
		case LON:
		case LON_ROUTE:
			return getLon();
		default:
			return null;
		}
	}

	/**
	 * Every call is accepted, with no staleness check and no absent sentinel. An older timestamp
	 * replaces a newer one, and all four values are always pushed.
	 */
	public void addLocationData(TimeInstant when, float lat, float lon, int hor, float heading) {
		timeMs = when.asMs();
		this.latDeg = lat;
		this.lonDeg = lon;
		this.horAccM = hor;
		this.headingDeg = heading;

		// Both blocks may run for the same call, publishing one location under the generic and the
		// route types.
		if (isPreferred(CruxDataType.LAT)) {
			notifyInstantData(CruxDataType.LAT, timeMs, lat);
			notifyInstantData(CruxDataType.LON, timeMs, lon);
			// The accuracy is an int in metres, stored and pushed without conversion.
			notifyInstantData(CruxDataType.HOR_ACC, timeMs, hor);
			notifyInstantData(CruxDataType.HEADING, timeMs, heading);
		}

		if (isPreferred(CruxDataType.LAT_ROUTE)) {
			notifyInstantData(CruxDataType.LAT_ROUTE, timeMs, lat);
			notifyInstantData(CruxDataType.LON_ROUTE, timeMs, lon);
			notifyInstantData(CruxDataType.HOR_ACC_ROUTE, timeMs, hor);
			notifyInstantData(CruxDataType.HEADING_ROUTE, timeMs, heading);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Heading
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getHeading() {
		// All getters share timeMs, so the four values switch from Waiting to Known together after
		// the first addLocationData.
		if (timeMs != -1) {
			return StdValue.Known(HEADING_ROUTE, timeMs, headingDeg);
		} else {
			return StdValue.Waiting(HEADING_ROUTE);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Horizontal Accuracy
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getHorAcc() {
		if (timeMs != -1) {
			return StdValue.Known(HOR_ACC_ROUTE, timeMs, horAccM);
		} else {
			return StdValue.Waiting(HOR_ACC_ROUTE);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Lat
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getLat() {
		if (timeMs != -1) {
			return StdValue.Known(LAT_ROUTE, timeMs, latDeg);
		} else {
			return StdValue.Waiting(LAT_ROUTE);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Lon
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private StdValue getLon() {
		if (timeMs != -1) {
			return StdValue.Known(LON_ROUTE, timeMs, lonDeg);
		} else {
			return StdValue.Waiting(LON_ROUTE);
		}
	}

}
