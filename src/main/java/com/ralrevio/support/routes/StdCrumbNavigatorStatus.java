/*
 * Immutable snapshot of where a crumb navigator placed a position at one moment: a tag, the time,
 * distance from the route start, the index of the next crumb, the latitude and longitude, an
 * along-crumb flag and the navigator state. The constructor is package-private, so only code in
 * this package can create one. The getters return the stored values, and the two near/far checks
 * ask the stored state.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;

public class StdCrumbNavigatorStatus {

    private final String mTag;
    
    private final TimeInstant mTime;
    
    private final Distance mDistanceFromStart;
    
    private final int mNextCrumbIndex;
    
    private final double mLat;
    
    private final double mLon;
    
    /**
     * Boxed, so it can be null; isAlongCrumb returns it unchanged, and unboxing a null throws
     * NullPointerException.
     */
    private final Boolean mIsAlongCrumb;
    
    private final StdCrumbNavigator.StdCrumbNavigatorState mStdCrumbNavigatorState;

    StdCrumbNavigatorStatus(String tag, Boolean isAlongCrumb, TimeInstant time, Distance distanceFromStart, int nextCrumbIndex, 
    		double lat, double lon, StdCrumbNavigator.StdCrumbNavigatorState state) {
    	
    	mTag = tag;
    	
        mTime = time;
        
        mDistanceFromStart = distanceFromStart;
        
        mNextCrumbIndex = nextCrumbIndex;
        
        mLat = lat;
        
        mLon = lon;
        
        mIsAlongCrumb = isAlongCrumb;
        
        mStdCrumbNavigatorState = state;
    }

    public Distance getDistanceFromStart() {
        return mDistanceFromStart;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public int getNextCrumbIndex() {
        return mNextCrumbIndex;
    }

	public StdCrumbNavigator.StdCrumbNavigatorState getStdCrumbNavigatorState() {
		return mStdCrumbNavigatorState;
	}
	
	public String getTag() {
		return mTag;
	}
	
	public TimeInstant getTime() {
		return mTime;
	}

	public Boolean isAlongCrumb() {
		return mIsAlongCrumb;
	}

	public boolean isFarFromStart() {
		return mStdCrumbNavigatorState.isFarFromStart();
	}

	public boolean isVeryNearStart() {
		return mStdCrumbNavigatorState.isVeryNearStart();
	}

}
