package com.ralrevio.crux.route;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.crux.CruxObject;

/**
 * Used to derive slope from altitude. 
 */
public abstract class CruxRouteElevFilter extends CruxObject {
	
	private static final String TAG = "CruxRouteElevFilter";

	/**
	 * Called for each filtered point with the slope since the previous point.
	 * @param aDistanceM
	 * @param aElevationM
	 * @param aPercentage
	 */
	protected abstract void onElevation(double aDistanceM, double aElevationM, double aPercentage);

	/**
	 * -1 means no previous point yet. The check is "< 0", so a negative distance or elevation is
	 * also treated as unset and becomes its own reference, giving zero slope.
	 */
	private double mLastDistanceM = -1;
	private double mLastElevationM = -1;
	
	public CruxRouteElevFilter() {
		// The native counterpart is created here and released only through onDestroyCppObj.
		final long cppObj = create_cpp_obj();
		initCppObj(cppObj);
	}
	
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
    /**
     * @param aDistanceM
     * @param aElevationM
     * @param bQaFilter
     */
    public void addPoint(float aDistanceM, float aElevationM, boolean bQaFilter) {
		add_point(mCppObj, aDistanceM, aElevationM, bQaFilter);
    }

    /**
     * Each call is one filtered point, and its slope is measured against the previous call. The
     * tag arguments are ignored and the result is always 0.
     */
    @Override
	public int putCruxResponseDouble2(int aTagStart, String tag, double distanceM, double elevationM) {
    	// The first point is its own reference, giving a slope of zero
    	if (mLastDistanceM < 0)
    		mLastDistanceM = distanceM;
    	
    	if (mLastElevationM < 0)
    		mLastElevationM = elevationM;
    	
    	// This must run before the last values are overwritten below, or every delta would be
    	// zero.
    	final double percent = Angle.convertDeltaDistanceAndElevationToPercent(distanceM - mLastDistanceM, elevationM - mLastElevationM);

		onElevation(distanceM, elevationM, percent);	
		
    	// Update only after onElevation so the next point is measured from this one.
    	mLastDistanceM = distanceM;
    	mLastElevationM = elevationM;

		return 0;
	}
    
	@Override
	protected void onDestroyCppObj(final long cppObj) {
		destroy_cpp_obj(cppObj);
	}

    @Override
	protected String TAG() {
		return TAG;
	}
    
    //////////////////////////////////////////////////////////////////////
	// native methods
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Method called by constructor to create the C++ counterpart. 
	 * @return c++ object address
	 */
	private native long create_cpp_obj();
	
	/**
	 * Method called by onDestroyCppObj() to delete the c++ object
	 */
	private native void destroy_cpp_obj(final long cppObj);
	
	/**
	 * @param aDistanceM
	 * @param aElevationM
	 * @param bQaFilter
	 */
	private native void add_point(final long cppObj, float aDistanceM, float aElevationM, boolean bQaFilter);
	
}
